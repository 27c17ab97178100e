// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A model over one DynamicObject; a row field is found in the entry that holds it. */
public class PlainDataModel implements IDataModel {
    private final DynamicObject dataEntity;

    public PlainDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** Nothing is held back while the model initialises, so these mark nothing. */
    public void beginInit() {
    }

    public void endInit() {
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public Object getValue(String key, int rowIndex) {
        return row(key, rowIndex).get(key);
    }

    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    public void setValue(String key, Object value, int rowIndex) {
        row(key, rowIndex).set(key, value);
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    private DynamicObject row(String key, int rowIndex) {
        for (DynamicProperty p : dataEntity.getDataEntityType().getProperties()) {
            if (DynamicProperty.ENTRY.equals(p.getKind()) && p.getEntryType().getProperty(key) != null) {
                return getEntryRowEntity(p.getName(), rowIndex);
            }
        }
        throw new IllegalArgumentException("no entry of " + dataEntity.getDataEntityType().getName() + " has " + key);
    }
}
