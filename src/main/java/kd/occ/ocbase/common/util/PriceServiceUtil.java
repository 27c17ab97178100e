/*
 * Prices items by calling PriceFetchService of the ocdpm app in the occ cloud through
 * DispatchServiceHelper, either for one parameter or for a list. Each method passes its argument
 * as the single service argument and casts the returned object to the expected type.
 */
package kd.occ.ocbase.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.constants.PriceFetchParam;
import kd.occ.ocbase.common.constants.PriceFetchResult;

/**
 * 价格服务（渠道价格应用提供）
 */
public class PriceServiceUtil {

	private static final String CLOUD_ID = "occ", APP_ID = "ocdpm", SERVICE_NAME = "PriceFetchService";

	public static PriceFetchResult getItemPrice(PriceFetchParam param) {
		return (PriceFetchResult) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, SERVICE_NAME, "getItemPrice",
				new Object[] { param });
	}

	/**
	 * 批量取价，结果按取价参数的唯一标识（getParamUniKey）对应
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, PriceFetchResult> batchGetItemPrice(List<PriceFetchParam> params) {
		// The cast is unchecked, so a map holding values of another type fails only when those
		// values are read.
		return (Map<String, PriceFetchResult>) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, SERVICE_NAME,
				"batchGetItemPrice", new Object[] { params });
	}
}
