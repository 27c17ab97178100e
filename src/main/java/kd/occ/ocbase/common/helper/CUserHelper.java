/*
 * Reads the current user's channel authorizations from ocdbd_channeluser. Only channels whose
 * enable is "1" and whose status is "C" are kept, and an optional role condition can narrow the
 * rows. Both public methods share one query routine. Collecting ids into a LinkedHashSet drops
 * repeats and keeps the order in which rows arrive.
 */
package kd.occ.ocbase.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.EnableStatusEnum;
import kd.occ.ocbase.common.enums.StatusEnum;
import kd.occ.ocbase.common.util.UserUtil;

/**
 * 当前用户帮助类
 */
public class CUserHelper {

	/**
	 * 当前用户可操作的渠道
	 */
	public static List<Long> getAuthorizedChannelIdList() {
		// Copies the set into a list; if no rows match, the list is empty.
		return new ArrayList<>(queryAuthorizedChannelIds(null));
	}

	/**
	 * 当前用户按角色可操作的渠道
	 */
	public static Set<Long> getAuthorizedChannelIdListByRole(long roleId) {
		// Returns the LinkedHashSet itself rather than a copy.
		return queryAuthorizedChannelIds(new QFilter("role", "=", roleId));
	}

	// 用户渠道授权中已启用、已审核的渠道，按授权顺序
	private static Set<Long> queryAuthorizedChannelIds(QFilter roleFilter) {
		QFilter filter = new QFilter("user", "=", UserUtil.getCurrUserId());
		filter.and("channel.enable", "=", EnableStatusEnum.ENABLE.getValue());
		filter.and("channel.status", "=", StatusEnum.AUDIT.getValue());
		if (roleFilter != null) {
			filter.and(roleFilter);
		}
		Set<Long> channelIds = new LinkedHashSet<>();
		// A channel granted under two roles yields two rows, for example ids 7 and 7, but add
		// keeps only one 7.
		for (DynamicObject row : QueryServiceHelper.query("ocdbd_channeluser", "channel", filter.toArray())) {
			channelIds.add(row.getLong("channel"));
		}
		return channelIds;
	}
}
