package kd.occ.ocbase.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Stores a record of the entity with the given name/value pairs, as the tests' data. */
public final class StoredRecords {
	public static DynamicObject save(String entity, Object... namesAndValues) {
		DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			record.set((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		SaveServiceHelper.save(new DynamicObject[] { record });
		return record;
	}
}
