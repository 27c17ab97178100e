/*
 * Rebuilds the promotion results on a sale-order bill object and applies them to its item rows.
 * matchPromotion replaces the promotion entries with the service result, drops item rows generated
 * by an earlier match, adds rows for automatically given presents, spreads promotion discounts
 * over ordinary rows and then marks the rows that take part. Each row change is recalculated by a
 * B2BOrderAlgorithmForBotp on the same bill, which also refreshes the header totals. Later steps
 * depend on the ispromotion flag, so the order is fixed.
 */
package kd.occ.ocbase.business.billalgorithm;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.occ.ocbase.business.helper.PromotionServiceHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 销售订单匹配促销（操作）
 */
public class SaleOrderMatchPromotionForOperation {

	private final DynamicObject bill;

	public SaleOrderMatchPromotionForOperation(DynamicObject bill) {
		this.bill = bill;
	}

	/**
	 * 匹配促销：促销结果写入促销单据体，非选赠的赠品生成商品行，促销折扣分摊到商品行
	 *
	 * @return 是否匹配到促销
	 */
	public boolean matchPromotion() {
		DynamicObjectCollection promotionEntryColl = getPromotionEntryDynColl();
		List<DynamicObject> resultList = PromotionServiceHelper.getSaleOrderPromotionPolicyResult(
				DynamicObjectUtils.getPkValue(bill), promotionEntryColl.getDynamicObjectType());
		// When CommonUtils.isNull holds for the result, nothing on the bill changes and false is
		// returned, leaving the old promotion entries in place.
		if (CommonUtils.isNull(resultList)) {
			return false;
		}
		promotionEntryColl.clear();
		// 逐行添加，序号按行号生成
		resultList.forEach(promotionEntryColl::add);
		setValue("promotionupatetime", TimeServiceHelper.now());
		// 先删除上次匹配生成的赠品行，并重排序号
		DynamicObjectCollection itemEntryColl = bill.getDynamicObjectCollection("itementry");
		// Removing the generated rows before new ones are added stops a repeated match from piling
		// up present rows; seq is then renumbered from 1 without gaps.
		itemEntryColl.removeIf(o -> o.getBoolean("ispromotion"));
		for (int i = 0; i < itemEntryColl.size(); i++) {
			itemEntryColl.get(i).set("seq", i + 1);
		}
		// Presents marked selectpresent are left out, so only automatically given presents get
		// rows here.
		Set<Long> autoPresentIdSet = promotionEntryColl.stream()
				.filter(o -> o.getBoolean("promotionispresent") && !o.getBoolean("selectpresent"))
				.map(o -> o.getLong("id")).collect(Collectors.toSet());
		createPresentItemEntry(promotionEntryColl, autoPresentIdSet);
		calculatePromotionDiscount();
		setIsJoinPromotionByPromotinoEntry();
		return true;
	}

	public DynamicObject getDataEntity() {
		return bill;
	}

	public DynamicObjectCollection getPromotionEntryDynColl() {
		return bill.getDynamicObjectCollection("promotion_entry");
	}

	/**
	 * 按选中的赠品促销行生成赠品商品行，并将促销行置为已处理
	 */
	protected void createPresentItemEntry(DynamicObjectCollection promotionEntryColl, Set<Long> selectPromEntryIdSet) {
		DynamicObjectCollection itemEntryColl = bill.getDynamicObjectCollection("itementry");
		// Built once before the loop, so it uses the amount precision read when this method
		// starts.
		B2BOrderAlgorithmForBotp orderAlgorithm = new B2BOrderAlgorithmForBotp(bill);
		for (DynamicObject promotionEntryDynObj : promotionEntryColl) {
			BigDecimal presentQty = promotionEntryDynObj.getBigDecimal("presentqty");
			// Skips entries that are not presents, are not in the id set, or have a present
			// quantity of zero or less.
			if (!promotionEntryDynObj.getBoolean("promotionispresent")
					|| !selectPromEntryIdSet.contains(promotionEntryDynObj.getLong("id"))
					|| presentQty.compareTo(BigDecimal.ZERO) <= 0) {
				continue;
			}
			DynamicObject itemEntryDynObj = itemEntryColl.addNew();
			itemEntryDynObj.set("itemid", promotionEntryDynObj.get("itemid_p_id"));
			itemEntryDynObj.set("materialid", promotionEntryDynObj.get("materialid_p_id"));
			itemEntryDynObj.set("unit", promotionEntryDynObj.get("unitid_p_id"));
			itemEntryDynObj.set("auxptyid", promotionEntryDynObj.get("auxptyid_p_id"));
			itemEntryDynObj.set("ispresent", true);
			itemEntryDynObj.set("ispromotion", true);
			itemEntryDynObj.set("approveqty", presentQty);
			itemEntryDynObj.set("taxprice", promotionEntryDynObj.getBigDecimal("presentprice"));
			// The new row is the last one; triggering on taxprice derives its price, discount,
			// amounts and actual prices and then the header totals.
			orderAlgorithm.calByEntryChange("taxprice", itemEntryColl.size() - 1);
			promotionEntryDynObj.set("processstatus", "1");
		}
	}

	/**
	 * 促销行的优惠金额按订单分录汇总到非赠品商品行的促销折扣（无促销行为0），并重算这些行
	 */
	protected void calculatePromotionDiscount() {
		Map<Long, BigDecimal> discountMap = new HashMap<>(16);
		for (DynamicObject promotionEntryDynObj : getPromotionEntryDynColl()) {
			// Discounts from several promotion entries that point at one order entry add up, so 5
			// and 3 on the same row give 8.
			discountMap.merge(promotionEntryDynObj.getLong("orderentryid"),
					promotionEntryDynObj.getBigDecimal("promotiondiscountamount"), BigDecimal::add);
		}
		DynamicObjectCollection itemEntryColl = bill.getDynamicObjectCollection("itementry");
		B2BOrderAlgorithmForBotp orderAlgorithm = new B2BOrderAlgorithmForBotp(bill);
		for (int i = 0; i < itemEntryColl.size(); i++) {
			DynamicObject itemEntryDynObj = itemEntryColl.get(i);
			// 赠品行不分摊促销折扣
			if (!itemEntryDynObj.getBoolean("ispromotion")) {
				itemEntryDynObj.set("promotiondiscount",
						discountMap.getOrDefault(itemEntryDynObj.getLong("id"), BigDecimal.ZERO));
				// Every ordinary row is recalculated, including rows with no promotion entry,
				// whose discount is reset to zero.
				orderAlgorithm.calByEntryChange("promotiondiscount", i);
			}
		}
	}

	/**
	 * 促销行指向的商品行及赠品行为参与促销
	 */
	protected void setIsJoinPromotionByPromotinoEntry() {
		// A row is marked when it is a generated present row or when some promotion entry
		// references its id; every other row is set to false.
		Set<Long> orderEntryIdSet = getPromotionEntryDynColl().stream().map(o -> o.getLong("orderentryid"))
				.collect(Collectors.toSet());
		for (DynamicObject itemEntryDynObj : bill.getDynamicObjectCollection("itementry")) {
			itemEntryDynObj.set("isjoinpromotion",
					itemEntryDynObj.getBoolean("ispromotion") || orderEntryIdSet.contains(itemEntryDynObj.getLong("id")));
		}
	}

	protected void setValue(String key, Object value) {
		bill.set(key, value);
	}
}
