/*
 * Wraps WeChat Pay calls (barcode micro pay, JSAPI unified order, order query, refund and reverse)
 * made through WechatPayUtil, and tags each response JSONObject with a "payStatus" of
 * TradeStatus.SUCCESS or TradeStatus.FAILED. A null response from the util is read as a timeout
 * and yields a new object holding only FAILED. When a payment call ends in an uncertain error,
 * tradePay and unifiedOrder poll loopQueryResult and pass the result to checkQueryAndCancel. That
 * method either marks the payment successful from the query or reverses the order through
 * tradeCancel. The class has no fields; the out_trade_no generated in each payment call is the
 * only value carried into the later query and reverse calls.
 */
package kd.occ.ocbase.business.payhelper;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.occ.ocbase.common.constants.BigDecimalConstants;
import kd.occ.ocbase.common.pay.config.CheckOutCounterInfo;
import kd.occ.ocbase.common.pay.config.RefundInfo;
import kd.occ.ocbase.common.pay.config.TradeStatus;
import kd.occ.ocbase.common.pay.util.PayUtil;
import kd.occ.ocbase.common.pay.util.WechatPayUtil;
import kd.occ.ocbase.common.pay.wechat.vo.MicroPayRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.OrderQueryRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.RefundRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.ReverseRequestParam;
import kd.occ.ocbase.common.pay.wechat.vo.UnifiedOrderRequestParam;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 微信交易单Helper，统一处理微信业务
 *
 */
@SdkDeprecated
public class WxPayTradeHelper {
    
    /**
     * 微信被扫
     *
     * @param wxConfig wxInfo
     * @param payData   需要用到的键值
     * @param authCode  微信用户授权码
     * @param payAmount 支付金额
     */
    public static JSONObject tradePay(Map<String, String> wxConfig,
                                      CheckOutCounterInfo payData, String authCode, BigDecimal payAmount) {
        String billNo = payData.getBillNo();
        long storeId = payData.getStoreId();
        // A fresh nonce is generated on every call, so repeating tradePay for the same bill sends
        // a new out_trade_no each time; this value is what later queries and the reverse use to
        // find the order.
        String outTradeNo = WechatPayUtil.generateNonceStr();
        String body = payData.getBody();
        long operatorId = payData.getOperatorId();
        Date operaTime = payData.getOperaTime();
        String spbillCreateIp = payData.getSpbillCreateIp();
        MicroPayRequestParam microPayRequestParam = new MicroPayRequestParam(wxConfig, billNo, operatorId, operaTime);
        microPayRequestParam.setOutTradeNo(outTradeNo);
        microPayRequestParam.setBody(body);
        microPayRequestParam.setSpbillCreateIp(spbillCreateIp);
        microPayRequestParam.setAuthCode(authCode);
        // Scales the amount by one hundred into the smallest currency unit; intValue drops any
        // fraction, so 12.345 becomes 1234.5 and then 1234.
        microPayRequestParam.setTotalFee(payAmount.multiply(BigDecimalConstants.ONEHUNDRED).intValue());
        // The store id is sent as the device_info string.
        microPayRequestParam.setDeviceInfo(Long.toString(storeId));

        JSONObject microPayResponse = WechatPayUtil.microPay(microPayRequestParam);
        // On this timeout path the caller gets an object holding only payStatus, with no
        // out_trade_no or trade_no.
        if (microPayResponse == null) {//调用超时
            microPayResponse = new JSONObject();
            microPayResponse.put("payStatus", TradeStatus.FAILED);
            return microPayResponse;
        }

        // A return_code of FAIL means the call itself failed, so the trade result fields are not
        // examined.
        if ("FAIL".equals(microPayResponse.getString("return_code"))) {
            // 通信标识，非交易标识，交易是否成功需要查看trade_state来判断
            microPayResponse.put("payStatus", TradeStatus.FAILED);
        } else {
            // With result_code FAIL, these three error codes leave the outcome open, since the
            // payer may still finish paying. Any other error code counts as a definite failure.
            if ("FAIL".equals(microPayResponse.getString("result_code"))) {
                // 返回明确的错误原因之前，用户异常，会停留在输入密码界面，所以需要查单并撤单
                if ("SYSTEMERROR".equals(microPayResponse.getString("err_code"))
                        || "BANKERROR".equals(microPayResponse.getString("err_code"))
                        || "USERPAYING".equals(microPayResponse.getString("err_code"))) {
                    // Blocks the caller: up to five queries with 5000 ms waits between them, which
                    // is at least 20 seconds when no terminal state appears.
                    JSONObject queryResponse = loopQueryResult(wxConfig, billNo, outTradeNo, operatorId, operaTime);
                    microPayResponse = checkQueryAndCancel(outTradeNo, queryResponse, microPayResponse, wxConfig,
                            billNo, operatorId, operaTime, storeId);
                } else {
                    // 出现业务错误
                    microPayResponse.put("payStatus", TradeStatus.FAILED);
                }
            } else {
                // 支付成功
                microPayResponse.put("payStatus", TradeStatus.SUCCESS);
                // Copies transaction_id into trade_no so callers read the same key that
                // checkQueryAndCancel fills in on its success path.
                microPayResponse.put("trade_no", microPayResponse.getString("transaction_id"));
            }
        }
        return microPayResponse;
    }

