// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

/** Runs the "save" operation on the in-memory store; any other operation fails. */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey)) {
            result.setSuccess(false);
            result.setMessage("operation " + operationKey + " is not supported on " + entityNumber);
            return result;
        }
        for (DynamicObject dataEntity : dataEntities) {
            DataStore.save(dataEntity);
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        }
        result.setSuccess(true);
        return result;
    }
}
