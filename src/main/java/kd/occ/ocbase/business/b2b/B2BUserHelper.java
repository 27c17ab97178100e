/*
 * Resolves and stores the current user's login channel and supply relation, a channel
 * authorization record kept in ocepfp_logininfo, and derives portal badges and list filters from
 * the user's context. getLoginCustomerEntity reads the login record. If its channel is not among
 * the user's authorized channels, or its supplier relation is no longer valid, it rewrites the
 * record to the first authorized channel through saveLoginCustomer and reads it again.
 * saveLoginCustomer and updateLoginInfo fill a missing supplier id from
 * getChannelAuthByOrderChannelId, which prefers the default valid authorization for the channel.
 * The badge methods push cart and attention counts to controls on an enclosing view.
 */
package kd.occ.ocbase.business.b2b;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BadgeInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Vector;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.enums.Checked;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.model.BMallAppInfo;
import kd.occ.ocbase.common.status.Status;
import kd.occ.ocbase.common.util.UserUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 用户助手
 *
 */
public class B2BUserHelper {

	/**
	 * 获取当前用户的登录渠道ID，没有时返回0
	 */
	@SdkDeprecated
	public static long getLoginChannelId() {
		// Returns 0 when the user has no authorized channels or no readable login record, instead
		// of throwing.
		DynamicObject loginInfoObject = getLoginCustomerEntity(false);
		if (loginInfoObject != null) {
			return loginInfoObject.getLong("channel");
		}
		return 0;
	}

	@SdkDeprecated
	public static long getLoginSupplyRelationId(){
		// Passes true, so a missing login record throws rather than returning null.
		DynamicObject loginInfo = getLoginCustomerEntity(true);
		long supplierId = loginInfo.getLong("supplierid");
		long channelId = loginInfo.getLong("channel");
		// If a channel is set but its stored relation is invalid, a replacement is looked up and
		// persisted. If none is found, both the stored and the returned id become 0.
		if (channelId != 0 && !checkSupplyRelationEnable(supplierId)) {
			supplierId = getChannelAuthByOrderChannelId(channelId);
			saveLoginCustomer(channelId, supplierId, loginInfo);
		}
		return supplierId;
	}

	/**
	 * 检查供货关系是否有效
	 * @param supplierId
	 */
	public static boolean checkSupplyRelationEnable(long supplierId) {
		// Zero short-circuits to false without a query.
		if (supplierId == 0) {
			return false;
		}
		// Valid means the authorization and its sale org are both enabled, and the sale channel is
		// either empty (id 0) or both audited and enabled.
		QFilter filter = new QFilter("id", "=", supplierId);
		filter.and("enable", "=", Checked.YES.toString());
		filter.and("saleorg.enable", "=", Checked.YES.toString());
		filter.and(new QFilter("salechannel", "=", 0L)
				.or(new QFilter("salechannel.status", "=", Status.AUDITED.toString())
						.and("salechannel.enable", "=", Checked.YES.toString())));

		return QueryServiceHelper.exists("ocdbd_channel_authorize", filter.toArray());
	}

	/**
	 * 判断当前视图的父视图是否已没有上级视图
	 *
	 * @param view
	 */
	public static boolean checkIsFromDp(IFormView view) {
		// True only when the parent view itself has no parent; a view without a parent gives false.
		return view != null && view.getParentView() != null && view.getParentView().getParentView() == null;
	}

	/**
	 * 获取用户登录渠道，如果没有，则返回授权渠道中第一个渠道
	 * @param throwExceptionIfNoChannel 是否需要抛出异常
	 */
	@SdkDeprecated
	public static DynamicObject getLoginCustomerEntity(boolean throwExceptionIfNoChannel) {
		// Stays null when the user has no authorized channels, which then throws only if the
		// caller asked for it.
		DynamicObject loginInfoObject = null;
		List<Long> authorizedChannelIds = CUserHelper.getAuthorizedChannelIdList();
		if (!authorizedChannelIds.isEmpty()) {
			QFilter filter = new QFilter("user", "=", UserUtil.getCurrUserId());
			// A login record whose channel is disabled is not found, so it is treated like a
			// missing record and goes to the else branch.
			filter.and("channel.enable", "=", Checked.YES.toString());
			loginInfoObject = QueryServiceHelper.queryOne("ocepfp_logininfo", loginInfoSelectField,
					filter.toArray());
			// Example: with authorized channels [5, 8], a stored channel of 8 with a valid
			// supplier is kept as is, while a stored channel of 9 is switched to 5.
			if (null != loginInfoObject && authorizedChannelIds.contains(loginInfoObject.getLong("channel"))) {
				//当前登录渠道有授权
				long supplierId = loginInfoObject.getLong("supplierid.id");
				if (!checkSupplyRelationEnable(supplierId)) {
					long loginCustomerId = authorizedChannelIds.get(0);
					// The old record only signals that one exists, since saveLoginCustomer reloads
					// it by user. Supplier id 0 makes it derive the default authorization for the
					// new channel.
					saveLoginCustomer(loginCustomerId, loginInfoObject);
					// Re-queries so the caller gets the saved values, including the joined channel
					// and supplier names.
					loginInfoObject = QueryServiceHelper.queryOne("ocepfp_logininfo", loginInfoSelectField,
							filter.toArray());
				}
			} else {
				//当前登录渠道没有授权
				long loginCustomerId = authorizedChannelIds.get(0);
				// The record may be null here, which makes saveLoginCustomer create a new one
				// instead of updating.
				saveLoginCustomer(loginCustomerId, loginInfoObject);
				loginInfoObject = QueryServiceHelper.queryOne("ocepfp_logininfo", loginInfoSelectField,
						filter.toArray());
			}
		}

		if (null == loginInfoObject && throwExceptionIfNoChannel) {
			throw new KDBizException(
					ResManager.loadKDString("未设置用户渠道，请先设置用户渠道", "B2BUserHelper_0", "occ-ocbase-business"));
		}
		return loginInfoObject;
	}