    /**
     * 微信统一下单
     *
     * @param wxConfig
     * @param payData
     * @param payAmount
     */
    public static JSONObject unifiedOrder(Map<String, String> wxConfig, CheckOutCounterInfo payData,
                                          BigDecimal payAmount) {
        String billNo = payData.getBillNo();
        long storeId = payData.getStoreId();
        String outTradeNo = WechatPayUtil.generateNonceStr();
        String body = payData.getBody();
        long operatorId = payData.getOperatorId();
        Date operaTime = payData.getOperaTime();
        String spbillCreateIp = payData.getSpbillCreateIp();

        UnifiedOrderRequestParam unifiedOrderRequestParam = new UnifiedOrderRequestParam(wxConfig, billNo, operatorId,
                operaTime);
        unifiedOrderRequestParam.setOutTradeNo(outTradeNo);
        unifiedOrderRequestParam.setBody(body);
        unifiedOrderRequestParam.setSpbillCreateIp(spbillCreateIp);
        unifiedOrderRequestParam.setTotalFee(payAmount.multiply(BigDecimalConstants.ONEHUNDRED).intValue());
        unifiedOrderRequestParam.setDeviceInfo(Long.toString(storeId));
        unifiedOrderRequestParam.setNotifyUrl(payData.getNotifyUrl());
        unifiedOrderRequestParam.setOpenId(payData.getOpenId());
        // The trade type is fixed to JSAPI, which identifies the payer by the openId taken from
        // payData.
        unifiedOrderRequestParam.setTradeType("JSAPI");
        unifiedOrderRequestParam.setAttach(payData.getAttach());
        JSONObject unifiedOrderResponse = WechatPayUtil.unifiedOrder(unifiedOrderRequestParam);

        if (unifiedOrderResponse == null) {// 调用超时
            unifiedOrderResponse = new JSONObject();
            unifiedOrderResponse.put("payStatus", TradeStatus.FAILED);
            return unifiedOrderResponse;
        }

        if ("FAIL".equals(unifiedOrderResponse.getString("return_code"))) {
            // 通信标识，非交易标识，交易是否成功需要查看trade_state来判断
            unifiedOrderResponse.put("payStatus", TradeStatus.FAILED);
        } else {
            if ("FAIL".equals(unifiedOrderResponse.getString("result_code"))) {
                // Unlike tradePay, only SYSTEMERROR leads to polling and a possible reverse here.
                if ("SYSTEMERROR".equals(unifiedOrderResponse.getString("err_code"))) {
                    JSONObject queryResponse = loopQueryResult(wxConfig, billNo, outTradeNo, operatorId, operaTime);
                    unifiedOrderResponse = checkQueryAndCancel(outTradeNo, queryResponse, unifiedOrderResponse,
                            wxConfig, billNo, operatorId, operaTime, storeId);
                } else {
                    // 出现业务错误
                    unifiedOrderResponse.put("payStatus", TradeStatus.FAILED);
                }
            } else {
                // 下单成功
                unifiedOrderResponse.put("payStatus", TradeStatus.SUCCESS);
                // 后台给前台调用是，这里获取支付的业务的单号
                unifiedOrderResponse.put("billNo", billNo);
            }
        }
        // Added to every non-null response, including after checkQueryAndCancel, which already set
        // the same value on success.
        unifiedOrderResponse.put("out_trade_no", outTradeNo);
        return unifiedOrderResponse;
    }

