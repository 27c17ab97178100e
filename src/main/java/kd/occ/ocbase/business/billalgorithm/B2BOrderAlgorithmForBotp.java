package kd.occ.ocbase.business.billalgorithm;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * B2B订单算法（单据对象）
 */
public class B2BOrderAlgorithmForBotp extends AbstractBillAlgorithm {

	private final DynamicObject bill;

	public B2BOrderAlgorithmForBotp(DynamicObject bill) {
		this.bill = bill;
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	protected Object getValue(String key) {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	protected Object getValue(String key, int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	protected void setValue(String key, Object value) {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	protected void setValue(String key, Object value, int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	protected int getEntrySize() {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	protected kd.bos.dataentity.entity.DynamicObjectCollection getEntryDynColl() {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	protected kd.bos.dataentity.entity.DynamicObjectCollection getRecEntryDynColl() {
		throw new UnsupportedOperationException("issue 3");
	}

	@Override
	protected DynamicObject getRowInfo(int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}
}
