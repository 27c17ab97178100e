package kd.occ.ocbase.example;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.PlainFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.business.billalgorithm.SaleOrderFetchTaxPriceForm;
import kd.occ.ocbase.common.constants.PriceFetchParam;
import kd.occ.ocbase.common.constants.PriceFetchResult;

/**
 * The host's part of fetching a sale order row's price on the order form: it stores a currency
 * and an order, registers the price service of the price app, opens a view over the order and
 * fetches the price of the order's only row.
 */
public class SaleOrderPriceExample {

	/** The price app's service: 120 a unit, 113 from 10 units on, and 2 off a unit. */
	public static class PriceService {
		public PriceFetchResult getItemPrice(PriceFetchParam param) {
			PriceFetchResult result = new PriceFetchResult();
			result.setItemPrice(new BigDecimal(param.getQty().compareTo(BigDecimal.TEN) >= 0 ? 113 : 120));
			result.setDiscount(new BigDecimal(2));
			return result;
		}
	}

	public static void main(String[] args) {
		DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
		currency.set("amtprecision", 2);
		DynamicObject item = BusinessDataServiceHelper.newDynamicObject("ocdbd_iteminfo");
		DynamicObject unit = BusinessDataServiceHelper.newDynamicObject("bd_measureunits");
		SaveServiceHelper.save(new DynamicObject[] { currency, item, unit });

		DynamicObject order = BusinessDataServiceHelper.newDynamicObject("ocbsoc_saleorder");
		order.set("settlecurrencyid", currency);
		order.set("basecurrencyid", currency);
		order.set("exchangerate", new BigDecimal("7.1"));
		order.set("istax", true);
		DynamicObject row = order.getDynamicObjectCollection("itementry").addNew();
		row.set("itemid", item);
		row.set("unit", unit);
		row.set("approveqty", 10);
		row.set("taxrate", 13);
		SaveServiceHelper.save(new DynamicObject[] { order });

		DispatchServiceHelper.registerService("occ", "ocdpm", "PriceFetchService", new PriceService());
		order = BusinessDataServiceHelper.loadSingle(order.getPkValue(), "ocbsoc_saleorder");
		PlainFormView view = new PlainFormView(new PlainDataModel(order));
		new SaleOrderFetchTaxPriceForm(view).fetchTaxPrice(0, 1);

		print(order.getDynamicObjectCollection("itementry").get(0), "approveqty", "taxrate", "taxprice", "price",
				"pricediscount", "discountamount", "taxamount", "tax", "amount", "localtaxamount", "standardamount");
		print(order, "sumitemamount", "sumdiscountamount", "sumtaxamount", "sumamount", "sumtax", "sumlocaltaxamount");
	}

	private static void print(DynamicObject obj, String... keys) {
		for (String key : keys) {
			System.out.println(key + " = " + obj.getBigDecimal(key).stripTrailingZeros().toPlainString());
		}
	}
}
