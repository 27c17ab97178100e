/*
 * Resolves which enabled resource-stock records the current user may use for a set of shops, then
 * loads them. The public query method asks the id resolver first. That resolver returns
 * caller-given ids unchanged; otherwise it picks one of two private paths, depending on whether
 * any enabled resource permission exists. Without one, it checks the user's type ids and lists
 * enabled resource stocks by strategy. With one, it maps shops to sale orgs through channel
 * authorizations, loads those orgs' permissions and filters their entry rows by user type, current
 * user and shop.
 */
package kd.occ.ocbase.business.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;

/**
 * 资源权限相关的帮助类
 */
public class ResourcePermHelper {

	/**
	 * 返回当前用户可用的中心仓对象集合
	 * 
	 * @param shopIds             渠道列表
	 * @param resourceStockIdList 中心仓ID列表
	 */
	public static DynamicObjectCollection queryResourcePermResourceStockDoColl(List<Long> shopIds,
			List<Long> resourceStockIdList) {
		// 获取可用的中心仓id列表，未传入时按资源权限分配或中心仓数据获取
		List<Long> channelResonrceStockIdList = getResourcePermResourceStockIdList(shopIds, resourceStockIdList);
		// Null rather than an empty collection is returned when no ids resolve, so callers must
		// null-check the result.
		if (CollectionUtils.isEmpty(channelResonrceStockIdList)) {
			return null;
		}
		// 组装过滤条件
		QFilter qFilter = new QFilter("enable", "=", "1");
		qFilter.and("", "", channelResonrceStockIdList);
		String selectFields = "id,stockorg,stock,resourceclass,channel,warehouse";
		return QueryServiceHelper.query("ococic_resourcestock", selectFields, qFilter.toArray());
	}

	/**
	 * 返回中心仓的id列表
	 * 
	 * @param shopIds             渠道列表
	 * @param resourceStockIdList 中心仓ID列表
	 */
	public static List<Long> getResourcePermResourceStockIdList(List<Long> shopIds, List<Long> resourceStockIdList) {
		// Ids passed in by the caller are returned as given, without any of the checks below;
		// shops are consulted only when this list is null or empty.
		if (CollectionUtils.isEmpty(resourceStockIdList)) {
			if (CollectionUtils.isEmpty(shopIds)) {
				return new ArrayList<>(0);
			}
			// 查询是否存在启用的资源权限分配
			QFilter exFilter = new QFilter("enable", "=", "1");
			// The existence check covers every enabled permission record, not only those for these
			// shops, so one enabled permission anywhere sends all callers down the permission
			// path.
			boolean isExistResPerm = QueryServiceHelper.exists("ocdbd_resourceperm", exFilter.toArray());
			if (isExistResPerm) {
				// 有资源权限分配，根据渠道列表获取资源权限对应的中心仓id列表
				resourceStockIdList = getResourcePermResourceStockIdList(shopIds);
			} else {// 无资源权限分配的情况，直接返回符合条件的中心仓数据
				resourceStockIdList = getResourceStockIdList(shopIds);
			}
		}
		return resourceStockIdList;
	}

	/**
	 * 无资源权限分配的情况下：返回所有符合要求的中心仓ID
	 * 
	 * @param shopIds 渠道列表
	 */
	private static List<Long> getResourceStockIdList(List<Long> shopIds) {
		DynamicObject userInfo = UserUtil.getUserInfo();
		// 用户的身份类型集合
		MulBasedataDynamicObjectCollection usertypes = (MulBasedataDynamicObjectCollection) userInfo
				.get("usertypes");
		if (CollectionUtils.isEmpty(usertypes)) {
			return new ArrayList<>(0);
		}
		// 身份类型的id
		List<Long> userTypeIds = usertypes.stream()
				.map(userType -> (Long) ((DynamicObject) userType.get("fbasedataid")).getPkValue())
				.collect(Collectors.toList());
		// Users holding neither type id 1 nor 4 get an empty list; holding either one is enough.
		if (!(userTypeIds.contains(1L) || userTypeIds.contains(4L))) {
			// 仅支持身份类型1、4
			return new ArrayList<>(0);
		}
		QFilter filter = new QFilter("stockstrategy", "=", "1");
		filter.and("enable", "=", "1");
		filter.and("resourceclass.classidentity", "", new char[]{});
		DynamicObjectCollection resStockCol = QueryServiceHelper.query("ococic_resourcestock", "",
				filter.toArray());
		if (CollectionUtils.isEmpty(resStockCol)) {
			return new ArrayList<>(0);
		}
		// 中心仓id的集合
		return resStockCol.stream().map(resStock -> resStock.getLong(""))
				.collect(Collectors.toList());
	}

