/*
 * Carries the inputs for one price lookup: the owner, organisation, customer, currency and date
 * context, plus the item, unit, attributes and quantity of one row. getParamUniKey builds a string
 * from the row-level fields so that results of a batch lookup can be matched back to their
 * parameters.
 */
package kd.occ.ocbase.common.constants;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;

/**
 * 取价参数
 */
public class PriceFetchParam {

	private long ownerId;
	private long saleorgId;
	private long customerId;
	private long policyPriceId;
	private long currencyId;
	private Date orderDate;
	/**
	 * Quantity is the only object-valued number here and may be null, while the id fields default
	 * to 0 when unset.
	 */
	private BigDecimal qty;
	private long itemId;
	private long unitId;
	private long itemSaleAttr;
	private long itemAssistattrId;
	private long materialAssistattrId;
	private long storeTypeId;
	private long businessType;
	private long priceTypeId;
	private ChannelSupplyRelation channelSupplyRelation;
	/**
	 * Open map for extra inputs, which stays null unless it is set.
	 */
	private Map<String, Object> extParam;
	private boolean combItem;
	/**
	 * Part of the unique key, so identical rows in different groups keep separate keys.
	 */
	private int groupNo;

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getSaleorgId() {
		return saleorgId;
	}

	public void setSaleorgId(long saleorgId) {
		this.saleorgId = saleorgId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getPolicyPriceId() {
		return policyPriceId;
	}

	public void setPolicyPriceId(long policyPriceId) {
		this.policyPriceId = policyPriceId;
	}

	public long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(long currencyId) {
		this.currencyId = currencyId;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public long getItemSaleAttr() {
		return itemSaleAttr;
	}

	public void setItemSaleAttr(long itemSaleAttr) {
		this.itemSaleAttr = itemSaleAttr;
	}

	public long getItemAssistattrId() {
		return itemAssistattrId;
	}

	public void setItemAssistattrId(long itemAssistattrId) {
		this.itemAssistattrId = itemAssistattrId;
	}

	public long getMaterialAssistattrId() {
		return materialAssistattrId;
	}

	public void setMaterialAssistattrId(long materialAssistattrId) {
		this.materialAssistattrId = materialAssistattrId;
	}

	public long getStoreTypeId() {
		return storeTypeId;
	}

	public void setStoreTypeId(long storeTypeId) {
		this.storeTypeId = storeTypeId;
	}

	public long getBusinessType() {
		return businessType;
	}

	public void setBusinessType(long businessType) {
		this.businessType = businessType;
	}

	public long getPriceTypeId() {
		return priceTypeId;
	}

	public void setPriceTypeId(long priceTypeId) {
		this.priceTypeId = priceTypeId;
	}

	public ChannelSupplyRelation getChannelSupplyRelation() {
		return channelSupplyRelation;
	}

	public void setChannelSupplyRelation(ChannelSupplyRelation channelSupplyRelation) {
		this.channelSupplyRelation = channelSupplyRelation;
	}

	public Map<String, Object> getExtParam() {
		return extParam;
	}

	public void setExtParam(Map<String, Object> extParam) {
		this.extParam = extParam;
	}

	public boolean isCombItem() {
		return combItem;
	}

	public void setCombItem(boolean combItem) {
		this.combItem = combItem;
	}

	public int getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(int groupNo) {
		this.groupNo = groupNo;
	}

	/**
	 * 参数唯一标识，批量取价结果按此标识对应
	 */
	public String getParamUniKey() {
		// The key uses only groupNo, item, unit, material attribute, sale attribute, store type,
		// business type and quantity, so parameters that differ only in owner, customer, currency,
		// date, price type or any other field share a key. Quantity is normalised: groupNo 1, item
		// 100, unit 5, quantity 2.50 and zero for the other parts give 1_100_5_0_0_0_0_2.5. A null
		// quantity leaves the key ending in an underscore.
		return String.join("_", String.valueOf(groupNo), String.valueOf(itemId), String.valueOf(unitId),
				String.valueOf(materialAssistattrId), String.valueOf(itemSaleAttr), String.valueOf(storeTypeId),
				String.valueOf(businessType), qty == null ? "" : qty.stripTrailingZeros().toPlainString());
	}

}
