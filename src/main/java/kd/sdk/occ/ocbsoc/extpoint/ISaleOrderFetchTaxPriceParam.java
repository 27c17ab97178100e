/*
 * Lets an implementation add entries to the caller's extParam map for one order. Nothing is
 * returned.
 */
package kd.sdk.occ.ocbsoc.extpoint;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 销售订单取价参数扩展点：扩展插件按订单填充取价扩展参数
 */
public interface ISaleOrderFetchTaxPriceParam {

	void setItemTaxPriceParam(DynamicObject order, Map<String, Object> extParam);
}
