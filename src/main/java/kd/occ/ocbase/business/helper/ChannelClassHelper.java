package kd.occ.ocbase.business.helper;

import java.util.Map;
import java.util.Set;

/**
 * 渠道分类帮助类
 */
public class ChannelClassHelper {

	public static Map<Long, Set<Long>> getChildChannelClasseIdMap(Set<Long> channelClassIdSet, boolean isIncludeSelf,
			boolean isOnlyEnable) {
		throw new UnsupportedOperationException("issue 5");
	}
}
