/*
 * Shared fixtures for the bill algorithm tests. order builds an unsaved order around a stored
 * currency, and row appends item rows to it. assertValues compares decimals, and
 * registerPriceService installs the PriceService stub under the occ/ocdpm/PriceFetchService name,
 * where the price fetch code finds it. Tests register the stub after clearing
 * DispatchServiceHelper and then fill its price list through price().
 */
package kd.occ.ocbase.business.billalgorithm;

import static kd.occ.ocbase.business.helper.StoredRecords.save;
import static kd.occ.ocbase.business.helper.StoredRecords.set;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.constants.PriceFetchParam;
import kd.occ.ocbase.common.constants.PriceFetchResult;

/**
 * Test orders (settlement and base currency at 2 digits, exchange rate 7) and a price service
 * that answers each request from the price list of the requested item.
 */
public class SaleOrderTestData {

	public static DynamicObject order(String entity, boolean isTax) {
		// A new currency record for each order, used as both settlement and base currency.
		DynamicObject currency = save("bd_currency", "amtprecision", 2);
		return set(BusinessDataServiceHelper.newDynamicObject(entity), "settlecurrencyid", currency, "basecurrencyid",
				currency, "exchangerate", 7, "istax", isTax);
	}

	public static DynamicObject row(DynamicObject order, DynamicObject item, Object... keyValues) {
		DynamicObject row = order.getDynamicObjectCollection("itementry").addNew();
		set(row, "id", row.getInt("seq") * 100L, "itemid", item, "unit", save("bd_measureunits"), "taxrate", 13);
		// keyValues are applied after the defaults, so they can override the id, unit or tax rate.
		return set(row, keyValues);
	}

	/** Asserts each named decimal by value, scale aside. */
	public static void assertValues(DynamicObject obj, Object... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			String key = (String) keyValues[i];
			// Both sides are stripped of trailing zeros, so 100 equals 100.00; the key serves as
			// the failure message.
			assertEquals(new BigDecimal(keyValues[i + 1].toString()).stripTrailingZeros().toPlainString(),
					obj.getBigDecimal(key).stripTrailingZeros().toPlainString(), key);
		}
	}

	public static PriceService registerPriceService() {
		PriceService service = new PriceService();
		DispatchServiceHelper.registerService("occ", "ocdpm", "PriceFetchService", service);
		return service;
	}

	public static class PriceService {
		public final Map<Long, PriceFetchResult> priceList = new HashMap<>();
		public final List<PriceFetchParam> requests = new ArrayList<>();

		public PriceFetchResult getItemPrice(PriceFetchParam param) {
			requests.add(param);
			// Returns null for an item with no price-list entry, which the fetch code sees as no
			// price.
			return priceList.get(param.getItemId());
		}

		public Map<String, PriceFetchResult> batchGetItemPrice(List<PriceFetchParam> params) {
			Map<String, PriceFetchResult> results = new HashMap<>();
			// Each batch entry goes through getItemPrice, so it is also recorded in requests, and
			// results are keyed by each parameter's unique key.
			params.forEach(param -> results.put(param.getParamUniKey(), getItemPrice(param)));
			return results;
		}

		/**
		 * Replaces any earlier entry for the item. The result is returned so a test can add a
		 * lowest price, a policy price, a discount type or sub-items.
		 */
		public PriceFetchResult price(DynamicObject item, Object price, Object discount) {
			PriceFetchResult result = new PriceFetchResult();
			result.setItemPrice(new BigDecimal(price.toString()));
			result.setDiscount(new BigDecimal(discount.toString()));
			priceList.put((Long) item.getPkValue(), result);
			return result;
		}
	}
}
