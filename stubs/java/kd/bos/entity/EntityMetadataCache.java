// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Reads metadata/<entity>.json from the classpath: each property maps to a kind (text, long, int,
 * decimal, boolean, date, any), to the entity it references ("bd_unit"), to "entity[]" for a
 * multi-reference, or to an object for an entry. "_app" names the app. Every type has "id";
 * entries also have "seq".
 */
public class EntityMetadataCache {
    private static final List<String> KINDS = Arrays.asList("text", "long", "int", "decimal", "boolean", "date", "any");
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    public static DynamicObjectType getDataEntityType(String entityName) {
        DynamicObjectType type = TYPES.get(entityName);
        if (type == null) {
            type = build(entityName, read(entityName), false);
            TYPES.put(entityName, type);
        }
        return type;
    }

    /**
     * Here, metadata comes from JSON files on the classpath. The platform instead builds entity
     * types from its deployed form metadata.
     */
    private static JSONObject read(String entityName) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
                .getResourceAsStream("metadata/" + entityName + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + entityName);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DynamicObjectType build(String name, JSONObject json, boolean entry) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.addProperty(new DynamicProperty("id", "long", null, null));
        if (entry) {
            type.addProperty(new DynamicProperty("seq", "int", null, null));
        }
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if ("_app".equals(key)) {
                type.setAppId(v.toString());
            } else if (v instanceof JSONObject) {
                type.addProperty(new DynamicProperty(key, DynamicProperty.ENTRY, null, build(key, (JSONObject) v, true)));
            } else if (KINDS.contains(v.toString())) {
                type.addProperty(new DynamicProperty(key, v.toString(), null, null));
            } else if (v.toString().endsWith("[]")) {
                String ref = v.toString().substring(0, v.toString().length() - 2);
                DynamicObjectType rowType = new DynamicObjectType(key);
                rowType.addProperty(new DynamicProperty("id", "long", null, null));
                rowType.addProperty(new DynamicProperty("fbasedataid", DynamicProperty.REF, ref, null));
                type.addProperty(new DynamicProperty(key, DynamicProperty.MULREF, ref, rowType));
            } else {
                type.addProperty(new DynamicProperty(key, DynamicProperty.REF, v.toString(), null));
            }
        }
        return type;
    }
}
