/*
 * Tests CurrencyHelper on a company with base currency cny and an exchange rate table, an org
 * under that company, and one stored usd→cny rate of 7.1. get4P is checked on a hand-built bill
 * type to see that it fills currency, table and rate from the org's company. Further tests cover
 * the direct lookups, the precisions, the rate between equal currencies, and which settlement type
 * is chosen.
 */
package kd.occ.ocbase.business.helper.changemodel;

import static kd.occ.ocbase.business.helper.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;

class CurrencyHelperTest {
	private DynamicObject cny, usd, table, org;

	@BeforeEach
	void setUp() {
		DataStore.clear();
		cny = save("bd_currency", "amtprecision", 2, "priceprecision", 6);
		usd = save("bd_currency", "amtprecision", 2, "priceprecision", 4);
		table = save("bd_exratetable");
		DynamicObject company = save("bos_org", "basecurrency", cny, "exratetable", table);
		org = save("bos_org", "company", company);
		// The rate row goes from orgcur usd to cur cny. effectdate new Date(0) makes it effective
		// for any later date.
		save("bd_exrate", "exratetable", table, "orgcur", usd, "cur", cny, "excval", "7.1", "effectdate", new Date(0));
	}

	@Test
	void currencyTableAndRateComeFromTheOrgsAccountingInfo() {
		// The bill type is built by hand with id, rate, date and the four reference fields that
		// the test sets or checks.
		DynamicObjectType type = new DynamicObjectType("bill");
		type.addProperty(new DynamicProperty("id", "long", null, null));
		type.addProperty(new DynamicProperty("exchangerate", "decimal", null, null));
		type.addProperty(new DynamicProperty("exratedate", "date", null, null));
		for (String[] ref : new String[][] { { "org", "bos_org" }, { "currency", "bd_currency" },
				{ "settlecurrency", "bd_currency" }, { "exratetable", "bd_exratetable" } }) {
			type.addProperty(new DynamicProperty(ref[0], DynamicProperty.REF, ref[1], null));
		}
		DynamicObject bill = new DynamicObject(type);
		bill.set("org", org);
		bill.set("settlecurrency", usd);
		// Only org and settlecurrency are set. get4P is expected to fill currency with cny from
		// the company, the company's table, and rate 7.1 for usd settlement against cny.
		Map<String, Object> p4 = CurrencyHelper.get4P(bill);
		assertEquals(cny.getPkValue(), ((DynamicObject) p4.get("currency")).getPkValue());
		assertEquals(table.getPkValue(), ((DynamicObject) p4.get("exratetable")).getPkValue());
		// BigDecimal equals also compares scale, so the rate must come back as exactly 7.1 with
		// one decimal place.
		assertEquals(new BigDecimal("7.1"), p4.get("exchangerate"));
		assertEquals(cny.getPkValue(), CurrencyHelper.getCurrency(org.getLong("id")).getPkValue());
		assertEquals(table.getPkValue(), CurrencyHelper.getExRateTable(org.getLong("id")).getPkValue());
		assertEquals(6, CurrencyHelper.getCurrencyPricePrecision(cny));
		assertEquals(2, CurrencyHelper.getCurrencyAmountPrecision(cny));
	}

	@Test
	void equalCurrenciesGiveRateOneWithoutATable() {
		// Ids 1 and 1 are the same currency, so ONE is expected even though no table is given.
		assertEquals(BigDecimal.ONE, CurrencyHelper.getExChangeRate(1L, 1L, null));
		// Only usd→cny is stored, so asking for cny→usd with the same table is expected to give
		// null.
		assertNull(CurrencyHelper.getExChangeRate(cny.getLong("id"), usd.getLong("id"), table.getLong("id"), new Date()));
	}

	@Test
	void theCustomersSettlementTypeElseTheDefaultEnabledOne() {
		// The first default type is disabled ("0"). For a null customer, the default enabled type
		// saved next is expected.
		save("bd_settlementtype", "isdefault", true, "enable", "0");
		DynamicObject settleType = save("bd_settlementtype", "isdefault", true, "enable", "1");
		assertEquals(settleType.getPkValue(), CurrencyHelper.getSettletype(null).getPkValue());
		DynamicObject own = save("bd_settlementtype", "enable", "1");
		// The customer's own settlement type is expected even though it is not marked default.
		DynamicObject customer = save("bd_customer", "settlementtypeid", own);
		assertEquals(own.getPkValue(), CurrencyHelper.getSettletype(customer).getPkValue());
	}
}
