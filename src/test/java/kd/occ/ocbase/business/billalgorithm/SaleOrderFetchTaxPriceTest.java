/*
 * Tests price fetching against the stub price service from SaleOrderTestData, on an order object
 * (SaleOrderFetchTaxPriceBotp) and on a form (SaleOrderFetchTaxPriceForm). Each test stores items
 * and fills the stub's price list before fetching. It then checks the row prices, discounts and
 * amounts, and the header totals. setUp empties the store and the registered services and
 * registers a fresh stub, so the request count starts at zero in every test.
 */
package kd.occ.ocbase.business.billalgorithm;

import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.assertValues;
import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.row;
import static kd.occ.ocbase.business.helper.StoredRecords.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.PlainFormView;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.constants.PriceFetchResult;
import kd.occ.ocbase.common.constants.SaleSubItem;
import kd.occ.ocbase.common.enums.DiscountTypeEnum;

public class SaleOrderFetchTaxPriceTest {

	/**
	 * Its requests list records every lookup the fetch code makes; one test counts them.
	 */
	private SaleOrderTestData.PriceService priceService;
	private DynamicObject item;

	@BeforeEach
	void setUp() {
		DataStore.clear();
		DispatchServiceHelper.clear();
		priceService = SaleOrderTestData.registerPriceService();
		item = save("ocdbd_iteminfo");
	}

	@Test
	void fetchOnOrderObjectWritesPricesDiscountAndTotals() {
		DynamicObject order = SaleOrderTestData.order("ocbsoc_saleorder", true);
		DynamicObject row = row(order, item, "approveqty", 10);
		priceService.price(item, 113, 3);

		new SaleOrderFetchTaxPriceBotp(order).fetchTaxPrice(0, 1);

		// Trace with 10 units: the discount is 3 × 10 = 30, so taxamount is 1130 − 30 = 1100. That
		// splits at 13% into tax 126.55 and amount 973.45, and its local value is 1100 × 7 = 7700.
		assertValues(row, "taxprice", 113, "price", 100, "pricediscount", 3, "discountamount", 30, "taxamount", 1100,
				"tax", 126.55, "amount", 973.45, "standardamount", 1130, "actualtaxprice", 110, "localtaxamount", 7700);
		assertValues(order, "sumitemamount", 1130, "sumdiscountamount", 30, "sumtaxamount", 1100, "sumunrecamount",
				1100);
	}

	@Test
	void mergedFetchOnFormPricesEveryPlainRowOfTheItem() {
		// Stored system parameter that switches on merged price fetching for the form.
		save("ocbsoc_sysparam", "ismergetprice", true);
		DynamicObject order = SaleOrderTestData.order("ocbsoc_saleorder", true);
		DynamicObject first = row(order, item, "approveqty", 10);
		DynamicObject gift = row(order, item, "approveqty", 1, "ispresent", true);
		DynamicObject third = row(order, item, "approveqty", 5);
		DynamicObject other = row(order, save("ocdbd_iteminfo"), "approveqty", 1);
		priceService.price(item, 113, 0).setLowestPrice(new BigDecimal(90));
		PlainFormView view = new PlainFormView(new PlainDataModel(order));

		// Four rows are passed: two plain rows of the same item, a gift row and a row of another
		// item.
		new SaleOrderFetchTaxPriceForm(view).fetchTaxPrice(0, 4);

		// The four rows cost only two lookups, so merged fetching does not ask once per row. The
		// other item has no price-list entry, so its lookup returns null and its row stays at
		// price 0.
		assertEquals(2, priceService.requests.size());
		assertValues(first, "taxprice", 113, "lowestprice", 90, "standardamount", 1130, "taxamount", 1130);
		assertValues(third, "taxprice", 113, "standardprice", 113, "taxamount", 565, "tax", 65);
		assertValues(gift, "taxprice", 0, "standardprice", 0);
		assertValues(other, "taxprice", 0);
		// Only the plain rows count: 1130 + 565 = 1695 with tax, and 1000 + 500 = 1500 without.
		assertValues(order, "sumtaxamount", 1695, "sumamount", 1500);
	}

