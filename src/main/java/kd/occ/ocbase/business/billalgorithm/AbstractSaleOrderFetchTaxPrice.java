/*
 * Fetches prices from the price service for sales order rows and writes the discount, tax price,
 * lowest price, standard price and standard amount back into each row, then spreads the results
 * over kit child rows. Subclasses supply all data access through the abstract getValue, setValue
 * and row accessors, so the same pricing logic can run on different data holders. fetchTaxPrice
 * builds parameters with builderPriceFetchParam and calls the service once or in a batch,
 * depending on a system parameter. setTaxPriceByPriceFetchResult then writes the discount, then
 * the tax prices, and only then the child discounts, because the child split reads the child tax
 * prices just written.
 */
package kd.occ.ocbase.business.billalgorithm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.extplugin.PluginProxy;
import kd.occ.ocbase.common.constants.BigDecimalConstants;
import kd.occ.ocbase.common.constants.PolicySubItem;
import kd.occ.ocbase.common.constants.PriceFetchParam;
import kd.occ.ocbase.common.constants.PriceFetchResult;
import kd.occ.ocbase.common.constants.SaleSubItem;
import kd.occ.ocbase.common.enums.DiscountTypeEnum;
import kd.occ.ocbase.common.enums.GoodsTypeEnum;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;
import kd.occ.ocbase.common.util.BigDecimalUtil;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.PriceServiceUtil;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.occ.ocbsoc.extpoint.ISaleOrderFetchTaxPriceParam;
import kd.sdk.occ.ocbsoc.extpoint.SaleOrderFetchTaxPriceParam;

/**
 * 销售订单政策、特价、标准价获取
 *
 */
public abstract class AbstractSaleOrderFetchTaxPrice {
  /**
   * Defaults to 2 decimals until initPrecision reads the settlement currency; used to round every
   * standardamount computed here.
   */
  private int amountPrecision = 2;
  protected abstract void setValue(String property, Object value);
  protected abstract void setValue(String property, Object value, int rowIndex);
  protected abstract void setValue(String property,Object value,int rowIndex,boolean isRefreshConfigure);
  protected abstract Object getValue(String property);
  protected abstract Object getValue(String property, int rowIndex);
  protected abstract DynamicObject getDataEntity();
  protected abstract int getEntrySize();
  protected abstract DynamicObjectCollection getEntryDynColl();
  protected abstract DynamicObject getRowInfo(int rowIndex);

  /**
   * Created once per class; builderPriceFetchParam lets extension plugins fill the extra parameter
   * map from the whole order entity.
   */
  private static PluginProxy<ISaleOrderFetchTaxPriceParam> ext = PluginProxy
      .create(new SaleOrderFetchTaxPriceParam(), ISaleOrderFetchTaxPriceParam.class,
          "OCBSOC_SETITEMTAXPRICEPARAM_EXT", null);

  /**
   * When no settlement currency is set, the previous precision is kept rather than reset.
   */
  protected void initPrecision() {
    DynamicObject currency = (DynamicObject) this.getValue("settlecurrencyid");
    if (currency != null) {
      this.amountPrecision = currency.getInt("amtprecision");
    }
  }


  public int getAmountPrecision() {
    return amountPrecision;
  }

