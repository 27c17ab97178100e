/*
 * String helpers that count only null or zero-length text as empty, and a join that tolerates
 * nulls.
 */
package kd.occ.ocbase.common.util;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String join(Object[] array, String separator) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; array != null && i < array.length; i++) {
			if (i > 0) {
				result.append(separator);
			}
			// Null elements add empty text, so {"a", null, "b"} joined by "," gives "a,,b". A null
			// array gives "".
			result.append(array[i] == null ? "" : array[i]);
		}
		return result.toString();
	}
}
