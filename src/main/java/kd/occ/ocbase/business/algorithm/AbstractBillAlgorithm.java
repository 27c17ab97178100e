/*
 * Gives bill calculations a way to read and write data without fixing where that data lives.
 * Subclasses read and write header fields, entry-row fields, the item and receipt entry
 * collections and single rows, and the two getNullToZero helpers turn any value they read into a
 * BigDecimal through BigDecimalUtil.
 */
package kd.occ.ocbase.business.algorithm;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.common.util.BigDecimalUtil;

/**
 * 单据计算基类：子类提供单据数据的取值、赋值
 */
public abstract class AbstractBillAlgorithm {

	protected abstract Object getValue(String key);

	protected abstract Object getValue(String key, int rowIndex);

	protected abstract void setValue(String key, Object value);

	protected abstract void setValue(String key, Object value, int rowIndex);

	protected abstract int getEntrySize();

	protected abstract DynamicObjectCollection getEntryDynColl();

	protected abstract DynamicObjectCollection getRecEntryDynColl();

	protected abstract DynamicObject getRowInfo(int rowIndex);

	/**
	 * 头字段值，空值为0
	 */
	protected BigDecimal getNullToZero(String key) {
		return BigDecimalUtil.toBigDecimal(getValue(key));
	}

	/**
	 * 分录字段值，空值为0
	 */
	protected BigDecimal getNullToZero(String key, int rowIndex) {
		return BigDecimalUtil.toBigDecimal(getValue(key, rowIndex));
	}
}
