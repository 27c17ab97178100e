/*
 * Carries the inputs for one checkout payment: bill number, store, body text, operator and time,
 * client IP, notify URL, open id and attach text. The fields body, spbillCreateIp, notifyUrl,
 * openId and attach share names with setters on UnifiedOrderRequestParam. No conversion between
 * the two classes is defined here.
 */
package kd.occ.ocbase.common.pay.config;

import java.util.Date;

/**
 * 收银台支付信息
 */
public class CheckOutCounterInfo {

	private String billNo;
	private long storeId;
	private String body;
	private long operatorId;
	/**
	 * Date is mutable and is held by reference, so a caller changing the passed Date also changes
	 * this value.
	 */
	private Date operaTime;
	private String spbillCreateIp;
	private String notifyUrl;
	private String openId;
	private String attach;

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public long getStoreId() {
		return storeId;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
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

	public String getSpbillCreateIp() {
		return spbillCreateIp;
	}

	public void setSpbillCreateIp(String spbillCreateIp) {
		this.spbillCreateIp = spbillCreateIp;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}
}
