// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Typed records from the in-memory store. */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return DataStore.load(entityName, selectProperties, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pkArray) {
            DynamicObject record = DataStore.find(type.getName(), id(pk));
            if (record != null) {
                result.add(record);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        EntityMetadataCache.getDataEntityType(entityName);
        return DataStore.find(entityName, id(pk));
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return first(load(entityName, selectProperties, new QFilter("id", "=", id(pk)).toArray()));
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return first(load(entityName, selectProperties, filters));
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject record : load(entityName, selectProperties, filters)) {
            result.put(record.getPkValue(), record);
        }
        return result;
    }

    /** References are read from the store when they are first used, so nothing is left to fill here. */
    public static void loadRefence(Object[] dataEntities, DynamicObjectType type) {
    }

    private static DynamicObject first(DynamicObject[] records) {
        return records.length == 0 ? null : records[0];
    }

    /** A key as the store holds it: a Long, or a String that is not a number. */
    private static Object id(Object pk) {
        if (pk instanceof DynamicObject) {
            return id(((DynamicObject) pk).getPkValue());
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk.toString().matches("-?\\d+") ? (Object) Long.parseLong(pk.toString()) : pk.toString();
    }
}
