// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** What a view is asked to show: the form and its custom parameters. */
public class FormShowParameter {
    private String formId;
    private CloseCallBack closeCallBack;
    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }
}
