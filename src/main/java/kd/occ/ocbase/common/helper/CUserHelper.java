package kd.occ.ocbase.common.helper;

import java.util.List;
import java.util.Set;

/**
 * 当前用户帮助类
 */
public class CUserHelper {

	/**
	 * 当前用户可操作的渠道
	 */
	public static List<Long> getAuthorizedChannelIdList() {
		throw new UnsupportedOperationException("issue 5");
	}

	/**
	 * 当前用户按角色可操作的渠道
	 */
	public static Set<Long> getAuthorizedChannelIdListByRole(long roleId) {
		throw new UnsupportedOperationException("issue 5");
	}
}
