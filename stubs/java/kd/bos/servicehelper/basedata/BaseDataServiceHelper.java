// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Accounting info from the company org, rates from bd_exrate, conversions from bd_measureunitconv. */
public class BaseDataServiceHelper {
    public static Map<String, Long> getBaseAccountingInfo(Long companyId) {
        Map<String, Long> info = new HashMap<>();
        DynamicObject company = BusinessDataServiceHelper.loadSingle(companyId, "bos_org");
        if (company != null && company.getDynamicObject("basecurrency") != null) {
            info.put("baseCurrencyID", company.getLong("basecurrency_id"));
            info.put("exchangeRateTableID", company.getLong("exratetable_id"));
        }
        return info;
    }

    /** The rate of the latest record in force on the date, or null when there is none. */
    public static BigDecimal getExchangeRate(Long exRateTableId, Long srcCurrencyId, Long targetCurrencyId, Date date) {
        QFilter filter = new QFilter("exratetable", "=", exRateTableId).and("orgcur", "=", srcCurrencyId)
                .and("cur", "=", targetCurrencyId).and("effectdate", "<=", date);
        DynamicObject[] rates = BusinessDataServiceHelper.load("bd_exrate", "excval,effectdate", filter.toArray(),
                "effectdate desc");
        return rates.length == 0 ? null : rates[0].getBigDecimal("excval");
    }

    /** The material's conversion between the units, else the general one (no material). */
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
        QFilter units = new QFilter("srcunit", "=", srcUnitId).and("desunit", "=", desUnitId);
        DynamicObject conv = BusinessDataServiceHelper.loadSingle("bd_measureunitconv", null,
                new QFilter[] {units, new QFilter("material", "=", materialId)});
        return conv != null ? conv
                : BusinessDataServiceHelper.loadSingle("bd_measureunitconv", null,
                        new QFilter[] {units, new QFilter("material", "=", 0L)});
    }
}
