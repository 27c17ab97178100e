// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.form.operate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

/** Locks kept in memory: one holder a record and operation. */
public class MutexHelper {
    private static final Map<String, IFormView> LOCKS = new ConcurrentHashMap<>();

    public static boolean require(IFormView view, String entityKey, Object pk, String operationKey, boolean isStrict,
            StringBuilder message) {
        IFormView holder = LOCKS.putIfAbsent(entityKey + "/" + pk + "/" + operationKey, view);
        if (holder != null && holder != view) {
            message.append("locked: ").append(entityKey).append(' ').append(pk);
            return false;
        }
        return true;
    }
}
