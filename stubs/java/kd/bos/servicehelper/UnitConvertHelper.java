// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class UnitConvertHelper {
    /** srcQty in srcUnitId, in destUnitId, by the stored conversion (or its inverse); none gives 0. */
    public static BigDecimal calculateNewQty(BigDecimal srcQty, Long destUnitId, Long srcUnitId, Long materialId,
            StringBuilder message) {
        if (srcQty == null || srcUnitId.equals(destUnitId)) {
            return srcQty;
        }
        DynamicObject conv = BaseDataServiceHelper.getMUConv(materialId, srcUnitId, destUnitId);
        if (conv != null) {
            return srcQty.multiply(conv.getBigDecimal("numerator")).divide(conv.getBigDecimal("denominator"), 10,
                    RoundingMode.HALF_UP);
        }
        conv = BaseDataServiceHelper.getMUConv(materialId, destUnitId, srcUnitId);
        if (conv != null) {
            return srcQty.multiply(conv.getBigDecimal("denominator")).divide(conv.getBigDecimal("numerator"), 10,
                    RoundingMode.HALF_UP);
        }
        message.append("no conversion from unit ").append(srcUnitId).append(" to ").append(destUnitId);
        return BigDecimal.ZERO;
    }
}
