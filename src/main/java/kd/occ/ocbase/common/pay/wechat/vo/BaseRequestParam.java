/*
 * Holds the common part of every WeChat pay request. The config map supplies what WechatPayUtil
 * reads, and billNo appears in its failure log. All four values are fixed by the constructor, with
 * no setters, but the map is held by reference.
 */
package kd.occ.ocbase.common.pay.wechat.vo;

import java.util.Date;
import java.util.Map;

/**
 * 微信支付请求公共参数：商户配置（appid、mch_id、key等）与操作信息
 */
public class BaseRequestParam {

	private Map<String, String> config;
	private String billNo;
	private long operatorId;
	private Date operaTime;

	public BaseRequestParam(Map<String, String> config, String billNo, long operatorId, Date operaTime) {
		this.config = config;
		this.billNo = billNo;
		this.operatorId = operatorId;
		this.operaTime = operaTime;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public String getBillNo() {
		return billNo;
	}

	public long getOperatorId() {
		return operatorId;
	}

	public Date getOperaTime() {
		return operaTime;
	}
}
