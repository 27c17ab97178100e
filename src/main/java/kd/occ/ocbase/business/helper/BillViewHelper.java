/*
 * Refreshes form controls after values change, with one call per header field key or a single call
 * for one row of the given entry.
 */
package kd.occ.ocbase.business.helper;

import kd.bos.form.IFormView;

/**
 * 单据界面刷新帮助类
 */
public class BillViewHelper {

	/**
	 * 刷新字段
	 */
	public static void updateView(IFormView view, String... keys) {
		for (String key : keys) {
			view.updateView(key);
		}
	}

	/**
	 * 刷新单据体行
	 */
	public static void updateViewRow(IFormView view, int rowIndex, String entryKey) {
		view.updateView(entryKey, rowIndex);
	}
}
