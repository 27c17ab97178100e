/*
 * Holds one row of a promotion calculation result as a plain mutable bean with no logic. Each
 * field is reached through its own getter and setter. The long and int fields read 0 until set, so
 * an unset id cannot be told apart from an id of 0. Every BigDecimal field starts null, not zero,
 * so code that sums or compares amounts must handle a row where a value was never set. Values are
 * stored exactly as given, with no rounding, scale change or range check.
 */
package kd.occ.ocbase.common.entity;

import java.math.BigDecimal;

/**
 * 促销计算结果明细
 */
public class PromotionDetailParams {

	/**
	 * Row identity; 0 until set.
	 */
	private long id;
	private long groupId;
	/**
	 * Free text, stored as given; no set of allowed row types is checked here.
	 */
	private String rowType;
	private long itemId;
	private long materialId;
	private long unitId;
	private long auxptyId;
	/**
	 * Free text, stored as given, like rowType.
	 */
	private String proCondition;
	/**
	 * Null until set; wholeAchieveScalar below is a separate value and is not derived from this
	 * one.
	 */
	private BigDecimal achieveScalar;
	private BigDecimal wholeAchieveScalar;
	/**
	 * Like every BigDecimal field here, this keeps the scale the caller passed in, for example
	 * 1.50 stays 1.50 and is not trimmed to 1.5.
	 */
	private BigDecimal priceDiscountAmount;
	private BigDecimal promotionPrice;
	private BigDecimal totalAmount;
	private BigDecimal discount;
	private BigDecimal wholeDiscountRate;
	private BigDecimal deductAmount;
	/**
	 * A quantity held as BigDecimal, so fractional gift quantities are not truncated here.
	 */
	private BigDecimal giftQty;
	private BigDecimal totalGexPrice;
	/**
	 * Separate from id above; the two ids are set independently and nothing links them.
	 */
	private long detailId;
	/**
	 * Stored as a long and, like the other numeric ids, 0 until set.
	 */
	private long pgGroupNo;
	/**
	 * Set and read as given; this class does not relate it to typeInGroupId.
	 */
	private long typeBetGroupId;
	private long typeInGroupId;
	private BigDecimal gexPrice;
	/**
	 * int sequence, 0 until set; nothing here keeps it unique or ordered across rows.
	 */
	private int resultSeq;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getRowType() {
		return rowType;
	}

	public void setRowType(String rowType) {
		this.rowType = rowType;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getMaterialId() {
		return materialId;
	}

	public void setMaterialId(long materialId) {
		this.materialId = materialId;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public long getAuxptyId() {
		return auxptyId;
	}

	public void setAuxptyId(long auxptyId) {
		this.auxptyId = auxptyId;
	}

	public String getProCondition() {
		return proCondition;
	}

	public void setProCondition(String proCondition) {
		this.proCondition = proCondition;
	}

	public BigDecimal getAchieveScalar() {
		return achieveScalar;
	}

	public void setAchieveScalar(BigDecimal achieveScalar) {
		this.achieveScalar = achieveScalar;
	}

	public BigDecimal getWholeAchieveScalar() {
		return wholeAchieveScalar;
	}

	public void setWholeAchieveScalar(BigDecimal wholeAchieveScalar) {
		this.wholeAchieveScalar = wholeAchieveScalar;
	}

	public BigDecimal getPriceDiscountAmount() {
		return priceDiscountAmount;
	}

	public void setPriceDiscountAmount(BigDecimal priceDiscountAmount) {
		this.priceDiscountAmount = priceDiscountAmount;
	}

	public BigDecimal getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(BigDecimal promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getWholeDiscountRate() {
		return wholeDiscountRate;
	}

	public void setWholeDiscountRate(BigDecimal wholeDiscountRate) {
		this.wholeDiscountRate = wholeDiscountRate;
	}

	public BigDecimal getDeductAmount() {
		return deductAmount;
	}

	public void setDeductAmount(BigDecimal deductAmount) {
		this.deductAmount = deductAmount;
	}

	public BigDecimal getGiftQty() {
		return giftQty;
	}

	public void setGiftQty(BigDecimal giftQty) {
		this.giftQty = giftQty;
	}

	public BigDecimal getTotalGexPrice() {
		return totalGexPrice;
	}

	public void setTotalGexPrice(BigDecimal totalGexPrice) {
		this.totalGexPrice = totalGexPrice;
	}

	public long getDetailId() {
		return detailId;
	}

	public void setDetailId(long detailId) {
		this.detailId = detailId;
	}

	public long getPgGroupNo() {
		return pgGroupNo;
	}

	public void setPgGroupNo(long pgGroupNo) {
		this.pgGroupNo = pgGroupNo;
	}

	public long getTypeBetGroupId() {
		return typeBetGroupId;
	}

	public void setTypeBetGroupId(long typeBetGroupId) {
		this.typeBetGroupId = typeBetGroupId;
	}

	public long getTypeInGroupId() {
		return typeInGroupId;
	}

	public void setTypeInGroupId(long typeInGroupId) {
		this.typeInGroupId = typeInGroupId;
	}

	public BigDecimal getGexPrice() {
		return gexPrice;
	}

	public void setGexPrice(BigDecimal gexPrice) {
		this.gexPrice = gexPrice;
	}

	public int getResultSeq() {
		return resultSeq;
	}

	public void setResultSeq(int resultSeq) {
		this.resultSeq = resultSeq;
	}
}