    /**
     * 循环查询订单结果5次
     *
     * @param wxConfig
     * @param billNo
     * @param outTradeNo
     */
    public static JSONObject loopQueryResult(Map<String, String> wxConfig, String billNo, String outTradeNo,
                                             long operatorId, Date operaTime) {
        // Stays null if all five queries return null, and checkQueryAndCancel then treats that as
        // not paid.
        JSONObject queryResult = null;
        // 调用查询交易状态接口，轮询查询结果
        for (int i = 0; i < 5; i++) {
            // The wait is skipped before the first query, so five queries take four 5000 ms
            // pauses.
            if (i > 0) {
                PayUtil.sleep(5 * 1000L);
            }
            // The empty tradeNo means the query looks the order up by outTradeNo alone.
            JSONObject wxTradeQueryResponse = tradeQuery(wxConfig, billNo, "", outTradeNo, operatorId, operaTime);
            if (wxTradeQueryResponse == null) {
                continue;
            }
            // A terminal state returns at once. Otherwise the latest non-null response is kept, so
            // if all five queries report USERPAYING, the fifth one is returned.
            if (stopQuery(wxTradeQueryResponse)) {
                return wxTradeQueryResponse;
            } else {
                queryResult = wxTradeQueryResponse;
            }
        }
        //取最终状态response
        return queryResult;
    }

    /**
     * Terminal means both codes are SUCCESS and trade_state is one of four final values; states
     * such as NOTPAY or USERPAYING keep the loop polling. The response must be non-null, which
     * loopQueryResult ensures before calling.
     */
    protected static boolean stopQuery(JSONObject response) {
        return "SUCCESS".equals(response.getString("return_code"))
                && "SUCCESS".equals(response.getString("result_code"))
                && ("SUCCESS".equals(response.getString("trade_state"))
                || "REVOKED".equals(response.getString("trade_state"))
                || "CLOSED".equals(response.getString("trade_state"))
                || "PAYERROR".equals(response.getString("trade_state")));
    }

    /**
     * 根据查询结果判断是否需要取消，判断标准是是否支付成功
     *
     * @param outTradeNo
     * @param queryResponse
     * @param payResponse
     * @param wxConfig
     * @param billNo
     */
    public static JSONObject checkQueryAndCancel(String outTradeNo, JSONObject queryResponse,
                                                 JSONObject payResponse, Map<String, String> wxConfig, String billNo,
                                                 long opUserId, Date opTime, long storeId) {
        // Only a trade_state of SUCCESS counts as paid. A null query, REVOKED, CLOSED or PAYERROR
        // all lead to the reverse branch.
        if (querySuccess(queryResponse)) {
            payResponse.put("payStatus", TradeStatus.SUCCESS);
            payResponse.put("out_trade_no", outTradeNo);
            // 微信的支付流水号
            payResponse.put("transaction_id", queryResponse.getString("transaction_id"));
            // trade_no mirrors the WeChat transaction id so success responses from every path
            // expose the same key.
            payResponse.put("trade_no", queryResponse.getString("transaction_id"));

            return payResponse;
        } else {
            // 未查到支付成功，撤销订单
            tradeCancel(wxConfig, billNo, "", outTradeNo,  opUserId,  opTime,  storeId);

            // 支付失败
            payResponse.put("payStatus", TradeStatus.FAILED);
            return payResponse;
        }
    }

    /**
     * Null-safe, unlike stopQuery, because loopQueryResult may hand back null.
     */
    protected static boolean querySuccess(JSONObject response) {
        return response != null
                && "SUCCESS".equals(response.getString("return_code"))
                && "SUCCESS".equals(response.getString("result_code"))
                && "SUCCESS".equals(response.getString("trade_state"));
    }

    /**
     * 查询交易状态
     *
     * @param wxConfig
     * @param billNo
     * @param tradeNo
     * @param outTradeNo
     */
    public static JSONObject tradeQuery(Map<String, String> wxConfig, String billNo, String tradeNo,
                                        String outTradeNo, long opUserId, Date opTime) {
        OrderQueryRequestParam orderQueryRequestParam = new OrderQueryRequestParam(wxConfig, billNo, opUserId, opTime);
        // The transaction id is set only when non-empty, while out_trade_no is always set, even
        // when it is null.
        if (StringUtils.isNotEmpty(tradeNo)) {
            orderQueryRequestParam.setTransactionId(tradeNo);
        }
        orderQueryRequestParam.setOutTradeNo(outTradeNo);
        return WechatPayUtil.orderQuery(orderQueryRequestParam);
    }

