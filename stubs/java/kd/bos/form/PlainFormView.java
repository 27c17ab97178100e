// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * A view that keeps its model, parent and main view, controls, the forms it was asked to show,
 * its notifications, the views it sent actions to and the fields it was asked to update.
 */
public class PlainFormView implements IFormView {
    private final IDataModel model;
    private final IPageCache pageCache = new PlainPageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> updatedFields = new ArrayList<>();
    private final List<IFormView> actionsSentTo = new ArrayList<>();
    private IFormView parentView;
    private IFormView mainView;

    public PlainFormView(IDataModel model) {
        this.model = model;
    }

    public IDataModel getModel() {
        return model;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void sendFormAction(IFormView view) {
        actionsSentTo.add(view);
    }

    public List<IFormView> getActionsSentTo() {
        return actionsSentTo;
    }

    /**
     * Only records the parameter for getShownForms; the platform's view opens the form, which
     * never happens here.
     */
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /**
     * Error and tip messages land in one list and nothing is displayed, unlike the platform, which
     * shows each to the user.
     */
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    public void showTipNotification(String message) {
        notifications.add(message);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public void updateView(String key) {
        updatedFields.add(key);
    }

    public void updateView(String key, int rowIndex) {
        updatedFields.add(key + "#" + rowIndex);
    }

    public List<String> getUpdatedFields() {
        return updatedFields;
    }
}
