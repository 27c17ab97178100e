/*
 * Three conversion directions: "B" converts from the measuring unit to the auxiliary unit, "C"
 * does the reverse, and "A" converts both ways.
 */
package kd.occ.ocbase.common.item;

/**
 * 换算方向
 */
public enum ConversionDirection {
	FOR_EACH("A"), // 双向换算
	FOR_ASSISTUNIT("B"), // 计量单位换算辅助单位
	FOR_MWASUREUNIT("C"); // 辅助单位换算计量单位

	private final String conversionFor;

	ConversionDirection(String conversionFor) {
		this.conversionFor = conversionFor;
	}

	public String getConversionFor() {
		return conversionFor;
	}
}
