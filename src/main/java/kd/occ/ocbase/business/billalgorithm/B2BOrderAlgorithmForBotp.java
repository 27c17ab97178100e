/*
 * Runs the sale-order calculation directly on a loaded bill object instead of a form. Reads and
 * writes go to the bill header and its itementry rows, and receipts come from recentryentity. The
 * overrides add the before-tax amount to the amount step, the standard amount to the actual-price
 * step, and map discounts and totals to the sale-order helpers.
 */
package kd.occ.ocbase.business.billalgorithm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.business.helper.MetaDataHelper;

/**
 * B2B订单算法（单据对象）：计算步骤同B2B订单表单算法
 */
public class B2BOrderAlgorithmForBotp extends AbstractBillAlgorithm {

	private final DynamicObject bill;

	/**
	 * Precision is read from the bill's currencies here, so a later currency change is not seen
	 * unless initPrecision runs again.
	 */
	public B2BOrderAlgorithmForBotp(DynamicObject bill) {
		this.bill = bill;
		this.initPrecision();
	}

	@Override
	public void calTotalFields() {
		calSaleOrderTotalFields();
	}

	@Override
	protected void calEntryAmountAndTax(int rowIndex) {
		super.calEntryAmountAndTax(rowIndex);
		calSaleOrderBeforeTaxAmount(rowIndex);
	}

	@Override
	protected void calDiscountAmount(int rowIndex) {
		calSaleOrderDiscountAmount(rowIndex);
	}

	@Override
	protected void calBillActualTaxPrice(int rowIndex) {
		super.calBillActualTaxPrice(rowIndex);
		calSaleOrderStandardAmount(rowIndex);
	}

	@Override
	protected Object getValue(String key) {
		// A key not defined on the header type reads as null instead of being fetched; the entry
		// overload does the same check against the row type.
		return MetaDataHelper.isExistField(bill.getDataEntityType(), key) ? bill.get(key) : null;
	}

	@Override
	protected Object getValue(String key, int rowIndex) {
		DynamicObjectCollection entrys = getEntryDynColl();
		return MetaDataHelper.isExistField(entrys.getDynamicObjectType(), key) ? entrys.get(rowIndex).get(key) : null;
	}

	@Override
	protected void setValue(String key, Object value) {
		// Writes are not checked against the type, unlike reads.
		bill.set(key, value);
	}

	@Override
	protected void setValue(String key, Object value, int rowIndex) {
		getRowInfo(rowIndex).set(key, value);
	}

	@Override
	protected int getEntrySize() {
		return getEntryDynColl().size();
	}

	@Override
	protected DynamicObjectCollection getEntryDynColl() {
		return bill.getDynamicObjectCollection("itementry");
	}

	@Override
	protected DynamicObjectCollection getRecEntryDynColl() {
		return bill.getDynamicObjectCollection("recentryentity");
	}

	@Override
	protected DynamicObject getRowInfo(int rowIndex) {
		return getEntryDynColl().get(rowIndex);
	}
}
