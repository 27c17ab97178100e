// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void error(String message, Throwable e);
}
