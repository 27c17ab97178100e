// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;

/**
 * A bag of properties typed by its DynamicObjectType. A reference holds the referenced record,
 * or only its id until it is read, when the stored record is looked up.
 */
public class DynamicObject {
    /** A reference that holds only the id (a Long, or a String for text keys) of its record. */
    private static final class RefId {
        private final Object id;

        private RefId(Object id) {
            this.id = id;
        }
    }

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;
    private Set<String> loadedProperties;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** The top-level properties a partial load filled; null when the record is whole. */
    public Set<String> getLoadedProperties() {
        return loadedProperties;
    }

    public void setLoadedProperties(Set<String> loadedProperties) {
        this.loadedProperties = loadedProperties;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            return read(p);
        }
        DynamicProperty ref = refOfIdName(name);
        if (ref != null) {
            return refId(ref);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            DynamicProperty ref = refOfIdName(name);
            if (ref == null) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
            }
            p = ref;
        }
        values.put(p.getName(), convert(p, value));
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** Copies the named properties (all that are set when null) into target; references go as ids. */
    public void copyTo(DynamicObject target, Collection<String> names) {
        for (String name : names == null ? new LinkedHashSet<>(values.keySet()) : names) {
            DynamicProperty p = type.getProperty(name);
            if (p == null || !values.containsKey(name)) {
                continue;
            }
            Object v = values.get(name);
            if (p.isRef() && v instanceof DynamicObject) {
                v = new RefId(((DynamicObject) v).getPkValue());
            } else if (p.isEntry()) {
                DynamicObjectCollection rows = (DynamicObjectCollection) target.read(p);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject copy = new DynamicObject(row.type);
                    row.copyTo(copy, null);
                    rows.add(copy);
                }
                continue;
            }
            target.values.put(name, v);
        }
    }

    private DynamicProperty refOfIdName(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty p = type.getProperty(name.substring(0, name.length() - 3));
            if (p != null && p.isRef()) {
                return p;
            }
        }
        return null;
    }

    private Object read(DynamicProperty p) {
        String name = p.getName();
        Object v = values.get(name);
        if (p.isEntry()) {
            if (v == null) {
                v = DynamicProperty.MULREF.equals(p.getKind())
                        ? new MulBasedataDynamicObjectCollection(p.getEntryType(), this)
                        : new DynamicObjectCollection(p.getEntryType(), this);
                values.put(name, v);
            }
            return v;
        }
        if (v instanceof RefId) {
            Object id = ((RefId) v).id;
            DynamicObject record = DataStore.find(p.getRefEntity(), id);
            if (record == null) {
                record = new DynamicObject(EntityMetadataCache.getDataEntityType(p.getRefEntity()));
                record.set("id", id);
            }
            values.put(name, record);
            return record;
        }
        if (v == null && !values.containsKey(name)) {
            return defaultValue(p.getKind());
        }
        return v;
    }

    private Object refId(DynamicProperty p) {
        Object v = values.get(p.getName());
        if (v instanceof RefId) {
            return ((RefId) v).id;
        }
        return v == null ? 0L : ((DynamicObject) v).getPkValue();
    }

    private Object convert(DynamicProperty p, Object value) {
        if (p.isRef()) {
            if (value == null || value instanceof DynamicObject) {
                return value;
            }
            if (value instanceof String && !((String) value).matches("-?\\d+")) {
                return ((String) value).isEmpty() ? null : new RefId(value);
            }
            long id = toLong(value);
            return id == 0 ? null : new RefId(id);
        }
        if (p.isEntry()) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            rows.forEach(row -> row.setParent(this));
            return rows;
        }
        if (value == null) {
            return defaultValue(p.getKind());
        }
        switch (p.getKind()) {
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "long":
                return toLong(value);
            case "int":
                return (int) toLong(value);
            case "boolean":
                return toBoolean(value);
            case "text":
                return value instanceof String ? value : value.toString();
            default:
                return value;
        }
    }

    private static Object defaultValue(String kind) {
        switch (kind) {
            case "decimal":
                return BigDecimal.ZERO;
            case "long":
                return 0L;
            case "int":
                return 0;
            case "boolean":
                return Boolean.FALSE;
            case "text":
                return "";
            default:
                return null;
        }
    }

    private static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    private static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }
}
