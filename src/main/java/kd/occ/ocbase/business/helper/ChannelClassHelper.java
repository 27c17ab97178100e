/*
 * Expands channel classes into their descendants. One query loads every class that has a parent,
 * the rows are grouped into a parent-to-children map, and a breadth-first walk from each requested
 * class collects every id reachable below it.
 */
package kd.occ.ocbase.business.helper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.Enable;

/**
 * 渠道分类帮助类
 */
public class ChannelClassHelper {

	/**
	 * 各渠道分类及其所有下级分类（Key：渠道分类；Value：下级分类，可含自身）；只取启用时，停用分类及其下级不计入
	 */
	public static Map<Long, Set<Long>> getChildChannelClasseIdMap(Set<Long> channelClassIdSet, boolean isIncludeSelf,
			boolean isOnlyEnable) {
		QFilter filter = new QFilter("parent", "!=", 0L);
		// Disabled classes are left out of the map, so their descendants cannot be reached through
		// them either.
		if (isOnlyEnable) {
			filter.and("enable", "=", Enable.ENABLE.toString());
		}
		Map<Long, List<Long>> parent2ChildIdsMap = new HashMap<>();
		for (DynamicObject row : QueryServiceHelper.query("ocdbd_channelclass", "id,parent", filter.toArray())) {
			parent2ChildIdsMap.computeIfAbsent(row.getLong("parent"), k -> new ArrayList<>()).add(row.getLong("id"));
		}
		Map<Long, Set<Long>> result = new HashMap<>(channelClassIdSet.size());
		for (Long channelClassId : channelClassIdSet) {
			Set<Long> classIdSet = new LinkedHashSet<>();
			if (isIncludeSelf) {
				classIdSet.add(channelClassId);
			}
			Deque<Long> parentIds = new ArrayDeque<>();
			parentIds.add(channelClassId);
			while (!parentIds.isEmpty()) {
				for (Long childId : parent2ChildIdsMap.getOrDefault(parentIds.poll(), Collections.emptyList())) {
					// An id already collected is not queued again, so each class is expanded at
					// most once even when parent links repeat.
					if (classIdSet.add(childId)) {
						parentIds.add(childId);
					}
				}
			}
			// Every requested id gets an entry; an id with no children maps to an empty set when
			// isIncludeSelf is false.
			result.put(channelClassId, classIdSet);
		}
		return result;
	}
}
