package kd.occ.ocbase.common.util;

import java.util.List;
import java.util.Map;

import kd.occ.ocbase.common.constants.PriceFetchParam;
import kd.occ.ocbase.common.constants.PriceFetchResult;

/**
 * 价格服务
 */
public class PriceServiceUtil {

	public static PriceFetchResult getItemPrice(PriceFetchParam param) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static Map<String, PriceFetchResult> batchGetItemPrice(List<PriceFetchParam> params) {
		throw new UnsupportedOperationException("issue 3");
	}
}
