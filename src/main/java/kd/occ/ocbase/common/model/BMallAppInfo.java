/*
 * Keeps a per-thread flag for whether the current request came from the custom portal. Each thread
 * starts at false and keeps the last value set on it.
 */
package kd.occ.ocbase.common.model;

/**
 * 商城应用信息
 */
public class BMallAppInfo {

	private static final ThreadLocal<Boolean> FROM_CUSTOM_OCC_PORTAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

	public static boolean isFromCustomOccPortal() {
		return FROM_CUSTOM_OCC_PORTAL.get();
	}

	/**
	 * 由宿主按当前请求的入口设置：是否来自自定义门户
	 */
	public static void setFromCustomOccPortal(boolean fromCustomOccPortal) {
		FROM_CUSTOM_OCC_PORTAL.set(fromCustomOccPortal);
	}
}