  /**
   * 获取时价。合并取价时，先收集与触发行同物料的普通行取价参数，批量取价后再逐行赋值。
   * 
   * @param rowIndex 触发取价的行号
   * @param entryCount 总行数
   */
  @SdkDeprecated
  public void fetchTaxPrice(int rowIndex,int entryCount) {
    // Merged fetching prices the trigger row together with other ordinary rows of the same item in
    // one batch call, all in group 1.
    if (SysParamsUtil.isMerGetPrice()) {
      List<PriceFetchParam> paramsList = new ArrayList<>(16);
      DynamicObjectCollection entryColl = this.getEntryDynColl();
      PriceFetchParam priceParam = builderPriceFetchParam(rowIndex);
      priceParam.setGroupNo(1);
      paramsList.add(priceParam);
      Map<Integer, PriceFetchParam> rowIndexMap = new HashMap<>(16);
      rowIndexMap.put(rowIndex, priceParam);
      DynamicObject itemEntryDynObj = this.getRowInfo(rowIndex);
      // Gifts, promotion rows and kit children (combineparentid > 0) are priced alone, as is a row
      // whose built item id differs from the row's item; only ordinary rows start a merged fetch.
      boolean flag = itemEntryDynObj.getBoolean("ispresent")
          || itemEntryDynObj.getBoolean("ispromotion")
          || itemEntryDynObj.getLong("combineparentid") > 0 || (priceParam.getItemId() != DynamicObjectUtils.getPkValue(itemEntryDynObj, "itemid"));
      if (!flag) {
        for (DynamicObject entryDynObj : entryColl) {
          // seq is 1-based while row indexes are 0-based, so seq 3 maps to index 2; this assumes
          // seq matches the row position.
          int index = entryDynObj.getInt("seq") - 1;
          // The trigger row is excluded here because it was already added first.
          if (!entryDynObj.getBoolean("ispresent") && !entryDynObj.getBoolean("ispromotion")
              && entryDynObj.getLong("combineparentid") <= 0
              && priceParam.getItemId() == DynamicObjectUtils.getPkValue(entryDynObj, "itemid") && index != rowIndex) {
            PriceFetchParam priceFetchParam = builderPriceFetchParam(index);
            priceFetchParam.setGroupNo(1);
            paramsList.add(priceFetchParam);
            rowIndexMap.put(index, priceFetchParam);
          }
        }
      }
      // Results are matched back to rows by each parameter's unique key; a row with no matching
      // result keeps its old prices.
      Map<String, PriceFetchResult> resultList = PriceServiceUtil.batchGetItemPrice(paramsList);
      if (!CommonUtils.isNull(resultList)) {
        for (Map.Entry<Integer, PriceFetchParam> mapEntry : rowIndexMap.entrySet()) {
          PriceFetchResult priceFetchResult = resultList.get(mapEntry.getValue().getParamUniKey());
          if (priceFetchResult != null) {
            this.setTaxPriceByPriceFetchResult(priceFetchResult, mapEntry.getKey(), entryCount);
          }
        }
      }
    } else {
      // Without merged fetching only the trigger row is priced, and the result is applied without
      // a null check.
      PriceFetchParam params = builderPriceFetchParam(rowIndex);
      PriceFetchResult result = PriceServiceUtil.getItemPrice(params);
      this.setTaxPriceByPriceFetchResult(result, rowIndex,entryCount);
    }
  }
  
  /**
   * 给价格字段、整单赋价格服务取的值
   * 
   * @param result 价格服务结果
   * @param rowIndex 行号
   * @param entryCount 总行数
   */
  public void setTaxPriceByPriceFetchResult(PriceFetchResult result,int rowIndex, int entryCount) {
    // Both discounts are reset first and then recomputed below from the new result.
    this.setValue("pricediscount", null, rowIndex);
    this.setValue("oldpricediscount", null, rowIndex);

    // Operation mode, sale attribute and stock type are filled from the result only when the row
    // has none and the result carries a positive id, so a value already on the row is kept.
    if (result.getBusinessType() > 0 && this.getValue("operationmodeid", rowIndex) == null) {
      this.setValue("operationmodeid", result.getBusinessType(), rowIndex);
    }

    if (result.getItemSaleAttr() > 0 && this.getValue("saleattrid", rowIndex) == null) {
      this.setValue("saleattrid", result.getItemSaleAttr(), rowIndex);
    }

    if (result.getStoreTypeId() > 0 && this.getValue("stocktype", rowIndex) == null) {
      this.setValue("stocktype", result.getStoreTypeId(), rowIndex);
    }

    // The header price type is filled only while it is empty.
    if (DynamicObjectUtils.getPkValue(getF7Value("pricetypeid")) == 0) {
      this.setValue("pricetypeid", result.getPriceTypeId());
    }

    // 折扣
    setPriceDiscountByPolicy(result, rowIndex);
    // 含税价、标准价
    setTaxPriceByPolicy(result, rowIndex,entryCount);
    //套件子件折扣
    setSubItemPriceDiscount(rowIndex);
  }

