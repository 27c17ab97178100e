/*
 * Drives the quick-change cycle on a logistic record through a plain view, model and page cache.
 * On an audited record (status "C"), doChange cancels the operation, marks the page cache and
 * stores status "A". setDataStatus, with quickchange "true" on the operate option, puts "C" back
 * on the record being saved, and afterExecuteOperationTransaction clears the option's mark.
 * restoreData then stores "C" again and clears the page cache mark. A record that is not audited
 * gets a notification and no mark.
 */
package kd.occ.ocbase.business.helper;

import static kd.occ.ocbase.business.helper.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.PlainFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class QuickChangeHelperTest {
	private static final String ENTITY = "ocdbd_logisticrecord";

	@BeforeEach
	void setUp() {
		DataStore.clear();
	}

	/**
	 * Reads the status from the store, not from the in-memory record, so the check sees what the
	 * helper persisted.
	 */
	private static String storedStatus(DynamicObject record) {
		return BusinessDataServiceHelper.loadSingle(record.getPkValue(), ENTITY).getString("billstatus");
	}

	@Test
	void auditedRecordIsReopenedAndPutBackToAudited() {
		DynamicObject record = save(ENTITY, "billstatus", "C");
		PlainFormView view = new PlainFormView(new PlainDataModel(record));
		BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
		QuickChangeHelper.doChange(args, view.getModel(), view, view.getPageCache());
		// doChange cancels the operation it intercepts, marks the page cache and stores the record
		// as "A".
		assertTrue(args.isCancel());
		assertTrue(QuickChangeHelper.isQuickChange(view.getPageCache()));
		assertEquals("A", storedStatus(record));

		OperateOption option = OperateOption.create();
		option.setVariableValue("quickchange", "true");
		// With quickchange set to "true" on the option, the record in hand is put back to "C"
		// before saving.
		QuickChangeHelper.setDataStatus(record, option);
		assertEquals("C", record.getString("billstatus"));
		QuickChangeHelper.afterExecuteOperationTransaction(option);
		assertFalse(QuickChangeHelper.isQuickChange(option));

		// After restoreData, the stored status is back to "C" and the page cache no longer reports
		// a quick change.
		QuickChangeHelper.restoreData(view.getModel(), view.getPageCache());
		assertEquals("C", storedStatus(record));
		assertFalse(QuickChangeHelper.isQuickChange(view.getPageCache()));
	}

	@Test
	void recordNotAuditedRefusesQuickChange() {
		DynamicObject record = save(ENTITY, "billstatus", "A");
		PlainFormView view = new PlainFormView(new PlainDataModel(record));
		// Status "A" is not audited, so exactly one notification is expected and the page cache
		// stays unmarked.
		QuickChangeHelper.doChange(new BeforeDoOperationEventArgs(), view.getModel(), view, view.getPageCache());
		assertEquals(1, view.getNotifications().size());
		assertFalse(QuickChangeHelper.isQuickChange(view.getPageCache()));
	}
}
