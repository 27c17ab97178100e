/*
 * Tests whether a field key is defined on a header type, or on the row type of a named entry,
 * reading the types from a data model or a given type.
 */
package kd.occ.ocbase.business.helper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 元数据帮助类
 */
public class MetaDataHelper {

	/**
	 * 单据头是否存在字段
	 */
	public static boolean isExistField(IDataModel model, String key) {
		return isExistField(model.getDataEntity().getDataEntityType(), key);
	}

	/**
	 * 单据体是否存在字段
	 */
	public static boolean isExistField(IDataModel model, String entryKey, String key) {
		DynamicProperty entry = model.getDataEntity().getDataEntityType().getProperty(entryKey);
		// An unknown entry key, or a property with no entry type, gives false instead of failing.
		return entry != null && entry.getEntryType() != null && isExistField(entry.getEntryType(), key);
	}

	public static boolean isExistField(DynamicObjectType type, String key) {
		return type != null && type.getProperty(key) != null;
	}
}
