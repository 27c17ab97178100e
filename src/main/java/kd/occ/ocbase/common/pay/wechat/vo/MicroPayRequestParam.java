/*
 * Fields sent by WechatPayUtil.microPay as body, out_trade_no, total_fee, spbill_create_ip,
 * auth_code and device_info. Each string left null or empty is simply omitted from the request.
 * totalFee is always sent, even when unset.
 */
package kd.occ.ocbase.common.pay.wechat.vo;

import java.util.Date;
import java.util.Map;

/**
 * 微信支付请求参数
 */
public class MicroPayRequestParam extends BaseRequestParam {

	private String authCode;
	private String body;
	private String deviceInfo;
	private String outTradeNo;
	private String spbillCreateIp;
	/**
	 * int with no range check; an unset value stays 0 and is still sent.
	 */
	private int totalFee;

	public MicroPayRequestParam(Map<String, String> config, String billNo, long operatorId, Date operaTime) {
		super(config, billNo, operatorId, operaTime);
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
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
}
