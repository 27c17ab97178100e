/*
 * Holds one item's promotion policy: the policy, item, aux property and unit ids, the promote
 * type, an effective and expiration date, and lists of strategy ids and labels. The two lists and
 * two dates are null until set and are held by reference. A caller who edits a list returned by a
 * getter therefore changes this object. No check here keeps effectiveDate before expirationDate.
 */
package kd.occ.ocbase.common.pojo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 商品促销政策
 */
public class PromotionItemVo {

	private long policyId;
	private long itemId;
	private long auxptyId;
	private long unitId;
	private long promoteType;
	private Date effectiveDate;
	private Date expirationDate;
	/**
	 * Concrete ArrayList type in both getter and setter, so callers cannot pass another List type.
	 */
	private ArrayList<Long> promStrategyId;
	private ArrayList<String> lable;

	public long getPolicyId() {
		return policyId;
	}

	public void setPolicyId(long policyId) {
		this.policyId = policyId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getAuxptyId() {
		return auxptyId;
	}

	public void setAuxptyId(long auxptyId) {
		this.auxptyId = auxptyId;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public long getPromoteType() {
		return promoteType;
	}

	public void setPromoteType(long promoteType) {
		this.promoteType = promoteType;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public ArrayList<Long> getPromStrategyId() {
		return promStrategyId;
	}

	public void setPromStrategyId(ArrayList<Long> promStrategyId) {
		this.promStrategyId = promStrategyId;
	}

	public ArrayList<String> getLable() {
		return lable;
	}

	public void setLable(ArrayList<String> lable) {
		this.lable = lable;
	}
}
