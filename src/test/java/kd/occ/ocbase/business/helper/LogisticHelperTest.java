/*
 * Tests LogisticHelper in four steps: creating logistic records and reading them back by source
 * order, opening a report, a list or a tip on a PlainFormView, and parsing replies from a stub
 * IscApicService. logisticTracking picks what to show from how many stored records match the ids
 * it is given. setUp empties the store and the registered services before each test.
 */
package kd.occ.ocbase.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.pojo.KD100QueryResult;

class LogisticHelperTest {
	private static final String ORDER = "ocbsoc_saleorder";

	/** The logistics query service: a reply built from the request, as KD100 answers. */
	public static class Kd100Service {
		@SuppressWarnings("unchecked")
		public Object invokeScriptApi(String script, Object[] args, Object context) {
			Map<String, Object> param = (Map<String, Object>) args[0];
			JSONObject step = new JSONObject();
			step.put("ftime", "2024-05-01 10:00:00");
			step.put("context", "signed, phone " + param.get("phone"));
			JSONObject reply = new JSONObject();
			reply.put("message", "ok");
			reply.put("state", "3");
			reply.put("status", "200");
			reply.put("ischeck", "1");
			reply.put("com", param.get("com"));
			reply.put("nu", param.get("num"));
			reply.put("data", Collections.singletonList(step));
			return "TMS_KD100_query".equals(script) ? reply : null;
		}
	}

	/** A service whose reply is no JSON object. */
	public static class BrokenService {
		/**
		 * Returns plain text where a JSON object is expected, to drive the unreadable-reply path.
		 */
		public Object invokeScriptApi(String script, Object[] args, Object context) {
			return "gateway timeout";
		}
	}

	/**
	 * A view over a model with no entity; only its shown forms and notifications are inspected.
	 */
	private final PlainFormView view = new PlainFormView(new PlainDataModel(null));

	@BeforeEach
	void setUp() {
		DataStore.clear();
		DispatchServiceHelper.clear();
	}

	@Test
	void recordIsSavedAuditedFoundAgainAndOneRecordOpensTheReport() {
		// Arguments in order: source entity, source id, source bill number, logistics company id,
		// logistic number and phone.
		assertTrue(LogisticHelper.createLogisticRecord(ORDER, 11L, "SO-11", 5L, "YT123", "555").isSuccess());
		DynamicObject[] records = LogisticHelper.queryLogisticRecord(ORDER, Collections.singleton(11L));
		// A saved record comes back audited, with status C.
		assertEquals("C", records[0].getString("billstatus"));
		assertEquals("SO-11", records[0].getString("srcbillno"));

		// A single matching record opens the query report, with company, number and phone as
		// custom parameters.
		LogisticHelper.logisticTracking(view, Collections.singleton(11L));
		FormShowParameter shown = view.getShownForms().get(0);
		assertEquals("ocdbd_logisticqueryrpt", shown.getFormId());
		assertEquals(5L, shown.getCustomParams().get("LogisticsCompanyId"));
		assertEquals("YT123", shown.getCustomParams().get("LogisticNo"));
		assertEquals("555", shown.getCustomParams().get("Phone"));
	}

	@Test
	void severalRecordsOpenTheListAndNoneATip() {
		// The batch form takes arrays in the same field order; the third record has a different
		// source entity.
		LogisticHelper.createLogisticRecord(Arrays.asList(new Object[] { ORDER, 11L, "SO-11", 5L, "A1", "" },
				new Object[] { ORDER, 12L, "SO-12", 5L, "A2", "" }, new Object[] { "other", 13L, "X", 5L, "A3", "" }));
		DynamicObject[] saved = BusinessDataServiceHelper.load("ocdbd_logisticrecord", "billno", null);
		// Bill numbers of consecutive records differ by 1 in the part after their first 8
		// characters.
		assertEquals(1, Integer.parseInt(saved[1].getString("billno").substring(8))
				- Integer.parseInt(saved[0].getString("billno").substring(8)));
		// Several matches open the record list. Its first filter holds two values, although three
		// ids are passed.
		LogisticHelper.logisticTracking(view, new HashSet<>(Arrays.asList(11L, 12L, 13L)));
		ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
		assertEquals("ocdbd_logisticrecord", list.getBillFormId());
		assertEquals(2, ((Collection<?>) list.getListFilterParameter().getQFilters().get(0).getValue()).size());

		// With no matching record, the view gets one notification.
		LogisticHelper.logisticTracking(view, Collections.singleton(14L));
		assertEquals(1, view.getNotifications().size());
	}

	@Test
	void kd100ReplyIsParsed() {
		DispatchServiceHelper.registerService("isc", "iscb", "IscApicService", new Kd100Service());
		KD100QueryResult result = LogisticHelper.kd100Query("yuantong", "YT123", "555");
		// The string fields "3" and "200" come back as the numbers 3 and 200.
		assertEquals(3, result.getState());
		assertEquals(200, result.getStatus());
		assertEquals("yuantong", result.getCom());
		assertEquals("YT123", result.getNu());
		assertEquals("signed, phone 555", result.getData().get(0).getContext());
	}

	@Test
	void unreadableKd100ReplyGivesStateMinusOne() {
		DispatchServiceHelper.registerService("isc", "iscb", "IscApicService", new BrokenService());
		// The phone is null. An unreadable reply still keeps the number, but gives state −1 and an
		// empty data list.
		KD100QueryResult result = LogisticHelper.kd100Query("yuantong", "YT123", null);
		assertEquals(-1, result.getState());
		assertEquals("YT123", result.getNu());
		assertTrue(result.getData().isEmpty());
	}
}