	// 获取当前登录人按角色有权限的渠道
	public static final List<Object> getLoginAuthrizedCustomer() {
		// Returns a new mutable list copied from the role-based channel ids.
		return new ArrayList<>(CUserHelper.getAuthorizedChannelIdListByRole(1252179574154954752L));
	}

	@SdkDeprecated
	public static final void updateLoginInfo(long loginCustomerId,long supplierId) {
		// Loads every login record of the current user, since more than one can exist.
		QFilter filter = new QFilter("user", "=", UserUtil.getCurrUserId());
		DynamicObject[] loginInfoArray = BusinessDataServiceHelper.load("ocepfp_logininfo", loginInfoSelectField,
				filter.toArray());
		if (loginInfoArray == null || loginInfoArray.length == 0) {
			// 新建用户登录信息
			saveLoginCustomer(loginCustomerId, supplierId, null);
		} else {
			// Only the record at index 1 is deleted; index 0 is the one updated and kept.
			if (loginInfoArray.length > 1) {
				// 删除多余的一条登录信息
				long needDeleteId = loginInfoArray[1].getLong("id");
				QFilter deleteFilter = new QFilter("id", "=", needDeleteId);
				DeleteServiceHelper.delete("ocepfp_logininfo", deleteFilter.toArray());
			}
			loginInfoArray[0].set("channel", loginCustomerId);
			// A supplier id of 0 means the default authorization for the channel is looked up, and
			// 0 is stored if none exists.
			if (supplierId == 0L) {
				supplierId = getChannelAuthByOrderChannelId(loginCustomerId);
			}
			loginInfoArray[0].set("supplierid", supplierId);
			loginInfoArray[0].set("logintime", new Date());
			SaveServiceHelper.save(loginInfoArray[0].getDataEntityType(), new DynamicObject[] { loginInfoArray[0] });
		}
	}

	public static final void saveLoginCustomer(long loginCustomerId,DynamicObject oldLoginCustomer) {
		// Passing supplier 0 makes the supplier be derived from the channel.
		saveLoginCustomer(loginCustomerId, 0L, oldLoginCustomer);
	}

	public static final void saveLoginCustomer(long loginCustomerId,long supplierId,DynamicObject oldLoginCustomer) {
		if(supplierId == 0L){
			supplierId = getChannelAuthByOrderChannelId(loginCustomerId);
		}
		// Starts as a new unsaved record. When an old record is given, it is replaced by the
		// stored record loaded by user, so only the old record's non-null state matters, not its
		// values.
		DynamicObject logincustomer = new DynamicObject(EntityMetadataCache.getDataEntityType("ocepfp_logininfo"));
		if (null != oldLoginCustomer) {
			// 已有记录，更新记录
			QFilter filter = new QFilter("user", "=", UserUtil.getCurrUserId());
			logincustomer = BusinessDataServiceHelper.loadSingle("ocepfp_logininfo",
					String.join(",", "id", "user", "channel", "supplierid", "logintime"),
					filter.toArray()
					);
		}
		// The same four fields are written on both paths, so a new record belongs to the current
		// user.
		logincustomer.set("user", UserUtil.getCurrUserId());
		logincustomer.set("channel", loginCustomerId);
		logincustomer.set("logintime", new Date());
		logincustomer.set("supplierid", supplierId);
		SaveServiceHelper.save(new DynamicObject[] { logincustomer });
	}

