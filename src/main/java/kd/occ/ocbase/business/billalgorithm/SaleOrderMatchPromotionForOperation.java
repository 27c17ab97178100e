package kd.occ.ocbase.business.billalgorithm;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 销售订单匹配促销（操作）
 */
public class SaleOrderMatchPromotionForOperation {

	private final DynamicObject bill;

	public SaleOrderMatchPromotionForOperation(DynamicObject bill) {
		this.bill = bill;
	}

	public boolean matchPromotion() {
		throw new UnsupportedOperationException("issue 4");
	}

	public DynamicObject getDataEntity() {
		return bill;
	}

	public DynamicObjectCollection getPromotionEntryDynColl() {
		return bill.getDynamicObjectCollection("promotion_entry");
	}

	protected void createPresentItemEntry(DynamicObjectCollection promotionEntryColl, Set<Long> selectPromEntryIdSet) {
		throw new UnsupportedOperationException("issue 4");
	}

	protected void calculatePromotionDiscount() {
		throw new UnsupportedOperationException("issue 4");
	}

	protected void setIsJoinPromotionByPromotinoEntry() {
		throw new UnsupportedOperationException("issue 4");
	}

	protected void setValue(String key, Object value) {
		bill.set(key, value);
	}
}
