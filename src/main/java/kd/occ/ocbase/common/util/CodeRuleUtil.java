/*
 * Builds bill numbers as the current date in yyyyMMdd followed by a zero-padded serial that is
 * counted per entity name.
 */
package kd.occ.ocbase.common.util;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 编码规则：按实体生成新单据编号（日期+流水号）
 */
public class CodeRuleUtil {

	private static final Map<String, AtomicInteger> SERIALS = new ConcurrentHashMap<>();

	public static String getCodeRule(String entityName) {
		// The counters live only in this static map and nothing resets them, so the serial does
		// not restart when the date changes. For example, the third call for one entity gives the
		// date followed by 000003.
		int serial = SERIALS.computeIfAbsent(entityName, k -> new AtomicInteger()).incrementAndGet();
		return new SimpleDateFormat("yyyyMMdd").format(TimeServiceHelper.now()) + String.format("%06d", serial);
	}
}
