/*
 * Reads the ismergetprice switch from ocbsoc_sysparam. The query has no filter, so whichever
 * single parameter record comes back decides the answer.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 系统参数
 */
public class SysParamsUtil {

	/**
	 * 销售订单是否合并取价，未设置参数时不合并
	 */
	public static boolean isMerGetPrice() {
		DynamicObject param = QueryServiceHelper.queryOne("ocbsoc_sysparam", "ismergetprice", null);
		return param != null && param.getBoolean("ismergetprice");
	}
}
