/*
 * Tests the B2B order amount algorithm through its form and object entry points. Each test builds
 * a sale order with SaleOrderTestData, then either reports a field change to
 * B2BOrderAlgorithmForForm.calByChange or prices rows with
 * SaleOrderFetchTaxPriceBotp.fetchTaxPrice. It then checks the row and header amounts with
 * assertValues. setUp empties DataStore and stores a fresh item before every test, so records from
 * one test never reach another.
 */
package kd.occ.ocbase.business.billalgorithm;

import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.assertValues;
import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.row;
import static kd.occ.ocbase.business.helper.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.PlainFormView;
import kd.bos.orm.DataStore;

public class B2BOrderAlgorithmTest {

	/**
	 * Plain item record, stored anew for each test; every priced row in these tests points at it.
	 */
	private DynamicObject item;

	@BeforeEach
	void setUp() {
		DataStore.clear();
		item = save("ocdbd_iteminfo");
	}

	@Test
	void formRecalculatesChangedRowHeaderChangeAndTotals() {
		// Tax-inclusive order at exchange rate 7, so the local amounts asserted below are
		// settlement amounts times 7.
		DynamicObject order = SaleOrderTestData.order("ocbsoc_saleorder", true);
		DynamicObject first = row(order, item, "approveqty", 10, "taxprice", 113, "standardprice", 120,
				"closetaxamount", 100);
		DynamicObject second = row(order, item, "approveqty", 1, "taxprice", 113, "taxamount", 113, "tax", 13,
				"amount", 100);
		PlainFormView view = new PlainFormView(new PlainDataModel(order));
		B2BOrderAlgorithmForForm algorithm = new B2BOrderAlgorithmForForm(view);

		// Reports an approveqty change so the form algorithm recalculates the changed row, then
		// the header totals.
		algorithm.calByChange(new PropertyChangedArgs(order.getDataEntityType().getProperty("itementry")
				.getEntryType().getProperty("approveqty"), new ChangeData[] { new ChangeData(0, 1, 10) }));
		// Trace at tax rate 13: taxprice 113 gives price 100, and 10 units give taxamount 1130,
		// tax 130 and amount 1000. Local amounts are times 7, so 1130 becomes 7910.
		// actualtaxamount 1030 is 1130 less closetaxamount 100, and standardamount 1200 is 120 ×
		// 10.
		assertValues(first, "price", 100, "taxamount", 1130, "tax", 130, "amount", 1000, "beforetaxamount", 1130,
				"localtaxamount", 7910, "localtax", 910, "localamount", 7000, "actualprice", 100, "actualtaxprice", 113,
				"actualtaxamount", 1030, "standardamount", 1200, "unitdiscount", 0);
		// Totals add the untouched second row: taxamount 1130 + 113 = 1243, amount 1000 + 100 =
		// 1100 and tax 130 + 13 = 143.
		assertValues(order, "sumtaxamount", 1243, "sumamount", 1100, "sumtax", 143, "sumitemamount", 1243,
				"sumreceivableamount", 1243, "sumactualtaxamount", 1030);
		// The view records each changed row as "itementry#<index>" alongside changed header
		// fields.
		assertTrue(view.getUpdatedFields().containsAll(Arrays.asList("itementry#0", "sumactualtaxamount")));

		// A header exchange-rate change recalculates local amounts on every row, not only the
		// changed one: 1130 × 6 = 6780 and 113 × 6 = 678, giving 7458 in total.
		order.set("exchangerate", 6);
		algorithm.calByChange(new PropertyChangedArgs(order.getDataEntityType().getProperty("exchangerate"),
				new ChangeData[] { new ChangeData(0, 7, 6) }));
		assertValues(first, "localtaxamount", 6780, "localtax", 780, "localamount", 6000);
		assertValues(second, "localtaxamount", 678, "localtax", 78, "localamount", 600);
		assertValues(order, "sumlocaltaxamount", 7458);
		assertTrue(view.getUpdatedFields().contains("itementry#1"));
	}

