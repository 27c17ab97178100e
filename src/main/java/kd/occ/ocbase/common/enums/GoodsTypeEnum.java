/*
 * Single constant COMBINEGOODS; getValue returns the stored string "3".
 */
package kd.occ.ocbase.common.enums;

/**
 * 商品类型（值为商品类型主键）
 */
public enum GoodsTypeEnum {
	COMBINEGOODS("3");

	private final String value;

	GoodsTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