  /**
   * 创建price取价参数
   * 
   * @param rowIndex 行号
   * @return 取价参数
   */
  public PriceFetchParam builderPriceFetchParam(int rowIndex) {
    // Header values (channels, sale org, currency, order date, price type) come from header F7
    // fields; row values stay 0 when the row cannot be read.
    PriceFetchParam params = new PriceFetchParam();
    Date date = (Date) this.getValue("orderdate");
    long itemPK = 0L;
    long unitPK = 0L;
    long auxptyid = 0L;
    long storeTypeId = 0L;
    long businessType = 0;
    long itemSaleAttr = 0L;
    DynamicObject itemEntryDynObj = getRowInfo(rowIndex);
    if (itemEntryDynObj != null) {
      DynamicObject itemDynObj = itemEntryDynObj.getDynamicObject("itemid");
      // A kit item marks the request as a kit so the result can carry child prices.
      if (isCombEntry(itemDynObj)) {
        params.setCombItem(true);
      }
      itemPK = DynamicObjectUtils.getPkValue(itemEntryDynObj, "itemid");
      unitPK = DynamicObjectUtils.getPkValue(itemEntryDynObj, "unit");
      auxptyid = DynamicObjectUtils.getPkValue(itemEntryDynObj, "auxptyid");
      storeTypeId = DynamicObjectUtils.getPkValue(itemEntryDynObj, "stocktype");
      businessType = DynamicObjectUtils.getPkValue(itemEntryDynObj, "operationmodeid");
      itemSaleAttr = DynamicObjectUtils.getPkValue(itemEntryDynObj, "saleattrid");
    }

    params.setOwnerId(DynamicObjectUtils.getPkValue(getF7Value("salechannelid")));
    params.setSaleorgId(DynamicObjectUtils.getPkValue(getF7Value("saleorgid")));
    params.setCustomerId(DynamicObjectUtils.getPkValue(getF7Value("pricechannelid")));
    // The policy price id and item assist attribute are always sent as 0; the row's auxiliary
    // property is sent as the material assist attribute instead.
    params.setPolicyPriceId(0L);
    params.setCurrencyId(DynamicObjectUtils.getPkValue(getF7Value("settlecurrencyid")));
    params.setOrderDate(date);
    params.setQty(DynamicObjectUtils.getBigDecimal(itemEntryDynObj, "approveqty"));
    params.setItemId(itemPK);
    params.setUnitId(unitPK);
    params.setItemSaleAttr(itemSaleAttr);
    params.setItemAssistattrId(0L);
    params.setMaterialAssistattrId(auxptyid);
    params.setStoreTypeId(storeTypeId);
    params.setBusinessType(businessType);
    params.setPriceTypeId(DynamicObjectUtils.getPkValue(getF7Value("pricetypeid")));
    // Supply relation "B" maps to channel supply; anything else, including an empty value, maps to
    // org supply.
    String supplyRelation = this.getValue("supplyrelation") == null ? ""
        : this.getValue("supplyrelation").toString();
    params.setChannelSupplyRelation(
        "B".equals(supplyRelation) ? ChannelSupplyRelation.SUPPLY_CHANNEL
            : ChannelSupplyRelation.SUPPLY_ORG);
    // The extension hook receives the whole order rather than the row, so every row built for one
    // order gets the same extra parameters.
    Map<String, Object> extParam = new HashMap<>(0);
    DynamicObject orderDynObj = this.getDataEntity();
    ext.callAfter(extPlugin -> {
      extPlugin.setItemTaxPriceParam(orderDynObj, extParam);
      return null;
    });
    params.setExtParam(extParam);
    return params;
  }

