/*
 * Wraps platform unit conversion: one method turns a material's conversion record into a
 * numerator/denominator rate, and the other hands quantity conversion to the platform helper.
 */
package kd.occ.ocbase.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class UnitConvertHelper {

	private static final Log log = LogFactory.getLog(UnitConvertHelper.class);

	/**
	 * 获取物料的SrcUnit与DestUnit单位转换率<br/>
	 * 
	 * @param materialId 物料id
	 * @param srcUnitId  源数量单位
	 * @param desUnitId  目标数量单位
	 * @return 物料的SrcUnit与DestUnit单位转换率
	 */
	public static BigDecimal getUnitRateConv(Long materialId, Long srcUnitId, Long desUnitId) {
		BigDecimal unitRate = null;
		try {
			Long mid = materialId;
			// A material id of 0 is mapped to -1 to request the general conversion. A null id
			// throws on unboxing here, is caught, and yields rate zero.
			if (materialId == 0) {// 若无物料就用通用换算的物料id，用赋值为-1的形式
				mid = -1L;
			}
			// 若有物料则用传入的物料id进行换算，若都无则转换率默认为0(下面有默认赋值)
			DynamicObject muConv = BaseDataServiceHelper.getMUConv(mid, srcUnitId, desUnitId);
			// A zero numerator counts as no conversion. For example, numerator 1 and denominator
			// 12 give 0.0833333333, rounded half up at 10 places.
			if (muConv != null && muConv.getInt("numerator") != 0) {
				unitRate = new BigDecimal(muConv.getInt("numerator"))
						.divide(new BigDecimal(muConv.getInt("denominator")), 10, BigDecimal.ROUND_HALF_UP);
			}
		} catch (Exception e) {
			log.error(String.format("", srcUnitId, desUnitId, materialId), e);
		}
		// A missing record, a zero numerator or any exception all end here, so callers get zero
		// instead of null and must treat zero as "no rate".
		if (unitRate == null) {
			unitRate = BigDecimal.ZERO;
		}
		return unitRate;

	}
	
	/**
	 * @deprecated
	 * @param srcQty     源数量
	 * @param materialId 物料id
	 * @param srcUnitId  源单位id
	 * @param destUnitId 目标单位id
	 * @return 源单位数量换算成目标单位后的数量
	 */
	@SdkDeprecated
	public static BigDecimal calculateDestQty(BigDecimal srcQty, Long materialId, Long srcUnitId, Long destUnitId){
		// The arguments are passed as destUnitId, srcUnitId, materialId, reordered from this
		// method's parameter list.
		return kd.bos.servicehelper.UnitConvertHelper.calculateNewQty(srcQty, destUnitId, srcUnitId,
				materialId, new StringBuilder());
	}
}
