/*
 * Values that WechatPayUtil.unifiedOrder maps to body, out_trade_no, total_fee, spbill_create_ip,
 * device_info, notify_url, trade_type, openid and attach. Each string that is null or empty is
 * left out of the request. totalFee is always sent.
 */
package kd.occ.ocbase.common.pay.wechat.vo;

import java.util.Date;
import java.util.Map;

/**
 * 微信支付请求参数
 */
public class UnifiedOrderRequestParam extends BaseRequestParam {

	private String body;
	private String deviceInfo;
	private String outTradeNo;
	private String spbillCreateIp;
	/**
	 * int with no range check; an unset value is sent as "0".
	 */
	private int totalFee;
	/**
	 * Free text passed through unchanged; no list of trade types is checked here.
	 */
	private String tradeType;
	private String notifyUrl;
	/**
	 * Sent as openid only when non-empty.
	 */
	private String openId;
	/**
	 * Passed through as attach when non-empty; it is not parsed here.
	 */
	private String attach;

	public UnifiedOrderRequestParam(Map<String, String> config, String billNo, long operatorId, Date operaTime) {
		super(config, billNo, operatorId, operaTime);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getSpbillCreateIp() {
		return spbillCreateIp;
	}

	public void setSpbillCreateIp(String spbillCreateIp) {
		this.spbillCreateIp = spbillCreateIp;
	}

	public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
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
