// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(Object value) {
        this.value = value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return value;
    }
}
