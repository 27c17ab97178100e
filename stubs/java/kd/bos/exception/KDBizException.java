// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
