// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A Log over java.util.logging. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String message) {
                logger.info(message);
            }

            public void error(String message, Throwable e) {
                logger.log(Level.SEVERE, message, e);
            }
        };
    }
}
