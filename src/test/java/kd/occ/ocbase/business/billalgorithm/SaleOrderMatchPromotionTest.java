/*
 * Tests promotion matching and gift choice on stored sale orders through
 * SaleOrderMatchPromotionForListView. A stub PolicyService, registered as the
 * PromotionPolicyService, reads the stored order back and returns promotion rows for it.
 * matchPromotion turns those rows into promotion entries, row discounts and gift rows.
 * processSelectPeresent then applies the buyer's gift choice. Every test configures service.gifts
 * before matching and checks the order as reloaded from the store, so only what was saved counts.
 */
package kd.occ.ocbase.business.billalgorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SaleOrderMatchPromotionTest {

	/** 促销计算服务：数量满 10 的行带上给定的赠品组，数量满 discountQty 的行另有每件优惠 1 */
	public static class PolicyService {
		/**
		 * Gift row templates, filled by gift() before matching and copied onto each row that
		 * qualifies.
		 */
		final JSONArray gifts = new JSONArray();
		/**
		 * Quantity from which a row gets the discount promotion; raising it to 11 takes that
		 * promotion away from a 10-unit row.
		 */
		BigDecimal discountQty = BigDecimal.TEN;

		/**
		 * Loads the order by id, so it only sees orders already saved.
		 */
		public Object calculateBillPromotionPolicyResult(String entity, long orderId) {
			JSONArray result = new JSONArray();
			for (DynamicObject row : BusinessDataServiceHelper.loadSingle(orderId, entity)
					.getDynamicObjectCollection("itementry")) {
				BigDecimal qty = row.getBigDecimal("approveqty");
				// A row of type A with totalAmount equal to the quantity: a discount of 1 per
				// unit, for example 10 on a 10-unit row.
				if (qty.compareTo(discountQty) >= 0) {
					result.add(new JSONObject().fluentPut("id", 1).fluentPut("groupId", 1).fluentPut("rowType", "A")
							.fluentPut("detailId", row.getLong("id")).fluentPut("totalAmount", qty));
				}
				if (qty.compareTo(BigDecimal.TEN) >= 0) {
					// Each template is cloned before detailId is set, so the shared template is
					// never tied to one row.
					gifts.forEach(g -> result.add(((JSONObject) g).clone().fluentPut("detailId", row.getLong("id"))));
				}
			}
			return result;
		}
	}

	private final PolicyService service = new PolicyService();

	@BeforeEach
	void setUp() {
		DataStore.clear();
		DispatchServiceHelper.clear();
		DispatchServiceHelper.registerService("occ", "ocdpm", "PromotionPolicyService", service);
	}

	/**
	 * Saves a tax-inclusive order with one row per quantity, each row at item 1, unit 7 and tax
	 * price 10, and returns its id.
	 */
	private static long order(int... qtys) {
		DynamicObject order = BusinessDataServiceHelper.newDynamicObject("ocbsoc_saleorder");
		order.set("istax", true);
		for (int qty : qtys) {
			DynamicObject row = order.getDynamicObjectCollection("itementry").addNew();
			row.set("itemid", 1L);
			row.set("unit", 7L);
			row.set("approveqty", qty);
			row.set("taxprice", 10);
		}
		SaveServiceHelper.save(new DynamicObject[] { order });
		return order.getLong("id");
	}

	private static DynamicObject load(long id) {
		return BusinessDataServiceHelper.loadSingle(id, "ocbsoc_saleorder");
	}

	/** 赠品促销行：组 2 为选赠组（组间类型非固定），组 3 为自动赠品 */
	private void gift(long groupId, String rowType, long itemId, long typeBetGroupId) {
		service.gifts.add(new JSONObject().fluentPut("id", 2).fluentPut("groupId", groupId).fluentPut("rowType", rowType)
				.fluentPut("itemId", itemId).fluentPut("giftQty", 1).fluentPut("typeBetGroupId", typeBetGroupId));
	}

	private void choiceGroup() {
		// Group 2: a type A entry for item 0, plus gift entries for items 501 and 502 to choose
		// from.
		gift(2, "A", 0, 0);
		gift(2, "B", 501, 0);
		gift(2, "B", 502, 0);
	}

	/**
	 * Item ids of the gift rows, in row order.
	 */
	private static List<Long> giftItems(DynamicObject order) {
		return order.getDynamicObjectCollection("itementry").stream().filter(r -> r.getBoolean("ispromotion"))
				.map(r -> r.getLong("itemid_id")).collect(Collectors.toList());
	}

	/**
	 * Id of the first promotion entry for the item; get() throws if there is none.
	 */
	private static long promotionEntryId(DynamicObject order, long itemId) {
		return order.getDynamicObjectCollection("promotion_entry").stream()
				.filter(r -> r.getLong("itemid_p_id") == itemId).findFirst().get().getLong("id");
	}

	@Test
	void matchedPromotionIsSavedAndNoMatchSavesNothing() {
		gift(3, "B", 503, 1102930993175991296L);
		// Only the 10-unit row qualifies, so it gets the discount entry and the automatic gift
		// entry, two in all.
		long id = order(10, 5);
		assertTrue(new SaleOrderMatchPromotionForListView(load(id)).matchPromotion());
		DynamicObject saved = load(id);
		assertEquals(2, saved.getDynamicObjectCollection("promotion_entry").size());
		List<DynamicObject> rows = saved.getDynamicObjectCollection("itementry");
		assertEquals(0, new BigDecimal(10).compareTo(rows.get(0).getBigDecimal("promotiondiscount")));
		// Trace: 10 × 10 − discount 10 = 90.
		assertEquals(0, new BigDecimal(90).compareTo(rows.get(0).getBigDecimal("taxamount")));
		assertEquals(0, new BigDecimal(10).compareTo(saved.getBigDecimal("sumdiscountamount")));
		// The third row is the added gift row for 503; the untouched 5-unit row joins no
		// promotion.
		assertEquals(Arrays.asList(true, false, true),
				rows.stream().map(r -> r.getBoolean("isjoinpromotion")).collect(Collectors.toList()));
		assertEquals(Arrays.asList(503L), giftItems(saved));

		long other = order(5);
		DynamicObject bill = load(other);
		// Set only in memory. Reading 0 after the reload shows that a failed match saves nothing.
		bill.set("exchangerate", 2);
		assertFalse(new SaleOrderMatchPromotionForListView(bill).matchPromotion());
		assertEquals(0, load(other).getBigDecimal("exchangerate").signum());
	}

	@Test
	void secondMatchReplacesGiftRowsAndClearsDiscountsThatNoLongerApply() {
		gift(3, "B", 503, 1102930993175991296L);
		long id = order(10, 12);
		new SaleOrderMatchPromotionForListView(load(id)).matchPromotion();
		DynamicObject bill = load(id);
		// Drops row 0 below 10 units and saves it, so only the 12-unit row qualifies at the second
		// match.
		bill.getDynamicObjectCollection("itementry").get(0).set("approveqty", 4);
		SaveServiceHelper.save(new DynamicObject[] { bill });
		assertTrue(new SaleOrderMatchPromotionForListView(load(id)).matchPromotion());
		DynamicObject saved = load(id);
		// The gift rows are replaced, not added to: one gift row for 503 remains.
		assertEquals(Arrays.asList(503L), giftItems(saved));
		List<DynamicObject> rows = saved.getDynamicObjectCollection("itementry");
		assertEquals(0, rows.get(0).getBigDecimal("promotiondiscount").signum());
		// Row 0 loses its discount and returns to 4 × 10 = 40. The header discount is now 12, all
		// of it from the 12-unit row.
		assertEquals(0, new BigDecimal(40).compareTo(rows.get(0).getBigDecimal("taxamount")));
		assertEquals(0, new BigDecimal(12).compareTo(saved.getBigDecimal("sumdiscountamount")));
	}

	@Test
	void choosingOneGiftOfTwoLeavesOneGiftRow() {
		choiceGroup();
		long id = order(10);
		new SaleOrderMatchPromotionForListView(load(id)).matchPromotion();
		DynamicObject bill = load(id);
		JSONArray choice = new JSONArray();
		// Chooses one unit of gift 501 by the id of its promotion entry.
		choice.add(new JSONObject().fluentPut("promotionentryid", promotionEntryId(bill, 501)).fluentPut("presentqty", 1));
		new SaleOrderMatchPromotionForListView(bill).processSelectPeresent(choice);
		DynamicObject saved = load(id);
		assertEquals(Arrays.asList(501L), giftItems(saved));
		// Matching left four entries: the discount and the three in group 2. The unchosen 502
		// entry goes, which leaves three.
		assertEquals(3, saved.getDynamicObjectCollection("promotion_entry").size());
	}

	@Test
	void emptyChoiceTakesAutomaticGiftsAndRemovesChoiceGroupsWhole() {
		gift(3, "B", 503, 1102930993175991296L);
		choiceGroup();
		long id = order(10);
		new SaleOrderMatchPromotionForListView(load(id)).matchPromotion();
		// An empty choice keeps only gifts from groups other than the choice group.
		new SaleOrderMatchPromotionForListView(load(id)).processSelectPeresent(new JSONArray());
		DynamicObject saved = load(id);
		assertEquals(Arrays.asList(503L), giftItems(saved));
		// All of group 2 goes, its type A entry included. What is left is the discount entry, with
		// no item, and the automatic 503 entry.
		assertEquals(Arrays.asList(0L, 503L), saved.getDynamicObjectCollection("promotion_entry").stream()
				.map(r -> r.getLong("itemid_p_id")).collect(Collectors.toList()));
		assertEquals(0, new BigDecimal(10).compareTo(saved.getDynamicObjectCollection("itementry").get(0)
				.getBigDecimal("promotiondiscount")));
	}

	@Test
	void emptyChoiceClearsTheDiscountOfARowLeftWithoutPromotions() {
		choiceGroup();
		// Gives group 2's type A entry a discount of 3. With the threshold raised to 11, that
		// entry is the row's only discount.
		service.gifts.getJSONObject(0).put("totalAmount", 3);
		service.discountQty = new BigDecimal(11);
		long id = order(10);
		new SaleOrderMatchPromotionForListView(load(id)).matchPromotion();
		assertEquals(0, new BigDecimal(3).compareTo(load(id).getBigDecimal("sumdiscountamount")));
		new SaleOrderMatchPromotionForListView(load(id)).processSelectPeresent(new JSONArray());
		DynamicObject saved = load(id);
		assertEquals(0, saved.getDynamicObjectCollection("promotion_entry").size());
		assertEquals(0, saved.getDynamicObjectCollection("itementry").get(0).getBigDecimal("promotiondiscount").signum());
		// With no promotion left, the row drops back to 10 × 10 = 100.
		assertEquals(0, new BigDecimal(100).compareTo(saved.getBigDecimal("sumtaxamount")));
	}
}
