/*
 * Converts any value to BigDecimal. Null or blank text gives zero, and a BigDecimal comes back as
 * it is. Anything else is parsed from its trimmed text, so non-numeric text throws
 * NumberFormatException.
 */
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;

public class BigDecimalUtil {

	/**
	 * 转换为BigDecimal，空值为0
	 */
	public static BigDecimal toBigDecimal(Object value) {
		if (value == null || value.toString().trim().isEmpty()) {
			return BigDecimal.ZERO;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		return new BigDecimal(value.toString().trim());
	}
}
