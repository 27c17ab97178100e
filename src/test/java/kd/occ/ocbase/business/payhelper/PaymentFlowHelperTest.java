/*
 * Exercises PaymentFlowHelper on ocdbd_paymentflow records in a store cleared before each test,
 * with one pay mode "WX". Paid ticket returns are expected to become flows with payoption "0".
 * Refunds are spread over, or applied to, receipts with payoption "1" for source bill 100.
 * Repeated credit amounts add up on the receipt of credit account 9.
 */
package kd.occ.ocbase.business.payhelper;

import static kd.occ.ocbase.business.helper.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.pay.payment.vo.PaymentRecord;

class PaymentFlowHelperTest {
    private DynamicObject payMode;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        payMode = save("ocdbd_paymode", "number", "WX");
    }

    /**
     * Makes a paid receipt (status "A") for credit account 9. Refund amounts are stored as
     * negatives, so "-30" means 30 already refunded.
     */
    private DynamicObject receipt(long billId, String settle, String refund) {
        return save("ocdbd_paymentflow", "billid", billId, "payoption", "1", "paystatus", "A", "settlement", payMode,
                "settleamount", new BigDecimal(settle), "refundamount", new BigDecimal(refund), "creditaccountid", 9L);
    }

    /**
     * Status "B" marks an unpaid receipt. Refunds and credit updates are expected to leave it
     * alone.
     */
    private DynamicObject unpaidReceipt() {
        return save("ocdbd_paymentflow", "billid", 100L, "payoption", "1", "paystatus", "B", "settlement", payMode,
                "settleamount", new BigDecimal("50"), "refundamount", BigDecimal.ZERO, "creditaccountid", 9L);
    }

    /**
     * Flows the helper creates for ticket returns carry payoption "0", which sets them apart from
     * the "1" receipts built here.
     */
    private static DynamicObject[] flows(String payoption) {
        return BusinessDataServiceHelper.load("ocdbd_paymentflow", null, new QFilter("payoption", "=", payoption).toArray());
    }

    @Test
    void ticketReturnPaymentIsSavedAsRefundFlow() {
        DynamicObject org = save("bos_org", "number", "ORG1");
        DynamicObject store = save("ocdbd_channel", "number", "S1", "saleorg", org);
        // The pay way type is stored with an explicit id, and the new flow's paywaytype_id is
        // expected to equal it.
        save("ocdbd_paywaytype", "id", 960797054941170688L, "number", "WXPAY");
        DynamicObject currency = save("bd_currency", "number", "HKD");
        DynamicObject ticket = save("ocgcm_ticketsreturn", "billno", "T1", "salestatus", "S", "settlecurrencyid", currency);

        // The store supplies branch and, through its sale org, saleorg. The ticket supplies billno
        // and the settlement currency, and the amount and trade reference go straight onto the
        // flow.
        PaymentFlowHelper.afterPayTicketSuccess(ticket.getPkValue(), new BigDecimal("88"), "out1", "tx1",
                (Long) store.getPkValue(), (Long) payMode.getPkValue());

        DynamicObject flow = flows("0")[0];
        assertEquals("T1", flow.getString("billno"));
        assertEquals("A", flow.getString("paystatus"));
        assertEquals(0, new BigDecimal("88").compareTo(flow.getBigDecimal("settleamount")));
        assertEquals("tx1", flow.getString("tradereference"));
        assertEquals(payMode.getPkValue(), flow.get("settlement_id"));
        assertEquals(960797054941170688L, flow.get("paywaytype_id"));
        assertEquals(store.getPkValue(), flow.get("branch_id"));
        assertEquals(org.getPkValue(), flow.get("saleorg_id"));
        assertEquals(currency.getPkValue(), flow.get("currency_id"));
    }

    @Test
    void ticketReturnNotInStatusSIsRecordedAsNotPaid() {
        // salestatus "C" instead of "S" makes the resulting flow paystatus "B" instead of "A".
        DynamicObject ticket = save("ocgcm_ticketsreturn", "billno", "T2", "salestatus", "C");
        JSONObject params = new JSONObject();
        params.put(PaymentFlowHelper.AMOUNT, new BigDecimal("10"));
        params.put(PaymentFlowHelper.PAYWAY, payMode);

        // Each map is keyed by the helper's own AMOUNT and PAYWAY constants.
        PaymentFlowHelper.afterPayTicketSuccess(ticket, Collections.singletonList(params), "0");

        assertEquals("B", flows("0")[0].getString("paystatus"));
    }

    @Test
    void refundIsSpreadOverReceiptsOfTheSourceBill() {
        DynamicObject unpaid = unpaidReceipt();
        DynamicObject first = receipt(100L, "100", "-30");
        DynamicObject second = receipt(100L, "200", "0");
        PaymentRecord refund = new PaymentRecord();
        refund.setBillId(200L);
        refund.setSourcebillId(100L);
        refund.setPayWay(payMode);
        // The refund of -150 is spread over bill 100. The first receipt has 100 - 30 = 70 left,
        // goes to -100 and is marked fully refunded. The remaining -80 lands on the second
        // receipt, and the unpaid one stays at 0.
        refund.setAmount(new BigDecimal("-150"));
        refund.setPayStatus("A");

        PaymentFlowHelper.saveAllPaymentFlow(refund, "0", null);

        // The receipts are expected in order: first, then second.
        DynamicObject[] receipts = PaymentFlowHelper.getAllPaymentFlow(100L);
        assertEquals(first.getPkValue(), receipts[0].getPkValue());
        assertEquals(0, new BigDecimal("-100").compareTo(receipts[0].getBigDecimal("refundamount")));
        assertEquals(true, receipts[0].getBoolean("isallrefund"));
        assertEquals(0, new BigDecimal("-80").compareTo(receipts[1].getBigDecimal("refundamount")));
        assertEquals(0, BusinessDataServiceHelper.loadSingle(unpaid.getPkValue(), "ocdbd_paymentflow")
                .getBigDecimal("refundamount").signum());
        // Only the second receipt still has refundable amount (200 - 80), so it is the single open
        // flow, by bill id and by id set.
        DynamicObject[] open = PaymentFlowHelper.getRedRefundFlow(100L);
        assertEquals(1, open.length);
        assertEquals(second.getPkValue(), open[0].getPkValue());
        assertEquals(1, PaymentFlowHelper.getRedRefundFlowByIds(Collections.singleton(100L)).length);
    }

    @Test
    void refundOfAGivenFlowClosesItWhenFullyRefunded() {
        DynamicObject receipt = receipt(100L, "100", "-60");
        PaymentRecord refund = new PaymentRecord();
        // Targeting the flow directly: -60 - 40 = -100 equals the settled 100, so the receipt
        // closes and no open flow remains.
        refund.setPayFlowId((Long) receipt.getPkValue());
        refund.setAmount(new BigDecimal("-40"));
        refund.setPayStatus("A");

        PaymentFlowHelper.saveAllPaymentFlow(refund, "0", null);

        assertEquals(0, PaymentFlowHelper.getRedRefundFlow(100L).length);
    }

    @Test
    void recCreditAmountIsAddedToTheReceiptOfTheCreditAccount() {
        unpaidReceipt();
        DynamicObject receipt = receipt(100L, "100", "0");
        // The two calls add up to 25 + 5 = 30 on the paid receipt of account 9 for bill 100, and
        // the unpaid receipt is passed over.
        PaymentFlowHelper.updateRecCreditAmount(9L, 100L, new BigDecimal("25"));
        PaymentFlowHelper.updateRecCreditAmount(9L, 100L, new BigDecimal("5"));

        DynamicObject stored = BusinessDataServiceHelper.loadSingle(receipt.getPkValue(), "ocdbd_paymentflow");
        assertEquals(0, new BigDecimal("30").compareTo(stored.getBigDecimal("reccreditamount")));
        // Bill 101, or account 0, has no matching receipt, so a KDBizException is expected.
        assertThrows(KDBizException.class, () -> PaymentFlowHelper.updateRecCreditAmount(9L, 101L, BigDecimal.ONE));
        assertThrows(KDBizException.class, () -> PaymentFlowHelper.updateRecCreditAmount(0L, 100L, BigDecimal.ONE));
    }
}
