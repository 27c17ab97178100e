/*
 * Reads online invitation records, moves their status according to their dates, and links items
 * and barcodes on a form entry row. Each status update loads the matching invitations with only
 * the status field, sets the new code on each one and saves them in a single call.
 */
package kd.occ.ocbase.business.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 在线邀请函处理类
 */
public class OlinvitationProcessor {

	private static final String OLINVITATION = "ocdbd_olinvitation";

	private static final String ITEMBARCODE = "ocdbd_itembarcode";

	private static final String INVITESTATUS = "invitestatus";

	// 邀请函状态：未生效、已生效、已失效
	private static final String UNEFFECTIVE = "A";

	private static final String EFFECTIVE = "B";

	private static final String INVALID = "C";

	public DynamicObjectCollection getOlinvitationByStoreId(long storeId, Boolean isAgencyInvitate) {
		QFilter filter = new QFilter("store", "=", storeId);
		// A null flag returns invitations of both kinds for the store.
		if (isAgencyInvitate != null) {
			filter.and("isagency", "=", isAgencyInvitate);
		}
		return QueryServiceHelper.query(OLINVITATION, "id,name,store,isagency,startdate,enddate,invitestatus",
				filter.toArray());
	}

	public DynamicObject getOlinvitationById(long olinvitationId) {
		return BusinessDataServiceHelper.loadSingle(olinvitationId, OLINVITATION);
	}

	/**
	 * 开始日期已到、结束日期未到的未生效邀请函更新为生效
	 */
	public void updateOlinvitationsToEffective() {
		Date now = TimeServiceHelper.now();
		QFilter filter = new QFilter(INVITESTATUS, "=", UNEFFECTIVE);
		filter.and("startdate", "<=", now);
		// Only not-yet-effective invitations whose start has passed and whose end is still ahead
		// become effective; the end bound is exclusive.
		filter.and("enddate", ">", now);
		updateStatus(filter, EFFECTIVE);
	}

	/**
	 * 结束日期已过的邀请函更新为失效
	 */
	public void updateOlinvitationsToInvalid() {
		QFilter filter = new QFilter(INVITESTATUS, "!=", INVALID);
		// Any invitation not already invalid becomes invalid once its end date is strictly before
		// now, whatever its current status.
		filter.and("enddate", "<", TimeServiceHelper.now());
		updateStatus(filter, INVALID);
	}

	private void updateStatus(QFilter filter, String status) {
		DynamicObject[] olinvitations = BusinessDataServiceHelper.load(OLINVITATION, INVITESTATUS, filter.toArray());
		for (DynamicObject olinvitation : olinvitations) {
			olinvitation.set(INVITESTATUS, status);
		}
		SaveServiceHelper.save(olinvitations);
	}

	public void getBarcodeByItem(int rowIndex, IDataModel model, String goodsSign, String barcodeSign) {
		DynamicObject item = (DynamicObject) model.getValue(goodsSign, rowIndex);
		// An empty item clears the barcode field; otherwise the barcode record matching the item
		// is loaded, and the result, which may be null, is written to the row.
		DynamicObject barcode = item == null ? null
				: BusinessDataServiceHelper.loadSingle(ITEMBARCODE, new QFilter("item", "=", item.getPkValue()).toArray());
		model.setValue(barcodeSign, barcode, rowIndex);
	}

	public void getItemByBarcode(int rowIndex, IDataModel model, String goodsSign, String barcodeSign) {
		DynamicObject barcode = (DynamicObject) model.getValue(barcodeSign, rowIndex);
		// An empty barcode clears the item field.
		model.setValue(goodsSign, barcode == null ? null : barcode.getDynamicObject("item"), rowIndex);
	}
}
