/*
 * Holds the two ids that WechatPayUtil.orderQuery sends. Either id can stay null, and a null id is
 * then left out of the request.
 */
package kd.occ.ocbase.common.pay.wechat.vo;

import java.util.Date;
import java.util.Map;

/**
 * 微信支付请求参数
 */
public class OrderQueryRequestParam extends BaseRequestParam {

	private String outTradeNo;
	private String transactionId;

	public OrderQueryRequestParam(Map<String, String> config, String billNo, long operatorId, Date operaTime) {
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
}