  /**
   * 设置套件子项折扣
   * 
   * @param rowIndex 行号
   */
  private void setSubItemPriceDiscount(int rowIndex) {
    // Splits a kit parent's total discount over its child rows in proportion to each child's tax
    // price times child quantity.
    DynamicObjectCollection entryColl = this.getEntryDynColl();
    // Children point at the parent through combineparentid, which holds this id (the source entry
    // id on a change bill).
    long combineParentId = getCombineParentId(rowIndex);
    if (combineParentId > 0) {
      BigDecimal priceDiscount = (BigDecimal) getValue("pricediscount", rowIndex);
      BigDecimal sumSubPriceDiscount = BigDecimal.ZERO;
      List<DynamicObject> subEntryDynObjList = entryColl.stream()
          .filter(entryDynObj -> combineParentId == DynamicObjectUtils.getLong(entryDynObj, "combineparentid"))
          .collect(Collectors.toList());
      int count = 1;
      // Children are ordered by ascending tax price so the highest-priced child comes last and
      // absorbs the rounding remainder, keeping the total equal to the parent discount.
      subEntryDynObjList = subEntryDynObjList.stream()
          .sorted(Comparator.comparing(obj -> obj.getBigDecimal("taxprice")))
          .collect(Collectors.toList());
      for (DynamicObject entryDynObj : subEntryDynObjList) {
        int index = entryDynObj.getInt("seq") - 1;
        BigDecimal subPriceDiscount;
        // Example: parent discount 10, children at tax price 20 with qty 1 and 30 with qty 2 give
        // a weight sum of 80; the first gets 20×10/80 = 2.5 and the last gets 10 − 2.5 = 7.5.
        if (count == subEntryDynObjList.size()) {
          subPriceDiscount = priceDiscount.subtract(sumSubPriceDiscount);
        } else {
          subPriceDiscount = getSubItemPriceDiscount(entryColl, priceDiscount, combineParentId, index);
          sumSubPriceDiscount = sumSubPriceDiscount.add(subPriceDiscount);
        }
        BigDecimal subItemQty = BigDecimalUtil.toBigDecimal(getValue("subitemqty", index));
        // Each share is then turned into a per-unit discount by dividing by the child quantity, so
        // 7.5 over qty 2 becomes 3.75; a zero quantity yields 0 instead of a division error.
        subPriceDiscount =
            BigDecimal.ZERO.compareTo(subItemQty) == 0 ? BigDecimal.ZERO
                : subPriceDiscount.divide(subItemQty, 10, RoundingMode.HALF_UP);
        setValue("pricediscount", subPriceDiscount, index, true);
        setValue("oldpricediscount", subPriceDiscount, index);
        count++;
      }
    }
  }

  /**
   * 获取套件子项折扣
   *
   * @param entryColl 主表分录数据
   * @param priceDiscount 整套折扣
   * @param combineParentId 套件父行id
   * @param index 当前行
   */
  private BigDecimal getSubItemPriceDiscount(DynamicObjectCollection entryColl,
      BigDecimal priceDiscount, long combineParentId, int index) {
    // The denominator sums tax price times child quantity over every child of the kit; when it is
    // 0, the share is 0.
    BigDecimal sumTaxPrice =
        entryColl.stream()
            .filter(obj -> combineParentId == obj.getLong("combineparentid")).map(
            obj -> obj.getBigDecimal("taxprice")
                .multiply(obj.getBigDecimal("subitemqty")))
            .reduce(BigDecimal.ZERO, BigDecimal::add);
    BigDecimal subItemQty = BigDecimalUtil.toBigDecimal(getValue("subitemqty", index));
    BigDecimal subTaxPrice =
        BigDecimalUtil.toBigDecimal(getValue("taxprice", index)).multiply(subItemQty);
    return BigDecimal.ZERO.compareTo(sumTaxPrice) == 0 ? BigDecimal.ZERO
        : subTaxPrice.multiply(priceDiscount).divide(sumTaxPrice, 10,
            RoundingMode.HALF_UP);
  }

