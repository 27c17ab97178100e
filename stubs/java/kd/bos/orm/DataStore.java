// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory store behind the service helpers: one table of records a entity, kept as copies
 * whose references hold ids. Loads give copies; a partially loaded record writes back only the
 * properties it was loaded with.
 */
public class DataStore {
    /**
     * Records live only in this static map for as long as the class is loaded; nothing reaches a
     * database as on the platform, and clear() drops every table.
     */
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();

    /** Empties the store (a host's reset between runs). */
    public static synchronized void clear() {
        TABLES.clear();
    }

    public static synchronized DynamicObject save(DynamicObject obj) {
        assignIds(obj);
        DynamicObjectType type = obj.getDataEntityType();
        Map<Object, DynamicObject> table = TABLES.computeIfAbsent(type.getName(), k -> new LinkedHashMap<>());
        Object id = obj.getPkValue();
        DynamicObject stored = table.get(id);
        if (stored == null) {
            stored = new DynamicObject(type);
            table.put(id, stored);
        }
        obj.copyTo(stored, obj.getLoadedProperties());
        return obj;
    }

    /** A copy of the stored record, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        DynamicObject stored = table == null ? null : table.get(id);
        return stored == null ? null : copyOf(stored, null);
    }

    public static synchronized List<DynamicObject> load(String entity, String selectProperties, QFilter[] filters,
            String orderBy) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        Set<String> names = topLevelNames(type, selectProperties);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : all(entity, filters)) {
            if (matches(record, filters, Collections.emptyMap())) {
                result.add(record);
            }
        }
        sort(result, orderBy, Collections.emptyMap());
        if (names != null) {
            result.replaceAll(record -> copyOf(record, names));
        }
        return result;
    }

    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<String[]> fields = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        String expand = null;
        for (String field : (selectFields == null ? "" : selectFields).split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String name = parts[parts.length - 1];
            fields.add(new String[] {parts[0], name});
            rowType.addProperty(new DynamicProperty(name, DynamicProperty.ANY, null, null));
            DynamicProperty first = type.getProperty(parts[0].split("\\.")[0]);
            if (expand == null && first != null && first.isEntry() && parts[0].contains(".")) {
                expand = first.getName();
            }
        }
        List<DynamicObject> rows = new ArrayList<>();
        Map<DynamicObject, DynamicObject> sources = new IdentityHashMap<>();
        for (DynamicObject record : all(entity, filters)) {
            List<DynamicObject> entryRows = expand == null ? Collections.singletonList(null)
                    : new ArrayList<>(record.getDynamicObjectCollection(expand));
            if (entryRows.isEmpty()) {
                entryRows = Collections.singletonList(null);
            }
            for (DynamicObject entryRow : entryRows) {
                Map<String, DynamicObject> bound = entryRow == null ? Collections.emptyMap()
                        : Collections.singletonMap(expand, entryRow);
                if (!matches(record, filters, bound)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (String[] field : fields) {
                    List<Object> values = values(record, field[0], bound);
                    row.set(field[1], values.isEmpty() ? null : values.get(0));
                }
                rows.add(row);
                sources.put(row, record);
            }
        }
        sort(rows, orderBy, sources);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        result.addAll(top > 0 && rows.size() > top ? rows.subList(0, top) : rows);
        return result;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        int count = 0;
        for (DynamicObject record : all(entity, filters)) {
            if (matches(record, filters, Collections.emptyMap())) {
                table.remove(record.getPkValue());
                count++;
            }
        }
        return count;
    }

    private static List<DynamicObject> all(String entity, QFilter[] filters) {
        if (filters != null) {
            Arrays.stream(filters).forEach(DataStore::validate);
        }
        List<DynamicObject> copies = new ArrayList<>();
        Map<Object, DynamicObject> table = TABLES.get(entity);
        if (table != null) {
            table.values().forEach(stored -> copies.add(copyOf(stored, null)));
        }
        return copies;
    }

    private static DynamicObject copyOf(DynamicObject stored, Set<String> names) {
        DynamicObject copy = new DynamicObject(stored.getDataEntityType());
        stored.copyTo(copy, names);
        copy.setLoadedProperties(names);
        return copy;
    }

    private static void assignIds(DynamicObject obj) {
        if (Long.valueOf(0L).equals(obj.getPkValue())) {
            obj.set("id", DB.genLongId(obj.getDataEntityType().getAlias()));
        }
        for (DynamicProperty p : obj.getDataEntityType().getProperties()) {
            if (DynamicProperty.ENTRY.equals(p.getKind())
                    && (obj.getLoadedProperties() == null || obj.getLoadedProperties().contains(p.getName()))) {
                obj.getDynamicObjectCollection(p.getName()).forEach(DataStore::assignIds);
            }
        }
    }

    private static Set<String> topLevelNames(DynamicObjectType type, String selectProperties) {
        if (selectProperties == null || selectProperties.trim().isEmpty() || "*".equals(selectProperties.trim())) {
            return null;
        }
        Set<String> names = new LinkedHashSet<>();
        names.add("id");
        for (String field : selectProperties.split(",")) {
            String name = field.trim().split("[.\\s]")[0];
            if (type.getProperty(name) == null && name.endsWith("_id")) {
                name = name.substring(0, name.length() - 3);
            }
            if (type.getProperty(name) != null) {
                names.add(name);
            }
        }
        return names;
    }

    /** Orders rows by their own values, or else by those of their source records (sources: row to record). */
    private static void sort(List<DynamicObject> rows, String orderBy, Map<DynamicObject, DynamicObject> sources) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> compare(first(a, words[0], sources), first(b, words[0], sources));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }

    private static Object first(DynamicObject row, String path, Map<DynamicObject, DynamicObject> sources) {
        List<Object> values = row.containsProperty(path) ? Collections.singletonList(row.get(path))
                : values(sources.getOrDefault(row, row), path, Collections.emptyMap());
        return values.isEmpty() ? null : values.get(0);
    }

    /** The values a path reaches: through references (an empty one as 0), and through the rows of entries (the bound row where one is bound). */
    private static List<Object> values(DynamicObject record, String path, Map<String, DynamicObject> bound) {
        List<Object> current = Collections.singletonList(record);
        for (String segment : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (!(o instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject d = (DynamicObject) o;
                DynamicProperty p = d.getDataEntityType().getProperty(segment);
                if (p != null && p.isEntry()) {
                    DynamicObject row = bound.get(segment);
                    if (row != null) {
                        next.add(row);
                    } else {
                        next.addAll(d.getDynamicObjectCollection(segment));
                    }
                } else {
                    Object v = d.get(segment);
                    next.add(v == null && p != null && p.isRef() ? (Object) 0L : v);
                }
            }
            current = next;
        }
        List<Object> result = new ArrayList<>(current.size());
        current.forEach(v -> result.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
        return result;
    }

    private static void validate(QFilter filter) {
        if (filter == null) {
            return;
        }
        String cp = filter.getCP() == null ? "" : filter.getCP().trim().toLowerCase();
        // Only these operators pass; any other, such as >= or like, which the platform's QFilter
        // accepts, throws IllegalArgumentException here before any record is read.
        if (!Arrays.asList("=", "!=", ">", "<", "<=", "in", "is null").contains(cp)) {
            throw new IllegalArgumentException("unknown operator '" + filter.getCP() + "' on " + filter.getProperty());
        }
        filter.getNests().forEach(n -> validate((QFilter) n[1]));
    }

    public static boolean matches(DynamicObject record, QFilter[] filters, Map<String, DynamicObject> bound) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(record, filter, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(DynamicObject record, QFilter filter, Map<String, DynamicObject> bound) {
        boolean result = condition(record, filter, bound);
        for (Object[] nest : filter.getNests()) {
            boolean other = test(record, (QFilter) nest[1], bound);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private static boolean condition(DynamicObject record, QFilter filter, Map<String, DynamicObject> bound) {
        String cp = filter.getCP().trim().toLowerCase();
        List<Object> values = values(record, filter.getProperty(), bound);
        Object given = filter.getValue();
        switch (cp) {
            case "is null":
                return values.isEmpty() || values.stream().anyMatch(v -> v == null || "".equals(v));
            case "=":
                return values.stream().anyMatch(v -> equal(v, given));
            case "!=":
                return values.stream().noneMatch(v -> equal(v, given));
            case "in":
                return values.stream().anyMatch(v -> ((Collection<?>) given).stream().anyMatch(g -> equal(v, g)));
            default:
                return values.stream().anyMatch(v -> v != null && given != null && compareOp(cp, compare(v, given)));
        }
    }

    private static boolean compareOp(String cp, int c) {
        switch (cp) {
            case ">":
                return c > 0;
            case "<":
                return c < 0;
            default:
                return c <= 0;
        }
    }

    private static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        return compare(a, b) == 0;
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal x = number(a), y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) o);
        }
        return null;
    }
}
