package kd.occ.ocbase.common.util;

/**
 * 系统参数
 */
public class SysParamsUtil {

	/**
	 * 销售订单是否合并取价
	 */
	public static boolean isMerGetPrice() {
		throw new UnsupportedOperationException("issue 3");
	}
}