  /**
   * 根据取价、政策 设置单行折扣
   * 
   * @param result 结果
   * @param rowIndex 当前行
   */
  private void setPriceDiscountByPolicy(PriceFetchResult result, int rowIndex) {
    // For rate discounts the stored discount is a percentage of the base price; other discount
    // types use the service value unchanged.
    BigDecimal discountAmount = result.getDiscount();
    if (DiscountTypeEnum.DISRATE.getValue().equals(result.getDiscountType())) {
      // The base is the item price when no policy price was found, otherwise the policy price; for
      // example a base of 200 at rate 15 gives 200 × 0.15 = 30.
      if (result.getPolicyPrice().compareTo(BigDecimal.ZERO) == 0) {
        discountAmount = result.getItemPrice()
            .multiply(result.getDiscount()
                .divide(BigDecimalConstants.ONEHUNDRED, result.getDiscount().scale() + 2,
                    RoundingMode.HALF_UP))
            .setScale(10, RoundingMode.HALF_UP);
      } else {
        discountAmount = result.getPolicyPrice()
            .multiply(result.getDiscount()
                .divide(BigDecimalConstants.ONEHUNDRED, result.getDiscount().scale() + 2,
                    RoundingMode.HALF_UP))
            .setScale(10, RoundingMode.HALF_UP);
      }
    }

    boolean isPresent = this.getBooleanValue("ispresent", rowIndex);
    // Gift rows always get a zero discount.
    discountAmount = isPresent ? BigDecimal.ZERO : discountAmount;
    this.setValue("pricediscount", discountAmount, rowIndex);
    this.setValue("oldpricediscount", discountAmount, rowIndex);
  }

  /**
   * 设置含税价、标准价
   * 
   * @param result 结果
   * @param rowIndex 行号
   * @param entryCount 总行数
   */
  private void setTaxPriceByPolicy(PriceFetchResult result, int rowIndex, int entryCount) {

    // A zero policy price falls back to the item price.
    BigDecimal policyPrice = result.getPolicyPrice().compareTo(BigDecimal.ZERO) == 0
        ? result.getItemPrice()
        : result.getPolicyPrice();

    boolean isPresent = this.getBooleanValue("ispresent", rowIndex);
    // 赠品含税价、最低价为0
    this.setValue("taxprice", isPresent ? BigDecimal.ZERO : policyPrice, rowIndex, true);
    this.setValue("lowestprice", isPresent ? BigDecimal.ZERO : result.getLowestPrice(), rowIndex);
    // The standard price keeps the real price even for gifts, whose tax price and lowest price are
    // forced to 0.
    this.setValue("standardprice", policyPrice, rowIndex);
    BigDecimal qty = BigDecimalUtil.toBigDecimal(this.getValue("approveqty", rowIndex));
    // Example: qty 3 × price 12.345 = 37.035, rounded to 37.04 at precision 2.
    BigDecimal standardAmount = qty.multiply(policyPrice).setScale(this.getAmountPrecision(), RoundingMode.HALF_UP);
    this.setValue("standardamount", standardAmount, rowIndex);

    DynamicObject entryInfo = this.getRowInfo(rowIndex);
    // Child prices are skipped when the row cannot be read or no row count was given.
    if (entryInfo == null || entryCount <= 0) {
      return;
    }
    // 设置套件子项含税价和标准价
    this.setSubItemTaxPrice(result, rowIndex,entryCount);
  }

