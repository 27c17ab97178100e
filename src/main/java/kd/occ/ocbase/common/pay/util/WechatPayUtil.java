package kd.occ.ocbase.common.pay.util;

import com.alibaba.fastjson.JSONObject;
import com.github.wxpay.sdk.WXPayUtil;

import kd.occ.ocbase.common.pay.wechat.vo.MicroPayRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.OrderQueryRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.RefundRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.ReverseRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.UnifiedOrderRequestParam;

/**
 * 微信支付网关调用
 */
public class WechatPayUtil {

	public static String generateNonceStr() {
		return WXPayUtil.generateNonceStr();
	}

	public static JSONObject microPay(MicroPayRequestParam param) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static JSONObject unifiedOrder(UnifiedOrderRequestParam param) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static JSONObject orderQuery(OrderQueryRequestParam param) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static JSONObject refund(RefundRequestParam param) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static JSONObject reverse(ReverseRequestParam param) {
		throw new UnsupportedOperationException("issue 7");
	}
}
