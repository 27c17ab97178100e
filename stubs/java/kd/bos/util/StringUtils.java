// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.util;

public class StringUtils {
    public static boolean isNotNull(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
