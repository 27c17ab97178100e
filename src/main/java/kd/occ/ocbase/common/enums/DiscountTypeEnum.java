/*
 * Single constant DISRATE; getValue returns the stored code "A".
 */
package kd.occ.ocbase.common.enums;

/**
 * 折扣方式
 */
public enum DiscountTypeEnum {
	DISRATE("A");

	private final String value;

	DiscountTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
