/*
 * Static facade over a single shared OlinvitationProcessor: each public method forwards its
 * arguments unchanged to the processor method of the same name and returns its result. It covers
 * invitation lookup by store or id, bulk status updates to effective or invalid, and filling goods
 * or barcode fields in one row of a form data model. No state is kept here beyond the processor
 * reference.
 */
package kd.occ.ocbase.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.sdk.annotation.SdkDeprecated;

public class OlinvitationHelper {

	/**
	 * One processor instance is created at class load and shared by every caller of these static
	 * methods.
	 */
	private static final OlinvitationProcessor processer = new OlinvitationProcessor();


	/**
	 * 根据商店ID查询邀请函
	 *
	 * @param storeId
	 *            商店ID
	 * @param isAgencyInvitate
	 *            是否代下单
	 */
	public static DynamicObjectCollection getOlinvitationByStoreId(long storeId, Boolean isAgencyInvitate) {
		// isAgencyInvitate is a boxed Boolean, so null can be passed through to the processor.
		return processer.getOlinvitationByStoreId(storeId, isAgencyInvitate);
	}

	/**
	 * 根据ID查询邀请函
	 *
	 * @param olinvitationId
	 *            邀请函ID
	 * @return DynamicObject
	 */
	@SdkDeprecated
	public static DynamicObject getOlinvitationById(long olinvitationId) {
		return processer.getOlinvitationById(olinvitationId);
	}

	/**
	 * 更新状态为生效
	 */
	public static void updateOlinvitationsToEffective() {
		processer.updateOlinvitationsToEffective();
	}

	/**
	 * 更新状态为失效
	 */
	public static void updateOlinvitationsToInvalid() {
		processer.updateOlinvitationsToInvalid();
	}

	/**
	 * 根据商品带出条码
	 */
	public static void getBarcodeByItem(int rowIndex, IDataModel model, String goodsSign, String barcodeSign) {
		// The row index and the two field keys tell the processor which row of the given model to
		// read goods from and where to write the barcode.
		processer.getBarcodeByItem(rowIndex, model, goodsSign, barcodeSign);
	}

	/**
	 * 根据条码带出商品
	 */
	public static void getItemByBarcode(int rowIndex, IDataModel model, String goodsSign, String barcodeSign) {
		// The reverse of getBarcodeByItem: the same two field keys, with the barcode read and the
		// goods written on that row.
		processer.getItemByBarcode(rowIndex, model, goodsSign, barcodeSign);
	}
}