    /**
     * 微信退款
     *
     * @param wxConfig
     * @param refundData
     * @param tradeNo
     * @param outTradeNo
     * @param refundAmount
     */
    public static JSONObject tradeRefund(Map<String, String> wxConfig, RefundInfo refundData, String tradeNo,
                                         String outTradeNo, BigDecimal refundAmount) {
        String billNo = refundData.getBillNo();
        long operatorId = refundData.getOperatorId();
        Date operaTime = refundData.getOperaTime();
        // Refunding first queries the original order to learn its total_fee and transaction_id,
        // which the refund request needs.
        JSONObject tradeQuery = tradeQuery(wxConfig, billNo, tradeNo, outTradeNo, operatorId, operaTime);
        JSONObject refundResponse = new JSONObject();
        if (tradeQuery == null) {// 调用超时
            refundResponse.put("payStatus", TradeStatus.FAILED);
            return refundResponse;
        }
        // getIntValue returns 0 when total_fee is absent, so a failed query still reaches the
        // refund call with a total of zero.
        int totalFee = tradeQuery.getIntValue("total_fee");
        // 微信退款函数未发现用外部流水号查询，需获取内部流水号再退款
        tradeNo = tradeQuery.getString("transaction_id");
        RefundRequestParam refundRequestParam = new RefundRequestParam(wxConfig, billNo, operatorId, operaTime);
        if (StringUtils.isNotEmpty(tradeNo)) {
            refundRequestParam.setTransactionId(tradeNo);
        }
        refundRequestParam.setOutTradeNo(outTradeNo);
        // Each refund call gets a new out_refund_no, so two calls for the same order are sent as
        // two separate refunds.
        String outRefundNo = WechatPayUtil.generateNonceStr();
        refundRequestParam.setOutRefundNo(outRefundNo);
        // Uses the same scaling as payment; 0.5 becomes 50, and any fraction below one unit is
        // dropped.
        refundRequestParam.setRefundFee(refundAmount.multiply(BigDecimalConstants.ONEHUNDRED).intValue());
        refundRequestParam.setTotalFee(totalFee);
        // 调用退款接口
        refundResponse = WechatPayUtil.refund(refundRequestParam);
        if (refundResponse == null) {// 调用超时
            refundResponse = new JSONObject();
            refundResponse.put("payStatus", TradeStatus.FAILED);
            return refundResponse;
        }
        // Set before the result codes are checked, so a failed refund may carry a null trade_no.
        refundResponse.put("trade_no", refundResponse.getString("refund_id"));

        if ("FAIL".equals(refundResponse.getString("return_code"))) {
            // 通信标识，非交易标识，交易是否成功需要查看trade_state来判断
            refundResponse.put("payStatus", TradeStatus.FAILED);
        } else {
            // A business failure here is final; unlike payment, there is no query or retry.
            if ("FAIL".equals(refundResponse.getString("result_code"))) {
                refundResponse.put("payStatus", TradeStatus.FAILED);
            } else {
                // 退款成功
                refundResponse.put("payStatus", TradeStatus.SUCCESS);
            }
        }
        return refundResponse;
    }

    /**
     * 撤销订单
     *
     * @param wxConfig
     * @param billNo
     * @param outTradeNo
     */
    public static JSONObject tradeCancel(Map<String, String> wxConfig, String billNo, String tradeNo,
                                         String outTradeNo, long opUserId, Date opTime, long stordId) {
        // The reverse finds the order by out_trade_no and also by transaction id when one is
        // given; checkQueryAndCancel passes an empty one, so only out_trade_no is used on that
        // path.
        ReverseRequestParam reverseRequestParam = new ReverseRequestParam(wxConfig, billNo, opUserId, opTime);
        if (StringUtils.isNotEmpty(tradeNo)) {
            reverseRequestParam.setTransactionId(tradeNo);
        }
        reverseRequestParam.setOutTradeNo(outTradeNo);
        return WechatPayUtil.reverse(reverseRequestParam);
    }

}
