/*
 * Implements the extension point with an empty body, so the order is not read and extParam keeps
 * its entries unchanged.
 */
package kd.sdk.occ.ocbsoc.extpoint;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 取价参数扩展点的默认实现：不追加扩展参数
 */
public class SaleOrderFetchTaxPriceParam implements ISaleOrderFetchTaxPriceParam {

	@Override
	public void setItemTaxPriceParam(DynamicObject order, Map<String, Object> extParam) {
	}
}
