/*
 * Holds one payment record as a mutable bean. Scalar ids and amounts sit beside platform
 * DynamicObject references for pay way, pay way type, branch, sale org and currency. Every object
 * field, DynamicObject or Date, is stored by reference, so edits made through a getter change this
 * record. Status and error text are plain strings and are not checked against TradeStatus or any
 * other list.
 */
package kd.occ.ocbase.common.pay.payment.vo;

import java.math.BigDecimal;
import java.util.Date;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 支付记录
 */
public class PaymentRecord {

	/**
	 * Boxed Long, so it can be null, unlike sourcebillId and payFlowId, which default to 0.
	 */
	private Long billId;
	private String billNo;
	private long sourcebillId;
	private long payFlowId;
	private String orderNo;
	private String bankExchangeNo;
	/**
	 * A platform data object kept whole, not reduced to an id; the same holds for the other
	 * DynamicObject fields.
	 */
	private DynamicObject payWay;
	private DynamicObject payWayType;
	private DynamicObject branch;
	private DynamicObject saleorg;
	/**
	 * Null until set; no scale or sign is enforced here.
	 */
	private BigDecimal amount;
	private String cardNo;
	private DynamicObject payCurrency;
	private Date paytime;
	/**
	 * Free text; nothing here checks it against TradeStatus.SUCCESS or TradeStatus.FAILED.
	 */
	private String payStatus;
	/**
	 * 0 when no account id was set.
	 */
	private long creditAccountId;
	private String errorMsg;

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public long getSourcebillId() {
		return sourcebillId;
	}

	public void setSourcebillId(long sourcebillId) {
		this.sourcebillId = sourcebillId;
	}

	public long getPayFlowId() {
		return payFlowId;
	}

	public void setPayFlowId(long payFlowId) {
		this.payFlowId = payFlowId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getBankExchangeNo() {
		return bankExchangeNo;
	}

	public void setBankExchangeNo(String bankExchangeNo) {
		this.bankExchangeNo = bankExchangeNo;
	}

	public DynamicObject getPayWay() {
		return payWay;
	}

	public void setPayWay(DynamicObject payWay) {
		this.payWay = payWay;
	}

	public DynamicObject getPayWayType() {
		return payWayType;
	}

	public void setPayWayType(DynamicObject payWayType) {
		this.payWayType = payWayType;
	}

	public DynamicObject getBranch() {
		return branch;
	}

	public void setBranch(DynamicObject branch) {
		this.branch = branch;
	}

	public DynamicObject getSaleorg() {
		return saleorg;
	}

	public void setSaleorg(DynamicObject saleorg) {
		this.saleorg = saleorg;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public DynamicObject getPayCurrency() {
		return payCurrency;
	}

	public void setPayCurrency(DynamicObject payCurrency) {
		this.payCurrency = payCurrency;
	}

	public Date getPaytime() {
		return paytime;
	}

	public void setPaytime(Date paytime) {
		this.paytime = paytime;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public long getCreditAccountId() {
		return creditAccountId;
	}

	public void setCreditAccountId(long creditAccountId) {
		this.creditAccountId = creditAccountId;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
