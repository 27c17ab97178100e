/*
 * Loads entities through BusinessDataServiceHelper after joining the wanted field names into one
 * select string.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QueryUtil {

	/**
	 * 加载数据，未指定字段时加载全部字段
	 */
	public static DynamicObject[] load(String entityName, QFilter[] filters, String[] selectFields) {
		// For {"id", "name"} the select string is "id,name".
		String select = selectFields == null || selectFields.length == 0 ? null : String.join(",", selectFields);
		return BusinessDataServiceHelper.load(entityName, select, filters);
	}
}
