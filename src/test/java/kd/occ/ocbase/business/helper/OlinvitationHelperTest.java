/*
 * Tests OlinvitationHelper lookups by store and by id, status updates by date, and item–barcode
 * filling on a PlainDataModel row. invitation() saves records whose dates are offsets in days from
 * now. That lets the status updates see invitations that have started, have not started or have
 * ended.
 */
package kd.occ.ocbase.business.helper;

import static kd.occ.ocbase.business.helper.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class OlinvitationHelperTest {
	private static final String ENTITY = "ocdbd_olinvitation";
	/**
	 * Milliseconds in a day.
	 */
	private static final long DAY = 86400000L;

	@BeforeEach
	void setUp() {
		DataStore.clear();
	}

	/**
	 * startDays and endDays count from now; negative values lie in the past.
	 */
	private static DynamicObject invitation(long store, boolean agency, long startDays, long endDays, String status) {
		long now = System.currentTimeMillis();
		return save(ENTITY, "store", store, "isagency", agency, "startdate", new Date(now + startDays * DAY), "enddate",
				new Date(now + endDays * DAY), "invitestatus", status);
	}

	/**
	 * Reloads the invitation by id, so the saved status is read.
	 */
	private static String status(DynamicObject invitation) {
		return OlinvitationHelper.getOlinvitationById(invitation.getLong("id")).getString("invitestatus");
	}

	@Test
	void invitationsFoundByStoreAndIdAndUpdatedByDate() {
		DynamicObject started = invitation(21L, true, -1, 9, "A");
		DynamicObject notYet = invitation(21L, false, 2, 9, "A");
		DynamicObject ended = invitation(22L, true, -9, -1, "B");
		assertEquals(started.getPkValue(), OlinvitationHelper.getOlinvitationByStoreId(21L, true).get(0).get("id"));
		// Store 21 with agency false finds only the future invitation.
		assertEquals(1, OlinvitationHelper.getOlinvitationByStoreId(21L, false).size());
		// A null agency flag does not filter, so both store-21 invitations are found.
		assertEquals(2, OlinvitationHelper.getOlinvitationByStoreId(21L, null).size());

		// The effective update moves the started invitation from A to B and leaves the future one
		// at A. The invalid update then moves the ended one from B to C.
		OlinvitationHelper.updateOlinvitationsToEffective();
		OlinvitationHelper.updateOlinvitationsToInvalid();
		assertEquals("B", status(started));
		assertEquals("A", status(notYet));
		assertEquals("C", status(ended));
	}

	@Test
	void barcodeAndItemFillEachOtherOnARow() {
		// Barcode record linking its number to item 31.
		DynamicObject barcode = save("ocdbd_itembarcode", "number", "6901234", "item", 31L);
		DynamicObject invitation = BusinessDataServiceHelper.newDynamicObject(ENTITY);
		invitation.getDynamicObjectCollection("entryentity").addNew().set("item", 31L);
		invitation.getDynamicObjectCollection("entryentity").addNew().set("barcode", barcode);
		PlainDataModel model = new PlainDataModel(invitation);

		// Row 0 has only an item, so its barcode is looked up from that item.
		OlinvitationHelper.getBarcodeByItem(0, model, "item", "barcode");
		assertEquals(barcode.getPkValue(), ((DynamicObject) model.getValue("barcode", 0)).getPkValue());
		// Row 1 has only a barcode, so its item is taken from that barcode, giving 31.
		OlinvitationHelper.getItemByBarcode(1, model, "item", "barcode");
		assertEquals(31L, ((DynamicObject) model.getValue("item", 1)).getPkValue());

		// Item 32 has no barcode record, so the lookup clears the row's barcode to null.
		model.setValue("item", 32L, 0);
		OlinvitationHelper.getBarcodeByItem(0, model, "item", "barcode");
		assertNull(model.getValue("barcode", 0));
	}
}
