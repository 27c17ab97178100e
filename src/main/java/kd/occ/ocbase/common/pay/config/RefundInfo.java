/*
 * Carries a refund's bill number, operator id and operation time. The Date is held by reference,
 * as in CheckOutCounterInfo, so later changes by the caller show through here.
 */
package kd.occ.ocbase.common.pay.config;

import java.util.Date;

/**
 * 退款信息
 */
public class RefundInfo {

	private String billNo;
	private long operatorId;
	private Date operaTime;

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public long getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(long operatorId) {
		this.operatorId = operatorId;
	}

	public Date getOperaTime() {
		return operaTime;
	}

	public void setOperaTime(Date operaTime) {
		this.operaTime = operaTime;
	}
}
