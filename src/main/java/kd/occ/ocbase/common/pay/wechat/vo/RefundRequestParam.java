/*
 * Values sent by WechatPayUtil.refund, which posts through the certificate path. Empty strings are
 * dropped from the request. totalFee and refundFee are ints, so both are always sent, as "0" when
 * unset.
 */
package kd.occ.ocbase.common.pay.wechat.vo;

import java.util.Date;
import java.util.Map;

/**
 * 微信支付请求参数
 */
public class RefundRequestParam extends BaseRequestParam {

	private String outTradeNo;
	private String transactionId;
	private String outRefundNo;
	private int totalFee;
	/**
	 * No check here ties this to totalFee; both are sent as given.
	 */
	private int refundFee;

	public RefundRequestParam(Map<String, String> config, String billNo, long operatorId, Date operaTime) {
		super(config, billNo, operatorId, operaTime);
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getOutRefundNo() {
		return outRefundNo;
	}

	public void setOutRefundNo(String outRefundNo) {
		this.outRefundNo = outRefundNo;
	}

	public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public int getRefundFee() {
		return refundFee;
	}

	public void setRefundFee(int refundFee) {
		this.refundFee = refundFee;
	}
}
