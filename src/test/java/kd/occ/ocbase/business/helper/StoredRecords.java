package kd.occ.ocbase.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The tests' data: records given as name/value pairs. */
public final class StoredRecords {
	/** Stores a record of the entity with the given name/value pairs. */
	public static DynamicObject save(String entity, Object... namesAndValues) {
		DynamicObject record = set(BusinessDataServiceHelper.newDynamicObject(entity), namesAndValues);
		SaveServiceHelper.save(new DynamicObject[] { record });
		return record;
	}

	/** Sets the given name/value pairs on the object. */
	public static DynamicObject set(DynamicObject obj, Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			obj.set((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return obj;
	}
}
