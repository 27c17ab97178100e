/*
 * Single constant AUDIT; getValue returns "C" for status filters.
 */
package kd.occ.ocbase.common.enums;

/**
 * 数据状态
 */
public enum StatusEnum {
	AUDIT("C");

	private final String value;

	StatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
