/*
 * Opens a form by id in the given view through a fresh FormShowParameter. Each overload differs
 * only in how custom parameters are attached.
 */
package kd.occ.ocbase.common.handler;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * 报表打开处理
 */
public class ReportHandle {

	/**
	 * 打开报表，传入自定义参数
	 */
	public static void showReport(IFormView view, String reportFormId, Map<String, Object> customParams) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(reportFormId);
		// Copies every map entry as one custom parameter; an empty map opens the form with none.
		customParams.forEach(parameter::setCustomParam);
		view.showForm(parameter);
	}

	/**
	 * 打开报表，传入一个数组参数
	 */
	public static void showReport(IFormView view, String reportFormId, String paramKey, Object[] paramValues) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(reportFormId);
		// The whole array is stored under one key as a single parameter value.
		parameter.setCustomParam(paramKey, paramValues);
		view.showForm(parameter);
	}
}
