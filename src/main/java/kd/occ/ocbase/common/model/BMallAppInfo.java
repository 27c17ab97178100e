package kd.occ.ocbase.common.model;

/**
 * 商城应用信息
 */
public class BMallAppInfo {

	public static boolean isFromCustomOccPortal() {
		throw new UnsupportedOperationException("issue 5");
	}
}
