// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    IFormView getParentView();

    IFormView getMainView();

    <T> T getControl(String key);

    void sendFormAction(IFormView view);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void updateView(String key);

    void updateView(String key, int rowIndex);
}
