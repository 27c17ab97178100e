/*
 * Gets the current user's id from UserServiceHelper and loads the whole bos_user record for that
 * id.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 当前用户工具类
 */
public class UserUtil {

	public static long getCurrUserId() {
		return UserServiceHelper.getCurrentUserId();
	}

	/**
	 * 当前用户信息，含身份类型usertypes
	 */
	public static DynamicObject getUserInfo() {
		return BusinessDataServiceHelper.loadSingle(getCurrUserId(), "bos_user");
	}
}
