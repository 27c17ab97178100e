package kd.occ.ocbase.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 在线邀请函处理类
 */
public class OlinvitationProcessor {

	public DynamicObjectCollection getOlinvitationByStoreId(long storeId, Boolean isAgencyInvitate) {
		throw new UnsupportedOperationException("issue 6");
	}

	public DynamicObject getOlinvitationById(long olinvitationId) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void updateOlinvitationsToEffective() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void updateOlinvitationsToInvalid() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void getBarcodeByItem(int rowIndex, IDataModel model, String goodsSign, String barcodeSign) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void getItemByBarcode(int rowIndex, IDataModel model, String goodsSign, String barcodeSign) {
		throw new UnsupportedOperationException("issue 6");
	}
}
