/*
 * Supports quick editing of audited records. doChange locks the record under a "quickchange"
 * mutex, sets its status to saved in the model and in storage, and leaves a "quickchange" flag and
 * an "entityName-id" key in the page cache. restoreData later reads that key, sets the stored
 * record back to audited and clears the flag. The OperateOption overloads let operations carry the
 * same flag, setting the status to audited and removing the variable afterwards; all of them find
 * the status field through getStatusField.
 */
package kd.occ.ocbase.business.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.enums.Enable;
import kd.occ.ocbase.common.status.Status;
import kd.occ.ocbase.common.util.StringUtils;

public class QuickChangeHelper {

	private QuickChangeHelper() {

	}

	/**
	 * 修改切换页面时返还数据
	 */
	public static final void restoreData(IDataModel model, IPageCache pageCache) {
		// A missing or malformed cache entry leaves pk at 0, so nothing is reloaded and only the
		// flag is cleared.
		Long pk = 0L;
		String dynamicObjectType = "";

		String id = pageCache.get("id");
		if (StringUtils.isNotEmpty(id)) {
			// The cache value is written by doChange as entity name and id joined by "-", so
			// "sometype-123" gives type "sometype" and pk 123.
			String[] arr = id.split("-");
			if (arr != null && arr.length >= 2) {
				dynamicObjectType = arr[0];
				pk = Long.parseLong(arr[1]);
			}
		}
		if (pk != 0L) {
			DynamicObject object = null;
			try {
				object = BusinessDataServiceHelper.loadSingle(pk, dynamicObjectType);
				object.set(getStatusField(object), Status.AUDITED.toString());
				SaveServiceHelper.update(object);
			} catch (Exception e) {
				// Any failure, including a load or save error, is rethrown as a business exception
				// carrying only the original message.
				throw new KDBizException(e.getMessage());
			}

		}
		pageCache.remove("quickchange");
	}

	/**
	 * 执行修改操作
	 */
	public static final void doChange(BeforeDoOperationEventArgs args, IDataModel model, IFormView view,
			IPageCache pageCache) {
		DynamicObject data = model.getDataEntity();
		// The operation is handled here only when the mutex is obtained; otherwise the method
		// returns without cancelling it.
		boolean lock = MutexHelper.require(view, data.getDynamicObjectType().getName(), data.getPkValue(), "quickchange",
				false, new StringBuilder());
		if (lock) {
			// The original operation is cancelled in every locked case, whether the checks below
			// pass or fail.
			args.setCancel(true);
			String status = data.getString(getStatusField(data));
			if (!Status.AUDITED.toString().equals(status)) {
				view.showErrorNotification(ResManager.loadKDString("必须是已审核的数据才可以快速修改。",
						"QuickChangeHelper_0", "occ-ocbase-business"));
				args.setCancel(true);
				return;
			}
			// Records without an "enable" property skip this check.
			if (data.containsProperty("enable") && !Enable.ENABLE.toString().equals(data.getString("enable"))) {
				view.showErrorNotification(ResManager.loadKDString("必须是可用的数据才可以快速修改。",
						"QuickChangeHelper_1", "occ-ocbase-business"));
				args.setCancel(true);
				return;
			}
			pageCache.put("quickchange", Boolean.TRUE.toString());
			pageCache.put("id", String.join("-", data.getDataEntityType().getName(), data.getString("id")));
			// The status is set both on the open model and on a freshly loaded copy that is saved,
			// so the form and the stored record both read saved.
			data.set(getStatusField(data), Status.SAVED.toString());
			DynamicObject object = BusinessDataServiceHelper.loadSingle(data.getPkValue(),
					data.getDynamicObjectType().getName());
			object.set(getStatusField(object), Status.SAVED.toString());
			SaveServiceHelper.update(object);
		}

	}

	public static final boolean isQuickChange(OperateOption operateOption) {
		String changeIndex = Boolean.FALSE.toString();
		if (operateOption.getVariables().containsKey("quickchange")) {
			changeIndex = operateOption.getVariableValue("quickchange");
		}
		// A variable that is present but empty counts as false.
		return StringUtils.isNotEmpty(changeIndex) ? Boolean.parseBoolean(changeIndex) : false;
	}

	public static final boolean isQuickChange(IPageCache pageCache) {
		boolean isQuickChange = false;
		if (pageCache != null) {
			String param = pageCache.get("quickchange");
			isQuickChange = StringUtils.isNotEmpty(param) ? Boolean.parseBoolean(param) : false;
		}
		return isQuickChange;
	}

	public static void setDataStatus(DynamicObject data, OperateOption operateOption) {
		if (isQuickChange(operateOption)) {
			data.set(getStatusField(data), Status.AUDITED.toString());
		}
	}

	public static final void afterExecuteOperationTransaction(OperateOption operateOption) {
		if (isQuickChange(operateOption)) {
			operateOption.removeVariable("quickchange");
		}
	}

	/**
	 * 获取状态字段名
	 */

	private static String getStatusField(DynamicObject dyObj) {				
		// billstatus wins when both properties exist; a null object, or one with neither property,
		// throws.
		if (dyObj != null) {
			if (dyObj.containsProperty("billstatus")) {
				return "billstatus";
			} else if (dyObj.containsProperty("status")) {
				return "status";
			}
		}

		throw new KDBizException(ResManager.loadKDString("动态对象不包含状态字段，不支持使用快速修改功能。",
				"QuickChangeHelper_2", "occ-ocbase-business"));
	}

}
