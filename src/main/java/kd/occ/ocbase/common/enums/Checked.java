/*
 * Single constant YES whose toString yields "1" for direct string use.
 */
package kd.occ.ocbase.common.enums;

/**
 * 是否
 */
public enum Checked {
	YES("1");

	private final String value;

	Checked(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
