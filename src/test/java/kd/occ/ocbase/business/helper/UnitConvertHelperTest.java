/*
 * Checks UnitConvertHelper against two stored BOX→PIECE conversions: a general one of 12/1 and one
 * for material 9 of 24/1. Each test starts from a cleared store. Rates are compared with compareTo
 * so that scale differences don't matter.
 */
package kd.occ.ocbase.business.helper;

import static kd.occ.ocbase.business.helper.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;

class UnitConvertHelperTest {
	private static final Long BOX = 1L, PIECE = 2L, PACK = 3L, MATERIAL = 9L;

	@BeforeEach
	void setUp() {
		DataStore.clear();
		// This row has no material, so it is the conversion used when material 0 is asked for.
		save("bd_measureunitconv", "srcunit", BOX, "desunit", PIECE, "numerator", 12, "denominator", 1);
		save("bd_measureunitconv", "material", MATERIAL, "srcunit", BOX, "desunit", PIECE, "numerator", 24,
				"denominator", 1);
	}

	@Test
	void ratesAndQuantitiesFollowTheStoredConversions() {
		// Material 0 gets the general rate 12 and material 9 its own rate 24. Two boxes of
		// material 9 convert to 2 × 24 = 48 pieces.
		assertEquals(0, new BigDecimal(12).compareTo(UnitConvertHelper.getUnitRateConv(0L, BOX, PIECE)));
		assertEquals(0, new BigDecimal(24).compareTo(UnitConvertHelper.getUnitRateConv(MATERIAL, BOX, PIECE)));
		assertEquals(0, new BigDecimal(48).compareTo(UnitConvertHelper.calculateDestQty(new BigDecimal(2), MATERIAL, BOX, PIECE)));
	}

	@Test
	void missingConversionGivesRateZero() {
		// No BOX→PACK row exists, so BigDecimal.ZERO is expected. assertEquals also checks the
		// scale of the result.
		assertEquals(BigDecimal.ZERO, UnitConvertHelper.getUnitRateConv(0L, BOX, PACK));
	}
}
