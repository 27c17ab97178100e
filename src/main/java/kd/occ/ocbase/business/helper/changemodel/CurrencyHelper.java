/*
 * Resolves currency-related defaults for bills from the accounting information of an
 * organization's company. getCurrencyAndExRateTable maps an org to its company and returns an
 * accounting-info map; getCurrency, getExRateTable and get4P read its baseCurrencyID and
 * exchangeRateTableID entries. get4P fills any missing currency, settlement currency, exchange
 * rate table, rate date and rate on a bill, and gets the rate from getExChangeRate, which returns
 * one when both currencies are equal. The class also picks a settlement type and gives precision
 * fallbacks of 2 for amounts and 10 for prices.
 */
package kd.occ.ocbase.business.helper.changemodel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.occ.ocbase.common.enums.changemodel.EnableStatusEnum;
import kd.sdk.annotation.SdkDeprecated;

public class CurrencyHelper {

    private static final Log LOGGER = LogFactory.getLog(CurrencyHelper.class);

    private static final String CURRENCY_DT = "bd_currency";

    private static final String BASECURRRENCY = "baseCurrencyID";

    /**
     * 根据单据的数据填充4个币别控件
     * 
     * @param bill
     * @return Map<String, Object>
     */
    public static Map<String, Object> get4P(DynamicObject bill) {
        // A null org id makes getCurrencyAndExRateTable return null, so both fallback lookups
        // below are skipped and those fields stay null.
        Long orgID = (Long)bill.get("org.id");
        BigDecimal exrateRate = bill.getBigDecimal("exchangerate");
        Date exrateDate = bill.getDate("exratedate");
        DynamicObject currency = bill.getDynamicObject("currency");
        DynamicObject settleCurrency = bill.getDynamicObject("settlecurrency");
        DynamicObject exratetable = bill.getDynamicObject("exratetable");

        if (currency == null) {
            // A missing currency is loaded from the bd_currency cache using the company's
            // baseCurrencyID.
            Map<String, Long> cur = getCurrencyAndExRateTable(orgID);
            if (cur != null) {
                currency = BusinessDataServiceHelper.loadSingleFromCache(cur.get(BASECURRRENCY), CURRENCY_DT);
            }

        }

        if (exratetable == null) {
            // The accounting-info map is fetched again here rather than reused, so each missing
            // field causes its own lookup.
            Map<String, Long> cur = getCurrencyAndExRateTable(orgID);
            if (cur != null) {
                exratetable = BusinessDataServiceHelper.loadSingleFromCache(cur.get("exchangeRateTableID"), "bd_exratetable");
            }
        }

        // This must run after the currency fallback so that it copies the defaulted currency;
        // equal ids then make the rate lookup return one.
        if (settleCurrency == null) {
            settleCurrency = currency;
        }

        // Defaulting the date first guarantees the rate lookup below always has a date.
        if (exrateDate == null) {
            exrateDate = TimeServiceHelper.now();
        }

        // Zero counts the same as missing. Example: the bill rate is 0 and the settlement currency
        // equals the currency, so the rate becomes 1; if any of the three objects is still null,
        // the rate stays as read, null or zero.
        if (exrateRate == null || (exrateRate.compareTo(BigDecimal.ZERO) == 0)) {
            if ((settleCurrency != null) && (currency != null) && (exratetable != null)) {
                // The settlement currency is passed as the source and the bill currency as the
                // target.
                exrateRate =
                    getExChangeRate((Long)settleCurrency.getPkValue(), (Long)currency.getPkValue(), (Long)exratetable.getPkValue(), exrateDate);
            }
        }

        // The map keys match the bill field names, so a caller can write each value back under its
        // own key.
        Map<String, Object> res4P = new HashMap<>();
        res4P.put("currency", currency);
        res4P.put("settlecurrency", settleCurrency);
        res4P.put("exratedate", exrateDate);
        res4P.put("exchangerate", exrateRate);
        res4P.put("exratetable", exratetable);
        return res4P;
    }

    public static DynamicObject getExRateTable(Long orgId) {
        if (orgId != null) {
            Map<String, Long> map = getCurrencyAndExRateTable(orgId);
            if (map != null) {
                // Uses loadSingle instead of the cached load used in get4P; a null org or missing
                // accounting info gives null.
                return BusinessDataServiceHelper.loadSingle(map.get("exchangeRateTableID"), "bd_exratetable");
            }
        }
        return null;
    }

    /**
     * 获取币别 不用传入组织，取初始的币别
     * 
     * @return DynamicObject
     */
    @Deprecated
    @SdkDeprecated
    public static DynamicObject getCurrency() {
        return BusinessDataServiceHelper.loadSingle(1, CURRENCY_DT);
    }

