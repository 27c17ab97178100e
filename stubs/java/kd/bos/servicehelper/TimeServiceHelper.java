// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }
}
