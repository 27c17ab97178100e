/*
 * Counts the current user's attention records by querying ocepfp_attention for rows whose user is
 * the current user id, loading only the id column and returning the row count.
 */
package kd.occ.ocbase.business.b2b;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;

/**
 * 商品业务帮助类
 */
public class ItemBusinessHelper {

	/**
	 * 当前用户关注商品数量
	 */
	public static int getAttentionCount() {
		QFilter filter = new QFilter("user", "=", UserUtil.getCurrUserId());
		return QueryServiceHelper.query("ocepfp_attention", "id", filter.toArray()).size();
	}
}
