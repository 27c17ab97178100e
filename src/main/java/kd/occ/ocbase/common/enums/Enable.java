/*
 * Single constant ENABLE whose toString yields "1" for string use.
 */
package kd.occ.ocbase.common.enums;

/**
 * 使用状态
 */
public enum Enable {
	ENABLE("1");

	private final String value;

	Enable(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
