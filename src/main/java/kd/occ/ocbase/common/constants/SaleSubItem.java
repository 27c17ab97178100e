/*
 * Carries one sub item's sale price by item id; salePrice starts as BigDecimal.ZERO, so an item
 * never priced reads as zero rather than null.
 */
package kd.occ.ocbase.common.constants;

import java.math.BigDecimal;

/**
 * 销售价格的套件子件价格
 */
public class SaleSubItem {

	private long itemId;
	private BigDecimal salePrice = BigDecimal.ZERO;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}
}
