/*
 * Tests cart updates by the current user 7. Repeated adds of one item merge into one row, and a
 * zero or missing quantity rejects the whole batch. The cart count covers only the user's own
 * rows.
 */
package kd.occ.ocbase.business.b2b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.entity.b2b.CartInfo;

class B2BCartHelperTest {

	@BeforeEach
	void setUp() {
		B2BTestData.reset();
	}

	/**
	 * Builds an addcart request with sale org 1 and order channel 2. A null qty string stays null.
	 */
	private static CartInfo cart(long saleChannelId, long itemId, String qty) {
		CartInfo cart = new CartInfo();
		cart.setOp("addcart");
		cart.setSaleOrgId(1L);
		cart.setSaleChannelId(saleChannelId);
		cart.setOrderChannelId(2L);
		cart.setItemId(itemId);
		cart.setQty(qty == null ? null : new BigDecimal(qty));
		return cart;
	}

	@Test
	void addingTheSameItemTwiceRaisesOneRowsQty() {
		B2BCartHelper.updateCartInfo(Arrays.asList(cart(0L, 5L, "2"), cart(3L, 5L, "1")));
		B2BCartHelper.updateCartInfo(Arrays.asList(cart(0L, 5L, "1.5")));
		B2BTestData.save("ocepfp_cart", "user", 8L, "item", 5L, "qty", 1);

		// User 7 has two rows, one from channel 0 and one from channel 3, and user 8's row is not
		// counted. The channel 0 row holds 2 + 1.5 = 3.5.
		assertEquals(2, B2BCartHelper.getShopCarCount());
		DynamicObject[] rows = BusinessDataServiceHelper.load("ocepfp_cart", "qty,supplyrelation,user",
				null, "qty desc");
		assertEquals(new BigDecimal("3.5"), rows[0].getBigDecimal("qty"));
		assertEquals("A", rows[0].getString("supplyrelation"));
		assertEquals("B", rows[1].getString("supplyrelation"));

		// updateCartQty accepts zero and stores it, unlike updateCartInfo.
		B2BCartHelper.updateCartQty(rows[0].getLong("id"), BigDecimal.ZERO);
		assertEquals(BigDecimal.ZERO, BusinessDataServiceHelper.loadSingle(rows[0].getPkValue(), "ocepfp_cart")
				.getBigDecimal("qty"));
	}

	@Test
	void aZeroQtyThrowsAndSavesNothing() {
		assertThrows(KDBizException.class,
				() -> B2BCartHelper.updateCartInfo(Arrays.asList(cart(0L, 5L, "1"), cart(0L, 6L, "0"))));
		// The valid first request is not saved either, so the check happens before any save.
		assertEquals(0, QueryServiceHelper.query("ocepfp_cart", "id", null).size());

		B2BCartHelper.updateCartInfo(Arrays.asList(cart(0L, 5L, "1")));
		assertThrows(KDBizException.class, () -> B2BCartHelper.updateCartInfo(Arrays.asList(cart(0L, 5L, null))));
		// A null quantity throws and leaves the stored 1 unchanged.
		assertEquals(BigDecimal.ONE, QueryServiceHelper.queryOne("ocepfp_cart", "qty", null).getBigDecimal("qty"));
	}
}
