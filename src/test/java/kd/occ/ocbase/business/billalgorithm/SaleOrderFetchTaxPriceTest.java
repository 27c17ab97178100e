package kd.occ.ocbase.business.billalgorithm;

import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.assertValues;
import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.row;
import static kd.occ.ocbase.business.billalgorithm.SaleOrderTestData.save;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.DispatchServiceHelper;

public class SaleOrderFetchTaxPriceTest {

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

		assertValues(row, "taxprice", 113, "price", 100, "pricediscount", 3, "discountamount", 30, "taxamount", 1100,
				"tax", 126.55, "amount", 973.45, "standardamount", 1130, "actualtaxprice", 110, "localtaxamount", 7700);
		assertValues(order, "sumitemamount", 1130, "sumdiscountamount", 30, "sumtaxamount", 1100, "sumunrecamount",
				1100);
	}
}
