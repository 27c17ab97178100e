/*
 * Shared BigDecimal constants; ONEHUNDRED turns tax-rate percentages into fractions in the bill
 * algorithm.
 */
package kd.occ.ocbase.common.constants;

import java.math.BigDecimal;

public class BigDecimalConstants {
	public static final BigDecimal ZERO = BigDecimal.ZERO;
	public static final BigDecimal ONE = BigDecimal.ONE;
	public static final BigDecimal ONEHUNDRED = new BigDecimal(100);
	public static final BigDecimal MAX_BIGDECIMAL_VALUE = new BigDecimal("9999999999999.99");
}