  /**
   * Gives kit child rows their own prices from the parent's price result and copies the parent's
   * operation mode, sale attribute and stock type onto them.
   */
  private void setSubItemTaxPrice(PriceFetchResult result, int rowIndex, int entryCount) {
    // 设置子件含税价和标准价
    int index = 1;
    // 获取触发取价行是否为套件行
    long entryId = getCombineParentId(rowIndex);

    // 设置子件含税价和标准价
    int count = entryCount - rowIndex;
    for (int i = 1; i < count; i++) {
      // 行数从0开始
      index = rowIndex + i;
      DynamicObject entryDynObj = this.getRowInfo(index);
      // 获取当前行是否对应触发取价行的子件
      if (entryDynObj == null || entryId <= 0
          || entryId != entryDynObj.getLong("combineparentid")) {
        continue;
      }
      BigDecimal taxPrice = getSubItemTaxPrice(result, index);
      // The gift flag is read from the parent row, so a gift kit gives all its children a zero tax
      // price.
      boolean isPresent = this.getBooleanValue("ispresent", rowIndex);
      this.setValue("taxprice", isPresent ? BigDecimal.ZERO : taxPrice, index, true);
      this.setValue("standardprice", taxPrice, index);
      BigDecimal qty = BigDecimalUtil.toBigDecimal(this.getValue("approveqty", index));
      BigDecimal standardAmount = qty.multiply(taxPrice).setScale(this.getAmountPrecision(), RoundingMode.HALF_UP);
      this.setValue("standardamount", standardAmount, index);
      this.setValue("operationmodeid", this.getValue("operationmodeid", rowIndex), index);
      this.setValue("saleattrid", this.getValue("saleattrid", rowIndex), index);
      this.setValue("stocktype", this.getValue("stocktype", rowIndex), index);
    }
  }

  /**
   * Policy child prices are used when present, otherwise sale child prices; if several entries
   * match the item the last one wins, and no match gives 0.
   */
  private BigDecimal getSubItemTaxPrice(PriceFetchResult result, int index) {
    // 根据子件对应价格，给子件行赋值
    BigDecimal taxPrice = BigDecimal.ZERO;
    DynamicObject entryDynObj = this.getRowInfo(index);
    long subItemId = DynamicObjectUtils.getPkValue(entryDynObj, "itemid");
    if (!CommonUtils.isNull(result.getPolicySubItem())) {
      for (PolicySubItem policySubItem : result.getPolicySubItem()) {
        if (policySubItem.getItemId() == subItemId) {
          taxPrice = policySubItem.getSalePrice();
        }
      }
    } else {
      for (SaleSubItem saleSubItem : result.getSaleSubItem()) {
        if (saleSubItem.getItemId() == subItemId) {
          taxPrice = saleSubItem.getSalePrice();
        }
      }
    }
    return taxPrice;
  }

  /**
   * On a change bill (ocbsoc_xsaleorder) a positive billentrysrcid replaces the row's own id, so
   * children are matched against the source entry's id.
   */
  private long getCombineParentId(int rowIndex) {
    DynamicObject itemEntryDynObj = this.getRowInfo(rowIndex);
    long entryId = DynamicObjectUtils.getPkValue(itemEntryDynObj);
    DynamicObject billDynObj = (DynamicObject) itemEntryDynObj.getParent();
    boolean isChangeBill = "ocbsoc_xsaleorder".equals(billDynObj.getDataEntityType().getName());
    if (isChangeBill) {
      long entrySrcId = DynamicObjectUtils.getPkValue(itemEntryDynObj, "billentrysrcid");
      if (entrySrcId > 0) {
        entryId = entrySrcId;
      }
    }
    return entryId;
  }
  
  /**
   * A row is a kit when its item type id equals the combined-goods type value parsed as a long.
   */
  private boolean isCombEntry(DynamicObject itemDynObj) {
    long itemTypeId = DynamicObjectUtils.getPkValue(itemDynObj, "itemtypeid");
    return Long.parseLong(
        GoodsTypeEnum.COMBINEGOODS.getValue()) == itemTypeId;
  }
  
  /**
   * A negative row index reads a header field; any value that is not a DynamicObject, including
   * null, gives null.
   */
  private DynamicObject getF7Value(String f7Name, int rowIndex) {
    Object value = rowIndex >= 0 ? this.getValue(f7Name, rowIndex) : this.getValue(f7Name);
    return value instanceof DynamicObject ? (DynamicObject) value : null;
  }
  
  private DynamicObject getF7Value(String f7Name) {
    return getF7Value(f7Name, -1);
  }
  
  /**
   * Any value that is not a Boolean, including null, counts as false.
   */
  private boolean getBooleanValue(String key, int rowIndex) {
    Object value = rowIndex >= 0 ? this.getValue(key, rowIndex) : this.getValue(key);
    return value instanceof Boolean ? (boolean) value : Boolean.FALSE;
  }
}