	/**
	 * Returns the id of the first valid authorization for the order channel. Sorting by isdefault
	 * descending puts the default first, and 0 is returned when none match.
	 */
	private static final long getChannelAuthByOrderChannelId(long orderChannelId) {
		long id = 0L;
		QFilter filter = new QFilter("orderchannel", "=", orderChannelId);
		filter.and(new QFilter("enable", "=", Checked.YES.toString()));
		filter.and("saleorg.enable", "=", Checked.YES.toString()); // 销售组织有效
		filter.and(new QFilter("salechannel", "=", 0L)
				.or(new QFilter("salechannel.status", "=", Status.AUDITED.toString())
						.and("salechannel.enable", "=", Checked.YES.toString()))); // 源渠道有效
		// 按照默认字段降序排列，让默认的流向在前
		DynamicObjectCollection customerAuthorizes = QueryServiceHelper.query("ocdbd_channel_authorize", "id",
				filter.toArray(), "isdefault desc");
		if (customerAuthorizes != null && !customerAuthorizes.isEmpty()) {
			id = customerAuthorizes.get(0).getLong("id");
		}

		return id;
	}
	
	/**
	 * Shared select list for the login record. Dotted entries such as supplierid.id read fields of
	 * the referenced record, which is what getLoginCustomerEntity reads.
	 */
	private static final String loginInfoSelectField = String.join(",", 
			"id",
			"channel", String.join(".", "channel", "id"),String.join(".", "channel", "name"), //渠道
			"user",
			"logintime",
			
			"isdefaluttheme", "iscustomtheme", "themecolor",
			
			"tabshowtype", "pageopentype",
			//供货关系
			"supplierid", String.join(".", "supplierid", "id"),String.join(".", "supplierid", "name")
			);
	

	@SdkDeprecated
	public static final void setShopCarBadgeInfo(IFormView view) {
		// The count is queried even when view is null and nothing gets updated.
		int shopCarCount = B2BCartHelper.getShopCarCount();
		IFormView mainview = null;
        if (view != null) {
            // The custom portal uses the main view and any other portal uses the parent view. The
            // badge is set only if that view has a shopcar control.
            mainview = BMallAppInfo.isFromCustomOccPortal() ? view.getMainView() : view.getParentView();
        }
		if (mainview != null) {
			Vector shopCart = mainview.getControl("shopcar");
			if(shopCart == null) {
				return;
			}
			BadgeInfo badgeInfo = new BadgeInfo();
			badgeInfo.setCount(shopCarCount);
			shopCart.setBadgeInfo(badgeInfo);
			view.sendFormAction(mainview);
		}
	}

	/**
	 * The caller picks the target here: isMainView puts the badge on the view itself, otherwise on
	 * its parent, and the portal flag is not consulted.
	 */
	public static void setMallShopCarBadgeInfo(IFormView view, boolean isMainView) {
		int shopCarCount = B2BCartHelper.getShopCarCount();
		if (view == null) {
			return;
		}
		IFormView mainview = isMainView ? view : view.getParentView();
		if (mainview != null) {
			if(mainview.getControl("shopcar") == null){
				return;
			}
			Vector shopCart = mainview.getControl("shopcar");
			if(shopCart == null) {
				return;
			}
			BadgeInfo badgeInfo = new BadgeInfo();
			badgeInfo.setCount(shopCarCount);
			shopCart.setBadgeInfo(badgeInfo);
			view.sendFormAction(mainview);
		}
	}

	@SdkDeprecated
	public static final void setAttentionBadgeInfo(IFormView view) {
		// Same view lookup as setShopCarBadgeInfo, but for the attention control and the count
		// from ItemBusinessHelper.
		int attentionCount = ItemBusinessHelper.getAttentionCount();
		IFormView mainview = null;
        if (view != null) {
            mainview = BMallAppInfo.isFromCustomOccPortal() ? view.getMainView() : view.getParentView();
        }
		if (mainview != null) {
			Vector attention = mainview.getControl("attention");
			if(attention == null) {
				return;
			}
			BadgeInfo badgeInfo = new BadgeInfo();
			badgeInfo.setCount(attentionCount);
			attention.setBadgeInfo(badgeInfo);
			view.sendFormAction(mainview);
		}
	}

	// 按实体限定经销商门户列表的数据范围
	public static final void addDealerPortalListFilter(String entityId, List<QFilter> filters) {
		// A null entityId throws NullPointerException in the switch, and entities not listed get
		// no added filter.
		switch (entityId) {
			// Customer falls through to organization, so both restrict the list to id 0.
			case "bd_customer":
				//客户资料
			case "bos_org":
				//财务组织
				filters.add(new QFilter("id", "=", 0L));
				break;
			case "ocdbd_channel": {
				//渠道
				List<Long> channelIdList = CUserHelper.getAuthorizedChannelIdList();
				// An empty authorized list yields an in-filter with no values.
				filters.add(new QFilter("id", "in", channelIdList));
				break;
			}
			case "bos_user": {
				//人员
				filters.add(new QFilter("id", "=", UserUtil.getCurrUserId()));
				break;
			}
		}
	}
}
