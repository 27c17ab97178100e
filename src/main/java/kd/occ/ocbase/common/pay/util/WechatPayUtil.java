/*
 * Each public call copies the non-empty fields of its parameter object into a string map. It then
 * hands that map, an endpoint path and a certificate flag to request, which does all network work.
 * request builds an SDK client from the parameter's config map, signs the map, posts it to
 * gateway_url plus the path, and turns the checked reply into a JSONObject. Only refund and
 * reverse pass true for the certificate flag. The same timeout constants feed both MapConfig and
 * each individual request call.
 */
package kd.occ.ocbase.common.pay.util;

import com.alibaba.fastjson.JSONObject;
import com.github.wxpay.sdk.WXPay;
import com.github.wxpay.sdk.WXPayConfig;
import com.github.wxpay.sdk.WXPayUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.occ.ocbase.common.pay.wechat.vo.BaseRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.MicroPayRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.OrderQueryRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.RefundRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.ReverseRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.UnifiedOrderRequestParam;

/**
 * 微信支付网关调用：请求参数转为网关的签名字段（appid、mch_id、key取自配置，金额单位为分），
 * 应答转为JSONObject，调用失败时返回null。
 * 配置项：appid、mch_id、key、gateway_url（网关地址）、cert_path（商户PKCS12证书，撤销和退款使用）。
 */
public class WechatPayUtil {

	private static final Log logger = LogFactory.getLog(WechatPayUtil.class);
	/**
	 * In milliseconds: 6000 to connect and 8000 to read, given to MapConfig and to every request
	 * call.
	 */
	private static final int CONNECT_TIMEOUT_MS = 6000;
	private static final int READ_TIMEOUT_MS = 8000;

	/**
	 * Delegates to the SDK, so each call gives a fresh random nonce string.
	 */
	public static String generateNonceStr() {
		return WXPayUtil.generateNonceStr();
	}

	public static JSONObject microPay(MicroPayRequestParam param) {
		Map<String, String> data = new HashMap<String, String>();
		put(data, "body", param.getBody());
		put(data, "out_trade_no", param.getOutTradeNo());
		// String.valueOf on an int is never empty, so total_fee is always sent; an unset fee goes
		// out as "0".
		put(data, "total_fee", String.valueOf(param.getTotalFee()));
		put(data, "spbill_create_ip", param.getSpbillCreateIp());
		put(data, "auth_code", param.getAuthCode());
		put(data, "device_info", param.getDeviceInfo());
		return request(param, "/pay/micropay", data, false);
	}

	public static JSONObject unifiedOrder(UnifiedOrderRequestParam param) {
		Map<String, String> data = new HashMap<String, String>();
		put(data, "body", param.getBody());
		put(data, "out_trade_no", param.getOutTradeNo());
		put(data, "total_fee", String.valueOf(param.getTotalFee()));
		put(data, "spbill_create_ip", param.getSpbillCreateIp());
		put(data, "device_info", param.getDeviceInfo());
		put(data, "notify_url", param.getNotifyUrl());
		put(data, "trade_type", param.getTradeType());
		put(data, "openid", param.getOpenId());
		put(data, "attach", param.getAttach());
		return request(param, "/pay/unifiedorder", data, false);
	}

	public static JSONObject orderQuery(OrderQueryRequestParam param) {
		Map<String, String> data = new HashMap<String, String>();
		put(data, "transaction_id", param.getTransactionId());
		put(data, "out_trade_no", param.getOutTradeNo());
		// If both ids are empty, the map holds neither, and the query is sent without either id.
		return request(param, "/pay/orderquery", data, false);
	}

	public static JSONObject refund(RefundRequestParam param) {
		Map<String, String> data = new HashMap<String, String>();
		put(data, "transaction_id", param.getTransactionId());
		put(data, "out_trade_no", param.getOutTradeNo());
		put(data, "out_refund_no", param.getOutRefundNo());
		put(data, "total_fee", String.valueOf(param.getTotalFee()));
		put(data, "refund_fee", String.valueOf(param.getRefundFee()));
		// true selects requestWithCert, so this call reads the certificate named by cert_path.
		return request(param, "/secapi/pay/refund", data, true);
	}

	public static JSONObject reverse(ReverseRequestParam param) {
		Map<String, String> data = new HashMap<String, String>();
		put(data, "transaction_id", param.getTransactionId());
		put(data, "out_trade_no", param.getOutTradeNo());
		return request(param, "/secapi/pay/reverse", data, true);
	}

	/**
	 * Leaves out null and empty values rather than sending blanks; for example, an openId of ""
	 * adds no openid key.
	 */
	private static void put(Map<String, String> data, String field, String value) {
		if (StringUtils.isNotEmpty(value)) {
			data.put(field, value);
		}
	}

	/**
	 * 签名后POST到配置的网关地址，校验应答签名；withCert时用商户证书建立TLS客户端上下文
	 */
	private static JSONObject request(BaseRequestParam param, String path, Map<String, String> data, boolean withCert) {
		Map<String, String> config = param.getConfig();
		try {
			// A new SDK client is built on each call from the parameter's own config, so calls
			// with different configs do not share state.
			WXPay wxPay = new WXPay(new MapConfig(config));
			String url = config.get("gateway_url") + path;
			// The returned map, not data, is what gets posted, because signing adds fields that
			// must travel with the request.
			Map<String, String> signed = wxPay.fillRequestData(data);
			String reply = withCert ? wxPay.requestWithCert(url, signed, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS)
					: wxPay.requestWithoutCert(url, signed, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
			// The reply map is copied into a HashMap with Object values because JSONObject takes a
			// Map of String to Object.
			return new JSONObject(new HashMap<String, Object>(wxPay.processResponseXml(reply)));
		} catch (Exception e) {
			logger.error("微信支付调用失败:" + path + " billNo:" + param.getBillNo(), e);
			return null;
		}
	}

	/**
	 * Adapts the plain config map to the SDK's config interface; a missing key makes the matching
	 * getter return null.
	 */
	private static class MapConfig implements WXPayConfig {
		private final Map<String, String> config;

		MapConfig(Map<String, String> config) {
			this.config = config;
		}

		public String getAppID() {
			return config.get("appid");
		}

		public String getMchID() {
			return config.get("mch_id");
		}

		public String getKey() {
			return config.get("key");
		}

		/** 未配置证书时为null，否则为证书文件的内容（SDK用后关闭该流） */
		public InputStream getCertStream() {
			String certPath = config.get("cert_path");
			try {
				// Reads the whole file into memory, giving a new stream on each call.
				return StringUtils.isEmpty(certPath) ? null : new ByteArrayInputStream(Files.readAllBytes(Paths.get(certPath)));
			} catch (IOException e) {
				// Wrapped because this interface method declares no checked exceptions here.
				throw new UncheckedIOException(e);
			}
		}

		public int getHttpConnectTimeoutMs() {
			return CONNECT_TIMEOUT_MS;
		}

		public int getHttpReadTimeoutMs() {
			return READ_TIMEOUT_MS;
		}
	}
}
