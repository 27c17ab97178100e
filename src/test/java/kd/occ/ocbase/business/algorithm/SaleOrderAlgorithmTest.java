/*
 * Tests the sale order algorithm by running it over an in-memory order, through a subclass whose
 * accessors read and write the order and its itementry rows. One test checks row amounts, local
 * amounts, header totals and receipt sums after a quantity change, then the effect of
 * exchange-rate and currency changes. The other test checks conversions between main, base and
 * assist quantities. Each test starts from a cleared DataStore with a fresh order and item.
 */
package kd.occ.ocbase.business.algorithm;

import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.assertValues;
import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.row;
import static kd.occ.ocbase.business.helper.StoredRecords.save;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.occ.ocbase.business.billalgorithm.SaleOrderTestData;

public class SaleOrderAlgorithmTest {

	/** The caller's subclass: the algorithm over an order object. */
	static class OrderAlgorithm extends SaleOrderAlgorithm {
		private final DynamicObject order;

		/**
		 * The order is set before initPrecision, so any value that method reads through getValue
		 * finds the order.
		 */
		OrderAlgorithm(DynamicObject order) {
			this.order = order;
			initPrecision();
		}

		protected Object getValue(String key) {
			return order.get(key);
		}

		/**
		 * Row reads and writes go through getRowInfo, so rowIndex is a position in the itementry
		 * collection.
		 */
		protected Object getValue(String key, int rowIndex) {
			return getRowInfo(rowIndex).get(key);
		}

		protected void setValue(String key, Object value) {
			order.set(key, value);
		}

		protected void setValue(String key, Object value, int rowIndex) {
			getRowInfo(rowIndex).set(key, value);
		}

		protected int getEntrySize() {
			return getEntryDynColl().size();
		}

		protected DynamicObjectCollection getEntryDynColl() {
			return order.getDynamicObjectCollection("itementry");
		}

		protected DynamicObjectCollection getRecEntryDynColl() {
			return order.getDynamicObjectCollection("recentryentity");
		}

		protected DynamicObject getRowInfo(int rowIndex) {
			return getEntryDynColl().get(rowIndex);
		}
	}

	private DynamicObject order;
	private DynamicObject item;

	@BeforeEach
	void setUp() {
		DataStore.clear();
		order = SaleOrderTestData.order("ocbsoc_saleorder", true);
		item = save("ocdbd_iteminfo", "conversionfor", "A");
	}

	@Test
	void quantityChangeGivesAmountsTotalsAndRateChangesRedoRows() {
		DynamicObject row = row(order, item, "approveqty", 10, "taxprice", 113);
		DynamicObject offset = save("ocbsoc_receiptoffset", "type", "1");
		DynamicObject manual = save("ocbsoc_receiptoffset", "type", "3");
		DynamicObjectCollection recEntry = order.getDynamicObjectCollection("recentryentity");
		// Two offset rows of type 1 (0.1 and 0.2) and one row of type 3 (100) give sumrecamount
		// 0.3 - 100 = -99.7. That makes sumunrecamount 1130 - (-99.7) = 1229.7, as asserted below.
		for (Object[] used : new Object[][] { { offset, "0.1" }, { offset, "0.2" }, { manual, "100" } }) {
			DynamicObject recRow = recEntry.addNew();
			recRow.set("receiptoffsetid", used[0]);
			recRow.set("usedamount", used[1]);
		}
		OrderAlgorithm algorithm = new OrderAlgorithm(order);

		// With quantity 10 at tax price 113, the asserted values imply a 13% rate: price 113 /
		// 1.13 = 100, amount 1000 and tax 130. They also imply an exchange rate of 7, since the
		// local tax amount 7910 = 1130 × 7.
		algorithm.calByEntryChange("approveqty", 0);
		assertValues(row, "price", 100, "taxamount", 1130, "tax", 130, "amount", 1000, "beforetaxamount", 1130,
				"localtaxamount", 7910, "localtax", 910, "localamount", 7000, "actualtaxprice", 113);
		assertValues(order, "sumtaxamount", 1130, "sumamount", 1000, "sumtax", 130, "sumitemamount", 1130,
				"sumrecamount", -99.7, "sumunrecamount", 1229.7, "sumlocaltaxamount", 7910);

		order.set("exchangerate", 6);
		// The exchange-rate change redoes the local amounts: 1130 × 6 = 6780.
		algorithm.calByChange("exchangerate");
		assertValues(row, "localtaxamount", 6780, "localtax", 780, "localamount", 6000);

		order.set("exchangerate", 5);
		// The currency change re-prices the rows so that the local amount stays 6780 under rate 5.
		// The tax price becomes 113 × 6 / 5 = 135.6, the tax amount 1356 and the price 120.
		algorithm.calByChange("settlecurrencyid");
		assertValues(row, "taxamount", 1356, "tax", 156, "amount", 1200, "taxprice", 135.6, "price", 120,
				"localtaxamount", 6780);
	}

	@Test
	void quantitiesFollowStoredConversionsAndDirection() {
		DynamicObject material = save("bd_material");
		DynamicObject box = save("bd_measureunits"), piece = save("bd_measureunits"), carton = save("bd_measureunits");
		save("bd_measureunitconv", "material", material, "srcunit", box, "desunit", piece, "numerator", 12,
				"denominator", 1);
		save("bd_measureunitconv", "material", material, "srcunit", carton, "desunit", piece, "numerator", 24,
				"denominator", 1);
		// For this material a box is 12 pieces and a carton 24 pieces. Without a material, a
		// carton is 2 boxes.
		save("bd_measureunitconv", "srcunit", carton, "desunit", box, "numerator", 2, "denominator", 1);
		DynamicObject row = row(order, item, "unit", box, "baseunit", piece, "assistunitid", carton, "materialid",
				material, "approveqty", 3, "reqqty", 1, "approveassistqty", 9, "assistreqqty", 4);
		DynamicObject plan = row.getDynamicObjectCollection("subentryentity").addNew();
		plan.set("sub_qty", 2);
		plan.set("sub_unitid", box);
		plan.set("sub_assistunitid", carton);
		OrderAlgorithm algorithm = new OrderAlgorithm(order);

		algorithm.calQtysByApproveQty(0);
		algorithm.calQtysByReqQty(0);
		algorithm.calQtysBySubQty(plan);
		// 3 boxes give 36 pieces and 36 / 24 = 1.5 cartons. 1 box gives 12 pieces and 0.5 cartons.
		// The plan's 2 boxes give 24 pieces and 1 carton.
		assertValues(row, "approvebaseqty", 36, "approveassistqty", 1.5, "reqbaseqty", 12, "assistreqqty", 0.5);
		assertValues(plan, "sub_baseqty", 24, "sub_assistqty", 1);

		row.set("approveassistqty", 2);
		algorithm.calQtysByAssistApproveQty(0);
		algorithm.calQtysByAssistReqQty(0);
		// 2 cartons give 48 pieces and 48 / 12 = 4 boxes. The request side, recomputed from its
		// 0.5 cartons, stays at 1 box and 12 pieces.
		assertValues(row, "approveqty", 4, "approvebaseqty", 48, "reqqty", 1, "reqbaseqty", 12);

		// With conversionfor C on the item, recomputing from the main quantity leaves the assist
		// quantity at 7 as entered.
		item.set("conversionfor", "C");
		row.set("approveassistqty", 7);
		algorithm.calQtysByApproveQty(0);
		assertValues(row, "approveassistqty", 7);
	}
}
