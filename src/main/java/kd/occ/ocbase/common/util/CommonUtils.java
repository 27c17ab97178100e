/*
 * Tests objects, collections, maps and arrays for null or empty, and creates default operation
 * options.
 */
package kd.occ.ocbase.common.util;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.OperateOption;

/**
 * 通用工具类
 */
public class CommonUtils {

	public static boolean isNull(Object obj) {
		// Only strings are checked for content, so whitespace-only text counts as null. Any other
		// object does not, even an empty collection passed as Object, because Java picks the
		// overload at compile time.
		return obj == null || obj instanceof String && ((String) obj).trim().isEmpty();
	}

	public static boolean isNull(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNull(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNull(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 操作参数
	 */
	public static OperateOption getOperateOption() {
		return OperateOption.create();
	}
}
