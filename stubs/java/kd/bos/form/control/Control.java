// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.form.control;

public class Control {
    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