	@Test
	void settlementCurrencyChangeKeepsLocalAmountsAndRebuildsAmountsAndPrices() {
		// Tax-excluded order: the price entered here is net, and the tax price is derived from it.
		DynamicObject order = SaleOrderTestData.order("ocbsoc_saleorder", false);
		DynamicObject row = row(order, item, "approveqty", 10, "price", 12, "pricediscount", 2, "taxrate", 13.5);
		PlainFormView view = new PlainFormView(new PlainDataModel(order));
		B2BOrderAlgorithmForForm algorithm = new B2BOrderAlgorithmForForm(view);
		// Trace: taxprice is 12 × 1.135 = 13.62, and discountamount is 2 × 1.135 × 10 = 22.7.
		// amount is (12 − 2) × 10 = 100, and its local value is 100 × 7 = 700.
		algorithm.calByChange("price", 0);
		assertValues(row, "taxprice", 13.62, "discountamount", 22.7, "amount", 100, "tax", 13.5, "localamount", 700,
				"localtax", 94.5);

		order.set("exchangerate", 5);
		// A settlement-currency change keeps the local amounts and divides them by the new rate 5:
		// 700 / 5 = 140 and 94.5 / 5 = 18.9. actualprice is then 140 / 10 = 14, and price adds the
		// pricediscount back, giving 16.
		algorithm.calByChange(new PropertyChangedArgs(order.getDataEntityType().getProperty("settlecurrencyid"),
				new ChangeData[] { new ChangeData(0, null, null) }));
		assertValues(row, "amount", 140, "tax", 18.9, "taxamount", 158.9, "localamount", 700, "localtax", 94.5,
				"localtaxamount", 794.5, "price", 16, "taxprice", 18.16, "discountamount", 22.7, "actualprice", 14,
				"actualtaxprice", 15.89, "beforetaxamount", 136.2);
		assertValues(order, "sumamount", 140, "sumtaxamount", 158.9, "sumlocaltaxamount", 794.5);
		assertTrue(view.getUpdatedFields().containsAll(Arrays.asList("itementry#0", "sumtaxamount")));
	}

	@Test
	void taxExcludedRowTakesPriceDiscountAndOtherDiscounts() {
		DynamicObject order = SaleOrderTestData.order("ocbsoc_saleorder", false);
		DynamicObject row = row(order, item, "approveqty", 10, "promotiondiscount", 5);
		// The service answers with tax price 13.56 and unit discount 2. On this tax-excluded order
		// that is net price 12, less 2 per unit.
		SaleOrderTestData.registerPriceService().price(item, 13.56, 2);

		new SaleOrderFetchTaxPriceBotp(order).fetchTaxPrice(0, 1);

		// Trace: amount is (12 − 2) × 10 − promotion 5 = 95, tax is 95 × 13% = 12.35, and
		// unitdiscount is (20 + 5) / 10 = 2.5. The header's receivable amount is the item amount
		// less the discount: 135.6 − 25 = 110.6.
		assertValues(row, "price", 12, "discountamount", 27.6, "unitdiscount", 2.5, "amount", 95, "tax", 12.35,
				"taxamount", 107.35, "beforetaxamount", 135.6, "localamount", 665, "localtaxamount", 751.45,
				"actualprice", 9.5, "actualtaxprice", 10.735);
		assertValues(order, "sumitemamount", 135.6, "sumdiscountamount", 25, "sumreceivableamount", 110.6);
	}

	@Test
	void zeroQuantityAndKitRowsAndRowsWithoutItemStayOutOfTotals() {
		DynamicObject order = SaleOrderTestData.order("ocbsoc_saleorder", true);
		DynamicObject row = row(order, item, "promotiondiscount", 5);
		// An item of type 3 makes this a kit row, whose preset 50 must not reach the totals; the
		// next row has no item at all.
		row(order, save("ocdbd_iteminfo", "itemtypeid", 3L), "approveqty", 1, "taxamount", 50);
		row(order, null, "approveqty", 1, "taxamount", 70);
		SaleOrderTestData.registerPriceService().price(item, 113, 1);

		new SaleOrderFetchTaxPriceBotp(order).fetchTaxPrice(0, 3);

		// The row has no quantity, so only the promotion discount 5 counts, and taxamount goes to
		// −5. The header therefore shows −5 rather than adding the kit's 50 or the itemless row's
		// 70.
		assertValues(row, "discountamount", 5, "unitdiscount", 1, "taxamount", -5, "actualprice", 0,
				"actualtaxprice", 0);
		assertValues(order, "sumtaxamount", -5, "sumdiscountamount", 5);
	}
}
