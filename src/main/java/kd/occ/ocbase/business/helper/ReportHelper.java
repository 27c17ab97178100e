/*
 * Opens related-analysis report forms from a form view by passing ids or lookup values to
 * ReportHandle.showReport under a fixed report key and parameter name. Each method does nothing
 * when its id is not positive or its array is null or empty, so callers need no guard of their
 * own.
 */
package kd.occ.ocbase.business.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.occ.ocbase.common.handler.ReportHandle;
import kd.occ.ocbase.common.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 
 *
 * description: 相关分析辅助类
 */
public class ReportHelper {

	private ReportHelper() {

	}

	/**
	 * 查询物流信息
	 * 
	 * @param formView
	 * @param logisticCompanyId
	 * @param logisticNo
	 * @param phone
	 */
	@SdkDeprecated
	public static final void showLogisticQueryRPT(IFormView formView, long logisticCompanyId, String logisticNo,
			String phone) {
		// Both a company id and a logistic number are needed; the phone is passed as given, even
		// when null or empty.
		if (logisticCompanyId > 0 && StringUtils.isNotEmpty(logisticNo)) {
			Map<String, Object> customParams = new HashMap<>(3);
			customParams.put("LogisticsCompanyId", logisticCompanyId);
			customParams.put("LogisticNo", logisticNo);
			customParams.put("Phone", phone);
			ReportHandle.showReport(formView, "ocdbd_logisticqueryrpt", customParams);
		}
	}

	/**
	 * 查看管控商品
	 * 
	 * @param formView
	 * @param channelId
	 */
	public static final void showControlSaleItemRPT(IFormView formView, long channelId) {
		if (channelId > 0) {
			// A single channel id goes in as a one-element array under "ChannelIdArray", while the
			// array overload below sends authorization ids under "ChannelAuthorizeIdArray" to the
			// same report.
			ReportHandle.showReport(formView, "ocdbd_controlsaleitemrpt", "ChannelIdArray", new Object[] { channelId });
		}
	}

	/**
	 * 查看管控商品
	 * 
	 * @param formView
	 * @param channelAuthorizeIdArray
	 */
	public static final void showControlSaleItemRPT(IFormView formView, Object[] channelAuthorizeIdArray) {
		if (channelAuthorizeIdArray != null && channelAuthorizeIdArray.length > 0) {
			ReportHandle.showReport(formView, "ocdbd_controlsaleitemrpt", "ChannelAuthorizeIdArray",
					channelAuthorizeIdArray);
		}
	}

	/**
	 * 查看渠道关系
	 * 
	 * @param formView
	 * @param channelIdArray
	 */
	public static final void showChannelLinkRPT(IFormView formView, Object[] channelIdArray) {
		if (channelIdArray != null && channelIdArray.length > 0) {
			ReportHandle.showReport(formView, "ocdbd_channellinkrpt", "ChannelIdArray", channelIdArray);
		}
	}

	/**
	 * 显示渠道关系图
	 * 
	 * @param formView
	 * @param channelIdArray
	 */
	public static final void showChannelRPT(IFormView formView, Object[] channelIdArray) {
		if (channelIdArray != null && channelIdArray.length > 0) {
			ReportHandle.showReport(formView, "ocdbd_channelrpt", "ChannelIdArray", channelIdArray);
		}
	}

	/**
	 * 显示渠道授权关系
	 * 
	 * @param formView
	 * @param channelId
	 */
	public static final void showChannelAuthorizeRPT(IFormView formView, long channelId) {
		if (channelId > 0) {
			// Delegates to the array overload, whose null and empty checks always pass for this
			// one-element array.
			showChannelAuthorizeRPT(formView, new Object[] { channelId });
		}
	}

	/**
	 * 显示渠道授权关系
	 * 
	 * @param formView
	 * @param channelIdArray
	 */
	public static final void showChannelAuthorizeRPT(IFormView formView, Object[] channelIdArray) {
		if (channelIdArray != null && channelIdArray.length > 0) {
			ReportHandle.showReport(formView, "ocdbd_channelauthrpt", "ChannelIdArray", channelIdArray);
		}
	}

}
