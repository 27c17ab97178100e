/*
 * Reads values from a DynamicObject while tolerating a null object: the readers return 0, an empty
 * string, zero or null instead of failing. Key reads go through toLong, which unwraps a referenced
 * DynamicObject to its primary key, so a reference property yields the referenced record's id. The
 * two setters write the value directly and have no null guard.
 */
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象取值工具类，空对象取默认值
 */
public class DynamicObjectUtils {

	public static long getPkValue(DynamicObject dynObj) {
		return dynObj == null ? 0L : toLong(dynObj.getPkValue());
	}

	/**
	 * 引用属性的主键，属性为空时为0
	 */
	public static long getPkValue(DynamicObject dynObj, String key) {
		return dynObj == null ? 0L : toLong(dynObj.get(key));
	}

	public static long getDynamicObjectLPkValue(DynamicObject dynObj, String key) {
		return getPkValue(dynObj, key);
	}

	public static DynamicObject getDynamicObject(DynamicObject dynObj, String key) {
		return dynObj == null ? null : dynObj.getDynamicObject(key);
	}

	public static String getString(DynamicObject dynObj, String key) {
		return dynObj == null ? "" : dynObj.getString(key);
	}

	public static long getLong(DynamicObject dynObj, String key) {
		return dynObj == null ? 0L : dynObj.getLong(key);
	}

	public static BigDecimal getBigDecimal(DynamicObject dynObj, String key) {
		return dynObj == null ? BigDecimal.ZERO : BigDecimalUtil.toBigDecimal(dynObj.get(key));
	}

	/**
	 * 按长整型主键设置引用属性
	 */
	public static void setDynamicObjectLPkValue(DynamicObject dynObj, String key, long pk) {
		dynObj.set(key, pk);
	}

	/**
	 * 按字符串主键设置引用属性
	 */
	public static void setDynamicObjectSPkValue(DynamicObject dynObj, String key, String pk) {
		dynObj.set(key, pk);
	}

	/**
	 * A referenced object is unwrapped by one recursive call. Null or blank text gives 0, and a
	 * Number is cut to long. Other text must parse, so "12" gives 12 while "x" throws
	 * NumberFormatException.
	 */
	private static long toLong(Object value) {
		if (value instanceof DynamicObject) {
			return toLong(((DynamicObject) value).getPkValue());
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return CommonUtils.isNull(value) ? 0L : Long.parseLong(value.toString());
	}
}
