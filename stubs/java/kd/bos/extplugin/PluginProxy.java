// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Calls the default plugin, then the extension plugins registered under its key. */
public class PluginProxy<T> {
    private static final Map<String, List<Object>> EXTENSIONS = new ConcurrentHashMap<>();

    private final T defaultPlugin;
    private final Class<T> type;
    private final String key;

    private PluginProxy(T defaultPlugin, Class<T> type, String key) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
        this.key = key;
    }

    /**
     * The filter argument is ignored, so callAfter runs every plugin registered under the key,
     * whereas the platform's filter can leave some out.
     */
    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String key, Object filter) {
        return new PluginProxy<>(defaultPlugin, type, key);
    }

    public static void register(String key, Object plugin) {
        EXTENSIONS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
        for (Object plugin : EXTENSIONS.getOrDefault(key, new ArrayList<>())) {
            results.add(call.apply(type.cast(plugin)));
        }
        return results;
    }
}
