// Stand-in for the WeChat Pay merchant gateway, which can't be had here; not the gateway's code.
// A small HTTP server on loopback that answers micropay, unified order, order query, reverse and
// refund from the orders it was sent. An order stays unpaid unless a caller's own authorize call
// lets the payer's code pay: at once, or at the next query of an order left USERPAYING.
package wxpay.gateway;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.github.wxpay.sdk.WXPayUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WxPayGateway implements AutoCloseable {
    private final String key;
    private final HttpServer server;
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Set<String> authorizedCodes = ConcurrentHashMap.newKeySet();
    private final Map<String, String> payerCodes = new HashMap<>();
    private long serial;

    /** Starts on a free loopback port; requests must be signed with the merchant key. */
    public WxPayGateway(String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The payer showing this code confirms: its orders become paid, at once or at their next query. */
    public void authorize(String authCode) {
        authorizedCodes.add(authCode);
    }

    public synchronized Collection<Map<String, String>> getOrders() {
        Collection<Map<String, String>> copies = new ArrayList<>();
        orders.values().forEach(order -> copies.add(new HashMap<>(order)));
        return copies;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                OutputStream out = exchange.getResponseBody()) {
            Map<String, String> request = WXPayUtil.xmlToMap(in.hasNext() ? in.next() : "");
            Map<String, String> reply = new HashMap<>();
            if (!WXPayUtil.isSignatureValid(request, key)) {
                reply.put("return_code", "FAIL");
                reply.put("return_msg", "invalid sign");
            } else {
                reply.put("return_code", "SUCCESS");
                reply.put("appid", request.get("appid"));
                reply.put("mch_id", request.get("mch_id"));
                reply.put("nonce_str", WXPayUtil.generateNonceStr());
                answer(exchange.getRequestURI().getPath(), request, reply);
            }
            byte[] body = WXPayUtil.generateSignedXml(reply, key).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            out.write(body);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
    }

    private synchronized void answer(String path, Map<String, String> request, Map<String, String> reply) {
        String outTradeNo = request.get("out_trade_no");
        Map<String, String> order = orders.get(outTradeNo);
        if (path.endsWith("/micropay") || path.endsWith("/unifiedorder")) {
            if (order != null) {
                fail(reply, "OUT_TRADE_NO_USED");
                return;
            }
            order = new HashMap<>();
            order.put("out_trade_no", outTradeNo);
            order.put("total_fee", request.get("total_fee"));
            order.put("trade_state", "NOTPAY");
            orders.put(outTradeNo, order);
            if (path.endsWith("/unifiedorder")) {
                reply.put("result_code", "SUCCESS");
                reply.put("trade_type", request.get("trade_type"));
                reply.put("prepay_id", "wx" + (++serial));
            } else if (authorizedCodes.contains(request.get("auth_code"))) {
                pay(order);
                reply.put("result_code", "SUCCESS");
                reply.putAll(order);
            } else {
                order.put("trade_state", "USERPAYING");
                payerCodes.put(outTradeNo, request.get("auth_code"));
                fail(reply, "USERPAYING");
            }
        } else if (order == null) {
            fail(reply, "ORDERNOTEXIST");
        } else if (path.endsWith("/orderquery")) {
            if ("USERPAYING".equals(order.get("trade_state")) && authorizedCodes.contains(payerCodes.get(outTradeNo))) {
                pay(order);
            }
            reply.put("result_code", "SUCCESS");
            reply.putAll(order);
        } else if (path.endsWith("/reverse")) {
            order.put("trade_state", "REVOKED");
            reply.put("result_code", "SUCCESS");
            // The reverse reply here always sets recall to N. In the WeChat Pay reverse API,
            // recall can also be Y, which asks the merchant to call reverse again.
            reply.put("recall", "N");
        } else if (path.endsWith("/refund")) {
            refund(order, request, reply);
        } else {
            fail(reply, "INVALID_REQUEST");
        }
    }

    private void pay(Map<String, String> order) {
        order.put("trade_state", "SUCCESS");
        order.put("transaction_id", "42" + (++serial));
    }

    private void refund(Map<String, String> order, Map<String, String> request, Map<String, String> reply) {
        String state = order.get("trade_state");
        long totalFee = Long.parseLong(order.get("total_fee"));
        long refunded = Long.parseLong(order.getOrDefault("refund_fee", "0"));
        long refundFee = Long.parseLong(request.get("refund_fee"));
        if (!"SUCCESS".equals(state) && !"REFUND".equals(state)) {
            fail(reply, "TRADE_STATE_ERROR");
        } else if (!order.get("total_fee").equals(request.get("total_fee")) || refundFee <= 0) {
            fail(reply, "PARAM_ERROR");
        } else if (refunded + refundFee > totalFee) {
            fail(reply, "NOTENOUGH");
        } else {
            order.put("trade_state", "REFUND");
            order.put("refund_fee", String.valueOf(refunded + refundFee));
            reply.put("result_code", "SUCCESS");
            reply.put("out_trade_no", order.get("out_trade_no"));
            reply.put("transaction_id", order.get("transaction_id"));
            reply.put("out_refund_no", request.get("out_refund_no"));
            reply.put("refund_id", "50" + (++serial));
            reply.put("refund_fee", String.valueOf(refundFee));
            reply.put("total_fee", order.get("total_fee"));
        }
    }

    private static void fail(Map<String, String> reply, String errCode) {
        reply.put("result_code", "FAIL");
        reply.put("err_code", errCode);
    }
}
