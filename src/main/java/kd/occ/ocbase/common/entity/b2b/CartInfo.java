/*
 * Carries one cart line: an operation string, the sale org and channel ids, the item, aux property
 * and unit ids, and a quantity. All of these are set through plain setters.
 */
package kd.occ.ocbase.common.entity.b2b;

import java.math.BigDecimal;

/**
 * 购物车信息
 */
public class CartInfo {

	/**
	 * Free text stored as given; this class defines no list of operations.
	 */
	private String op;
	private long saleOrgId;
	private long saleChannelId;
	private long orderChannelId;
	private long itemId;
	private long auxptyId;
	private long unitId;
	/**
	 * Null until set, while the long ids above default to 0.
	 */
	private BigDecimal qty;

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public long getSaleOrgId() {
		return saleOrgId;
	}

	public void setSaleOrgId(long saleOrgId) {
		this.saleOrgId = saleOrgId;
	}

	public long getSaleChannelId() {
		return saleChannelId;
	}

	public void setSaleChannelId(long saleChannelId) {
		this.saleChannelId = saleChannelId;
	}

	public long getOrderChannelId() {
		return orderChannelId;
	}

	public void setOrderChannelId(long orderChannelId) {
		this.orderChannelId = orderChannelId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getAuxptyId() {
		return auxptyId;
	}

	public void setAuxptyId(long auxptyId) {
		this.auxptyId = auxptyId;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}
}
