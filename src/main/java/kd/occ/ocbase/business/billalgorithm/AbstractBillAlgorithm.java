package kd.occ.ocbase.business.billalgorithm;

/**
 * 单据计算基类（新算法）
 */
public abstract class AbstractBillAlgorithm extends kd.occ.ocbase.business.algorithm.AbstractBillAlgorithm {

	public void initPrecision() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean calByChange(String key) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean calByEntryChange(String key, int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void calTotalFields() {
		throw new UnsupportedOperationException("issue 3");
	}

	protected void calEntryAmountAndTax(int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	protected void calDiscountAmount(int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	protected void calBillActualTaxPrice(int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	protected void calSaleOrderActualTaxAmount(int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	protected void calSaleOrderTotalFields() {
		throw new UnsupportedOperationException("issue 3");
	}

	protected void calSaleOrderBeforeTaxAmount(int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	protected void calSaleOrderDiscountAmount(int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	protected void calSaleOrderStandardAmount(int rowIndex) {
		throw new UnsupportedOperationException("issue 3");
	}
}