	/**
	 * 存在资源权限分配时：返回所有符合要求的中心仓ID
	 * 
	 * @param shopIds 渠道列表
	 */
	private static List<Long> getResourcePermResourceStockIdList(List<Long> shopIds) {
		DynamicObject userInfo = UserUtil.getUserInfo();
		// 用户的身份类型集合
		MulBasedataDynamicObjectCollection usertypes = (MulBasedataDynamicObjectCollection) userInfo
				.get("usertypes");
		if (CollectionUtils.isEmpty(usertypes)) {
			return new ArrayList<>(0);
		}
		// 身份类型的id
		List<Long> userTypeIds = usertypes.stream()
				.map(userType -> (Long) ((DynamicObject) userType.get("fbasedataid")).getPkValue())
				.collect(Collectors.toList());
		// 根据渠道集合查询渠道授权，获取对应的销售组织id集合
		Set<Long> saleOrgIds = getChannelAuthorizeSaleOrgIdSet(shopIds);
		// Without an authorized sale org no permission can apply, so the permission query is
		// skipped.
		if (saleOrgIds == null || saleOrgIds.size() == 0) {
			return new ArrayList<>(0);
		}
		// 查询这些组织下启用的资源权限分配
		QFilter filter = new QFilter("org", "", saleOrgIds);
		filter.and("enable", "=", "1");
		filter.and("resourcestock.resourceclass.classidentity", "", new char[]{});
		// id,中心仓,是否含用户,渠道,用户
		String selectFields = "id,resourcestock,iscontaincuser,entryentity.channel,entryentity.bosuser";
		DynamicObjectCollection resPermCol = QueryServiceHelper.query("ocdbd_resourceperm", selectFields,
				filter.toArray());
		if (CollectionUtils.isEmpty(resPermCol)) {
			return new ArrayList<>(0);
		}
		long currUserId = UserUtil.getCurrUserId();
		// 被排除的资源权限的id
		int rowsize = resPermCol.size();
		// The query returns one row per entry row, so a permission id can appear on several rows;
		// this set remembers rejected ids so their remaining rows are skipped.
		Set<Long> excludepermids = new HashSet<>(rowsize);
		// 符合的中心仓的id
		List<Long> resstockids = new ArrayList<>(rowsize);
		for (DynamicObject resPerm : resPermCol) {
			// 权限被排除后，其后续分录行不再处理
			long id = resPerm.getLong("");
			if (excludepermids.contains(id)) {
				continue;
			}
			if (!(userTypeIds.contains(1L) || userTypeIds.contains(4L))) {
				// 仅支持身份类型1、4
				excludepermids.add(id);
				continue;
			}
			// 当前权限的值
			long resourcestockid = resPerm.getLong("resourcestock");
			boolean iscontaincuser = resPerm.getBoolean("iscontaincuser");
			long channelid = resPerm.getLong("entryentity.channel");
			long bosuserid = resPerm.getLong("entryentity.bosuser");

			// Type 1 is checked before type 4, so a user holding both follows the type 1 rule.
			// Under it, a row whose user is the current user rejects the whole permission, though
			// earlier rows of that permission may already have added its stock id.
			if (userTypeIds.contains(1L)) {
				if (currUserId == bosuserid) {
					excludepermids.add(id);
					continue;
				}
				// The contains check keeps stock ids unique while preserving first-seen order.
				if (!resstockids.contains(resourcestockid)) {
					resstockids.add(resourcestockid);
				}
			} else if (userTypeIds.contains(4L)) {
				// Type 4 keeps a row only when the permission includes users, the row's user is
				// not the current one and the row's channel lies outside the given shops. Any
				// other row rejects the permission; for example, iscontaincuser false rejects it
				// on its first row.
				if (iscontaincuser && currUserId != bosuserid && !shopIds.contains(channelid)) {
					if (!resstockids.contains(resourcestockid)) {
						resstockids.add(resourcestockid);
					}
				} else {
					excludepermids.add(id);
				}
			}
		}
		return resstockids;
	}

	/**
	 * @param shopIds 渠道列表
	 */
	private static Set<Long> getChannelAuthorizeSaleOrgIdSet(List<Long> shopIds) {
		// 通过渠道查询启用的渠道授权，获取对应的销售组织id集合
		QFilter channelFilter = new QFilter("orderchannel", "", shopIds);
		channelFilter.and("enable", "=", "1");
		DynamicObjectCollection channelSaleOrgCol = QueryServiceHelper.query("ocdbd_channel_authorize",
				"name,saleorg",
				channelFilter.toArray());
		if (CollectionUtils.isEmpty(channelSaleOrgCol)) {
			return new HashSet<Long>(0);
		}
		// Collecting to a set drops sale orgs shared by several shops.
		return channelSaleOrgCol.stream()
				.map(channelSaleOrg -> channelSaleOrg.getLong("saleorg"))
				.collect(Collectors.toSet());
	}

}