	@Test
	void kitDiscountSplitsOverChildrenByWeightOnChangeOrder() {
		// The change-order entity uses the same fetch path as the sale order.
		DynamicObject order = SaleOrderTestData.order("ocbsoc_xsaleorder", true);
		DynamicObject kit = save("ocdbd_iteminfo", "itemtypeid", 3L);
		DynamicObject itemB = save("ocdbd_iteminfo");
		// Children point at the kit row by setting their combineparentid to the kit row's
		// billentrysrcid, 900.
		row(order, kit, "approveqty", 1, "billentrysrcid", 900);
		DynamicObject childA = row(order, item, "approveqty", 1, "subitemqty", 1, "combineparentid", 900);
		DynamicObject childB = row(order, itemB, "approveqty", 2, "subitemqty", 2, "combineparentid", 900);
		PriceFetchResult result = priceService.price(kit, 800, 80);
		result.setSaleSubItem(Arrays.asList(subItem(item, 200), subItem(itemB, 300)));

		new SaleOrderFetchTaxPriceBotp(order).fetchTaxPrice(0, 3);

		assertTrue(priceService.requests.get(0).isCombItem());
		// The kit discount 80 is split by child weight, that is sub-item price times quantity. A
		// weighs 200 of 800, so it takes 20 for its single unit. B weighs 600 of 800, so it takes
		// 60, which is 30 for each of its 2 units.
		assertValues(childA, "taxprice", 200, "pricediscount", 20, "taxamount", 180);
		assertValues(childB, "taxprice", 300, "pricediscount", 30, "taxamount", 540, "standardamount", 600);
		// The kit row itself stays out of the totals: 180 + 540 = 720, and the discount shares add
		// back to 80.
		assertValues(order, "sumtaxamount", 720, "sumdiscountamount", 80);
	}

	@Test
	void rateDiscountIsTakenOnPolicyPriceAndGiftsGetNoPriceNorDiscount() {
		DynamicObject order = SaleOrderTestData.order("ocbsoc_saleorder", true);
		DynamicObject row = row(order, item, "approveqty", 2);
		DynamicObject gift = row(order, save("ocdbd_iteminfo"), "approveqty", 2, "ispresent", true);
		PriceFetchResult result = priceService.price(item, 250, 15);
		result.setPolicyPrice(new BigDecimal(200));
		// With a rate discount, 15 is read as a percentage of the policy price 200, not as an
		// amount, and the policy price replaces the item price 250.
		result.setDiscountType(DiscountTypeEnum.DISRATE.getValue());
		// The gift's item gets the same price result, so only the gift flag can keep that row from
		// being priced.
		priceService.priceList.put((Long) gift.get("itemid_id"), result);

		SaleOrderFetchTaxPriceBotp fetch = new SaleOrderFetchTaxPriceBotp(order);
		fetch.fetchTaxPrice(0, 2);
		fetch.fetchTaxPrice(1, 2);

		// Trace: 15% of 200 is 30 per unit, and (200 − 30) × 2 = 340.
		assertValues(row, "taxprice", 200, "pricediscount", 30, "taxamount", 340);
		// A gift row keeps the standard price but gets no tax price, discount or amount.
		assertValues(gift, "taxprice", 0, "pricediscount", 0, "standardprice", 200, "taxamount", 0);
	}

	/**
	 * Builds a kit child's price entry from the item's primary key and a sale price.
	 */
	private static SaleSubItem subItem(DynamicObject item, int price) {
		SaleSubItem subItem = new SaleSubItem();
		subItem.setItemId((Long) item.getPkValue());
		subItem.setSalePrice(new BigDecimal(price));
		return subItem;
	}
}
