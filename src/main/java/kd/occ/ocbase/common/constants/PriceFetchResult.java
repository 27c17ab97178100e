/*
 * Holds the outcome of one price lookup: the business type, sale attribute, store type and price
 * type it applies to, the item, policy and lowest prices, a discount with its type, and sub-item
 * price lists for policy and sale prices. The three prices and the discount start at zero, while
 * the discount type and both lists stay null until they are set.
 */
package kd.occ.ocbase.common.constants;

import java.math.BigDecimal;
import java.util.List;

/**
 * 取价结果
 */
public class PriceFetchResult {

	private long businessType;
	private long itemSaleAttr;
	private long storeTypeId;
	private long priceTypeId;
	private BigDecimal itemPrice = BigDecimal.ZERO;
	private BigDecimal policyPrice = BigDecimal.ZERO;
	private BigDecimal lowestPrice = BigDecimal.ZERO;
	private BigDecimal discount = BigDecimal.ZERO;
	private String discountType;
	private List<PolicySubItem> policySubItem;
	private List<SaleSubItem> saleSubItem;

	public long getBusinessType() {
		return businessType;
	}

	public void setBusinessType(long businessType) {
		this.businessType = businessType;
	}

	public long getItemSaleAttr() {
		return itemSaleAttr;
	}

	public void setItemSaleAttr(long itemSaleAttr) {
		this.itemSaleAttr = itemSaleAttr;
	}

	public long getStoreTypeId() {
		return storeTypeId;
	}

	public void setStoreTypeId(long storeTypeId) {
		this.storeTypeId = storeTypeId;
	}

	public long getPriceTypeId() {
		return priceTypeId;
	}

	public void setPriceTypeId(long priceTypeId) {
		this.priceTypeId = priceTypeId;
	}

	public BigDecimal getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(BigDecimal itemPrice) {
		this.itemPrice = itemPrice;
	}

	public BigDecimal getPolicyPrice() {
		return policyPrice;
	}

	public void setPolicyPrice(BigDecimal policyPrice) {
		this.policyPrice = policyPrice;
	}

	public BigDecimal getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(BigDecimal lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public List<PolicySubItem> getPolicySubItem() {
		return policySubItem;
	}

	public void setPolicySubItem(List<PolicySubItem> policySubItem) {
		this.policySubItem = policySubItem;
	}

	public List<SaleSubItem> getSaleSubItem() {
		return saleSubItem;
	}

	public void setSaleSubItem(List<SaleSubItem> saleSubItem) {
		this.saleSubItem = saleSubItem;
	}
}