    /**
     * 获取单据默认币别，取币别的信息，从财务核算主体上获取
     * 
     * @param orgId
     * @return DynamicObject
     */
    public static DynamicObject getCurrency(Long orgId) {
        // An org id of zero is treated like null.
        if (orgId != null && orgId != 0L) {
            Map<String, Long> map = getCurrencyAndExRateTable(orgId);
            if (map != null) {
                Long currencyId = map.get(BASECURRRENCY);
                if ((currencyId != null) && (currencyId != 0L)) {
                    return BusinessDataServiceHelper.loadSingle(currencyId, CURRENCY_DT);
                }
            }
        }
        return null;
    }

    /**
     * 通过组织获取对应的币别和汇率表
     * 
     * @param orgId
     * @return Map<String, Long>
     */
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        if (orgId != null) {
            // The org is resolved to its company first, because accounting info is looked up by
            // company id.
            Map<String, Object> mapOrg = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
            if (mapOrg != null && mapOrg.get("id") != null) {
                Map<String, Long> map = BaseDataServiceHelper.getBaseAccountingInfo((Long)mapOrg.get("id"));
                // An empty map is turned into null, so callers only need to check for null.
                if (map != null && (map.size() != 0)) {
                    return map;
                }
            }
        }
        return null;
    }

    /**
     * 获取汇率 使用当前时间
     * 
     * @param srcCurId
     * @param targCurId
     * @param exRateTableId
     * @return BigDecimal
     */
    @Deprecated
    public static BigDecimal getExChangeRate(Long srcCurId, Long targCurId, Long exRateTableId) {
        BigDecimal exChangeRate = BigDecimal.ZERO;
        // Equal ids short-circuit to ONE; otherwise the call delegates to the dated overload with
        // the current time.
        if (srcCurId.equals(targCurId)) {
            exChangeRate = BigDecimal.ONE;
        } else {
            exChangeRate = getExChangeRate(srcCurId, targCurId, exRateTableId, new Date());
        }

        return exChangeRate;
    }

    /**
     * 获取汇率 使用传入的指定时间
     * 
     * @param srcCurId
     * @param targCurId
     * @param exRateTableId
     * @param date
     * @return BigDecimal
     */
    public static BigDecimal getExChangeRate(Long srcCurId, Long targCurId, Long exRateTableId, Date date) {
        BigDecimal exChangeRate = BigDecimal.ZERO;
        // Same-currency pairs need no table query; other pairs are read from the given table for
        // the date, from source to target.
        if (srcCurId.equals(targCurId)) {
            exChangeRate = BigDecimal.ONE;
        } else {
            exChangeRate = BaseDataServiceHelper.getExchangeRate(exRateTableId, srcCurId, targCurId, date);
        }
        return exChangeRate;
    }

    /**
     * 获取结算方式 如果有客户档案则取客户档案上的结算方式 如果没有，取系统默认结算方式
     * 
     * @param role
     * @return DynamicObject
     */
    public static DynamicObject getSettletype(DynamicObject role) {
        // 如果有客户档案则取客户档案上的结算方式
        if (role != null && role.getDynamicObject("settlementtypeid") != null) {
            // A settlement type set on the role takes precedence over the system default.
            return role.getDynamicObject("settlementtypeid");
        }

        // 如果没有，取系统默认结算方式
        QFilter isdefault = new QFilter("isdefault", "=", true);
        // The fallback is a settlement type that is both marked default and enabled, loaded from
        // cache.
        QFilter isenable = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
        return BusinessDataServiceHelper.loadSingleFromCache("bd_settlementtype", new QFilter[] {isdefault, isenable});
    }

    /**
     * 币别的金额精度
     * 
     * @param currency
     *            币别
     * @return 币别的金额精度
     */
    public static int getCurrencyAmountPrecision(DynamicObject currency) {
        // A null currency gives 2; otherwise the stored amtprecision is returned as is.
        int amountPrecision = 2;
        if (currency != null) {
            amountPrecision = currency.getInt("amtprecision");
        }

        return amountPrecision;
    }

    /**
     * 币别的单价精度
     * 
     * @param currency
     *            币别
     * @return 币别的单价精度
     */
    public static int getCurrencyPricePrecision(DynamicObject currency) {
        // A null currency gives 10; otherwise the stored priceprecision is returned.
        int pricePrecision = 10;
        if (currency != null) {
            pricePrecision = currency.getInt("priceprecision");
        }
        return pricePrecision;
    }

}
