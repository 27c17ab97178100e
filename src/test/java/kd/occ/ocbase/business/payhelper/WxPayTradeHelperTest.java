/*
 * Tests WxPayTradeHelper's pay, unified order, query and refund calls against a local WxPayGateway
 * that signs with the same key as the config. Each test gets a new gateway in setUp, whose URL
 * goes into the config, and tearDown closes it. Amounts are passed in yuan and come back in fen.
 * Two tests steer the helper's waits through the thread's interrupt flag: in one, a second thread
 * confirms the payment while the helper waits; in the other, the helper's repeated queries run
 * with no pauses until it cancels the order. Each of these tests clears the flag afterwards so it
 * does not reach later code.
 */
package kd.occ.ocbase.business.payhelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.occ.ocbase.common.pay.config.CheckOutCounterInfo;
import kd.occ.ocbase.common.pay.config.RefundInfo;
import kd.occ.ocbase.common.pay.config.TradeStatus;
import wxpay.gateway.WxPayGateway;

class WxPayTradeHelperTest {
    /**
     * The same key goes to the gateway and to the config, so the helper's requests carry the key
     * the gateway was built with; failedCallGivesFailedStatus replaces it to make the call fail.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private WxPayGateway gateway;
    private final Map<String, String> config = new HashMap<>();
    private final CheckOutCounterInfo payData = new CheckOutCounterInfo();
    private final RefundInfo refundData = new RefundInfo();

    @BeforeEach
    void setUp() throws Exception {
        gateway = new WxPayGateway(KEY);
        config.put("appid", "wx01");
        config.put("mch_id", "1900");
        config.put("key", KEY);
        // The helper reaches the local gateway through this URL from the config, so each test
        // talks to its own fresh gateway.
        config.put("gateway_url", gateway.getUrl());
        payData.setBillNo("SO1");
        payData.setStoreId(7L);
        payData.setBody("goods");
        payData.setSpbillCreateIp("127.0.0.1");
        payData.setOperaTime(new Date());
        refundData.setBillNo("RE1");
    }

    @AfterEach
    void tearDown() {
        gateway.close();
    }

    @Test
    void paidTradeIsQueriedAndPartlyRefunded() {
        // Confirming the auth code before the pay lets the first call succeed. An unconfirmed code
        // leaves the payer paying, as userPayingThatStaysUnpaidIsCancelledAndFails shows.
        gateway.authorize("134500");
        JSONObject paid = WxPayTradeHelper.tradePay(config, payData, "134500", new BigDecimal("12.34"));
        assertEquals(TradeStatus.SUCCESS, paid.getString("payStatus"));
        assertEquals(paid.getString("transaction_id"), paid.getString("trade_no"));
        // 12.34 yuan is sent as 1234 fen.
        assertEquals("1234", paid.getString("total_fee"));

        String outTradeNo = paid.getString("out_trade_no");
        JSONObject query = WxPayTradeHelper.tradeQuery(config, "SO1", "", outTradeNo, 0L, null);
        assertEquals("SUCCESS", query.getString("trade_state"));

        JSONObject refund = WxPayTradeHelper.tradeRefund(config, refundData, "", outTradeNo, new BigDecimal("5.5"));
        assertEquals(TradeStatus.SUCCESS, refund.getString("payStatus"));
        // 5.5 yuan is refunded as 550 fen.
        assertEquals("550", refund.getString("refund_fee"));
        assertNotNull(refund.getString("trade_no"));

        // A second refund of 7 would bring the refunded total to 12.5, above the 12.34 paid, so
        // the gateway answers NOTENOUGH.
        refund = WxPayTradeHelper.tradeRefund(config, refundData, "", outTradeNo, new BigDecimal("7"));
        assertEquals(TradeStatus.FAILED, refund.getString("payStatus"));
        assertEquals("NOTENOUGH", refund.getString("err_code"));
    }

    @Test
    void unifiedOrderStaysUnpaid() {
        payData.setOpenId("openid1");
        JSONObject order = WxPayTradeHelper.unifiedOrder(config, payData, new BigDecimal("3"));
        assertEquals(TradeStatus.SUCCESS, order.getString("payStatus"));
        assertEquals("SO1", order.getString("billNo"));
        assertNotNull(order.getString("prepay_id"));
        JSONObject query = WxPayTradeHelper.tradeQuery(config, "SO1", "", order.getString("out_trade_no"), 0L, null);
        // No payment follows the unified order, so it stays NOTPAY, with its 3 yuan stored as 300
        // fen.
        assertEquals("NOTPAY", query.getString("trade_state"));
        assertEquals("300", query.getString("total_fee"));
    }

    @Test
    void payerWhoConfirmsWhileTheCodeWaitsHasPaid() {
        Thread waiting = Thread.currentThread();
        // The payer confirms once the order waits for them, and wakes the waiting code from its pause.
        Thread payer = new Thread(() -> {
            // The payer waits until the helper's pay call has placed the order at the gateway, so
            // the confirmation arrives while the helper is waiting.
            while (gateway.getOrders().isEmpty()) {
                Thread.yield();
            }
            gateway.authorize("777000");
            waiting.interrupt();
        });
        payer.start();
        JSONObject paid = WxPayTradeHelper.tradePay(config, payData, "777000", new BigDecimal("2"));
        // Waiting for the payer to end makes sure its interrupt has landed before the flag is
        // cleared below. Otherwise the flag could reach the asserts or later tests.
        while (payer.isAlive()) {
            Thread.yield();
        }
        Thread.interrupted();
        assertEquals(TradeStatus.SUCCESS, paid.getString("payStatus"));
        assertEquals("SUCCESS", gateway.getOrders().iterator().next().get("trade_state"));
        assertNotNull(paid.getString("trade_no"));
    }

    @Test
    void userPayingThatStaysUnpaidIsCancelledAndFails() {
        // PayUtil.sleep returns at once on an interrupted thread, so the five queries run without pauses.
        Thread.currentThread().interrupt();
        JSONObject paid;
        try {
            paid = WxPayTradeHelper.tradePay(config, payData, "999999", new BigDecimal("1"));
        } finally {
            // Clears the flag set above even if tradePay throws, so later tests run on a thread
            // that is not interrupted.
            Thread.interrupted();
        }
        assertEquals(TradeStatus.FAILED, paid.getString("payStatus"));
        assertEquals("USERPAYING", paid.getString("err_code"));
        assertEquals("REVOKED", gateway.getOrders().iterator().next().get("trade_state"));
    }

    @Test
    void failedCallGivesFailedStatus() {
        // The config key no longer matches the one the gateway was built with.
        config.put("key", "wrong");
        assertEquals(TradeStatus.FAILED, WxPayTradeHelper.tradePay(config, payData, "1", BigDecimal.ONE).getString("payStatus"));
    }
}
