/*
 * Extends operation-based promotion matching for list views, where no form is open: it works on
 * the bill object and saves it with SaveServiceHelper. matchPromotion saves only when the
 * inherited match succeeds. processSelectPeresent rebuilds gift lines in order. It first removes
 * item lines flagged ispromotion, then marks chosen or auto-selected gift promotions, creates gift
 * item lines and deletes unchosen optional gift rows with their now-empty groups. Finally it
 * recomputes the discount and saves once. Promotion rows are addressed by seq - 1, so seq must
 * match row position, which deleteEntryRows restores after every removal.
 */
package kd.occ.ocbase.business.billalgorithm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.BigDecimalUtil;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

public class SaleOrderMatchPromotionForListView extends SaleOrderMatchPromotionForOperation
{
    public SaleOrderMatchPromotionForListView(final DynamicObject bill)
    {
        super(bill);
    }

    @Override
    public boolean matchPromotion()
    {
        // A bill with no match is left unsaved.
        boolean isMatch = super.matchPromotion();
        if (isMatch)
        {
            SaveServiceHelper.save(new DynamicObject[] { this.getDataEntity() });
        }
        return isMatch;
    }

    /**
     * 处理列表界面选择赠品
     * 
     * @param jsonArray 选择的赠品信息
     */
    public void processSelectPeresent(final JSONArray jsonArray)
    {
        DynamicObjectCollection promotionEntryColl = this.getPromotionEntryDynColl();
        DynamicObjectCollection itemEntryColl = this.getDataEntity().getDynamicObjectCollection("itementry");
        if (!CommonUtils.isNull(itemEntryColl))
        {
            // Item lines flagged ispromotion are gift lines from an earlier pass; removing them
            // first lets the gifts be rebuilt from the current selection alone.
            List<DynamicObject> itemEntryList = itemEntryColl.stream().filter(o -> o.getBoolean("ispromotion"))
                    .collect(Collectors.toList());
            if (!CommonUtils.isNull(itemEntryList))
            {
                itemEntryColl.removeAll(itemEntryList);
            }
            // Renumbering from 1 closes gaps left by removed gift lines, e.g. seq 1, 2 (gift), 3
            // becomes 1, 2.
            int seq = 1;
            for (DynamicObject itemEntryDynObj : itemEntryColl)
            {
                itemEntryDynObj.set("seq", seq++);
            }
        }
        // 是否选择中了促销的赠品单据体
        if (!CollectionUtils.isEmpty(jsonArray))
        {
            // The returned id set also holds gift promotions that need no choice, so gift lines
            // are created for them and their promotion rows survive the deletion that follows.
            Set<Long> selectPromEntryIdSet = setSelectPresentPromotionEntry(jsonArray, promotionEntryColl);
            createPresentItemEntry(promotionEntryColl, selectPromEntryIdSet);
            deletePromotionPresentEntry(promotionEntryColl, selectPromEntryIdSet);
        }
        else
        {
            // 将所有赠品促销取消选择
            this.deletePromotionPresentEntry(promotionEntryColl, new HashSet<Long>(0));
            // 自动选择赠品
            Set<Long> selectPromEntryIdSet = promotionEntryColl.stream()
                    .filter(promotionEntryDynObj -> "1".equals(promotionEntryDynObj.getString("processstatus"))
                            && promotionEntryDynObj.getBoolean("promotionispresent")
                            && !promotionEntryDynObj.getBoolean("selectpresent"))
                    .map(promotionEntryDynObj -> promotionEntryDynObj.getLong("id")).collect(Collectors.toSet());
            createPresentItemEntry(promotionEntryColl, selectPromEntryIdSet);
        }
        // Discount and the joined-promotion flag are recomputed after all row changes, so they
        // reflect the final gift set.
        this.calculatePromotionDiscount();
        setIsJoinPromotionByPromotinoEntry();
        SaveServiceHelper.save(new DynamicObject[] { this.getDataEntity() });
    }

    /**
     * 删除未被选择的赠品促销单据体行
     * 
     * @param promotionEntryColl 促销单据体集合
     * @param selectPromEntryIdSet 选择赠品促销单据体id
     */
    private void deletePromotionPresentEntry(final DynamicObjectCollection promotionEntryColl, final Set<Long> selectPromEntryIdSet)
    {
        Set<Integer> deleteIndexSet = new HashSet<>(10);
        Set<String> promotionGroupNoSet = new HashSet<>(10);
        for (DynamicObject promotionEntryDynObj : promotionEntryColl)
        {
            // Only optional gift rows missing from the chosen set are dropped; clearing
            // promotionispresent lets the group check below count them as no longer giving.
            if (promotionEntryDynObj.getBoolean("promotionispresent")
                    && promotionEntryDynObj.getBoolean("selectpresent")
                    && !selectPromEntryIdSet.contains(promotionEntryDynObj.getLong("id")))
            {
                // seq - 1 is the row position only while seq runs 1 to n in order, which
                // deleteEntryRows keeps after each removal.
                deleteIndexSet.add(promotionEntryDynObj.getInt("seq") - 1);
                promotionGroupNoSet.add(getPromotionGroupNoKey(promotionEntryDynObj));
                promotionEntryDynObj.set("promotionispresent", false);
            }
        }
        // Rows sharing policy, group number and result sequence with a dropped row are removed
        // too, but only when none of them still gives a gift.
        deleteIndexSet.addAll(getEqualGroupNoDeleteIndexSet(promotionEntryColl, promotionGroupNoSet));
        if (!CommonUtils.isNull(deleteIndexSet))
        {
            int[] deleteIndexs = deleteIndexSet.stream().mapToInt(Integer::valueOf).toArray();
            deleteEntryRows("promotion_entry", deleteIndexs);
            int rowCount = this.getPromotionEntryDynColl().size();
            // promotionupatetime is stamped with the current time while rows remain, and set to
            // null once the entry is empty.
            this.setValue("promotionupatetime", rowCount > 0 ? TimeServiceHelper.now() : null);
        }
    }

    /**
     * 获取促销单据体组号key
     * 
     * @param promotionEntryDynObj 促销单据体行
     * @return 促销政策_组号_结果序号
     */
    private String getPromotionGroupNoKey(final DynamicObject promotionEntryDynObj)
    {
        // For example, policy 100, group 7 and resultseq 2 give "100_7_2".
        return DynamicObjectUtils.getPkValue(promotionEntryDynObj, "promotionpolicyid") + "_"
                + DynamicObjectUtils.getPkValue(promotionEntryDynObj, "promotiongroupno") + "_"
                + promotionEntryDynObj.getInt("resultseq");
    }

    /**
     * 获取相同组号删除的位置
     * 
     * @param promotionEntryColl 促销单据体集合
     * @param promotionGroupNoSet 促销组合key集合
     * @return 需删除的行索引
     */
    private Set<Integer> getEqualGroupNoDeleteIndexSet(final DynamicObjectCollection promotionEntryColl, final Set<String> promotionGroupNoSet)
    {
        Set<Integer> deleteIndexSet = new HashSet<>(10);
        Map<String, List<DynamicObject>> promotionEntryMap = promotionEntryColl.stream()
                .collect(Collectors.groupingBy(promotionEntryDynObj -> getPromotionGroupNoKey(promotionEntryDynObj)));
        for (Map.Entry<String, List<DynamicObject>> entry : promotionEntryMap.entrySet())
        {
            if (promotionGroupNoSet.contains(entry.getKey()))
            {
                List<DynamicObject> promotionDynObjList = entry.getValue();
                // A group whose rows all have promotionispresent false, including rows the caller
                // just cleared, is removed whole; one remaining gift row keeps the whole group.
                List<DynamicObject> presentDynObjList = promotionDynObjList.stream().filter(o -> o.getBoolean("promotionispresent"))
                        .collect(Collectors.toList());
                if (CommonUtils.isNull(presentDynObjList))
                {
                    for (DynamicObject promotionEntryDynObj : promotionDynObjList)
                    {
                        deleteIndexSet.add(promotionEntryDynObj.getInt("seq") - 1);
                    }
                }
            }
        }
        return deleteIndexSet;
    }

    /**
     * 删除单据体行
     * 
     * @param entityKey 实体key
     * @param rowIndexs 行索引号
     */
    private void deleteEntryRows(final String entityKey, final int[] rowIndexs)
    {
        DynamicObjectCollection entrys = this.getDataEntity().getDynamicObjectCollection(entityKey);
        int length = rowIndexs.length;
        // Listing every row clears the collection directly; length counts distinct indexes because
        // the caller builds the array from a Set.
        if (entrys.size() == length && length > 0)
        {
            entrys.clear();
            return;
        }
        List<DynamicObject> entryList = new ArrayList<>(length);
        // Rows are collected by index before any removal, so removing one cannot shift the
        // positions of the others.
        for (int rowIndex : rowIndexs)
        {
            entryList.add(entrys.get(rowIndex));
        }
        // Renumbering afterwards keeps seq equal to position plus one, which seq-based index
        // lookups rely on.
        if (!CommonUtils.isNull(entryList))
        {
            entrys.removeAll(entryList);
        }
        // 重置序号
        if (!CommonUtils.isNull(entrys))
        {
            int seq = 1;
            for (DynamicObject entryDynObj : entrys)
            {
                entryDynObj.set("seq", seq);
                seq++;
            }
        }
    }

    /**
     * 设置选择赠品
     *
     * @param jsonArray 选择的赠品信息
     * @param promotionEntryColl 促销单据体集合
     * @return 选择赠品促销单据体id
     */
    private Set<Long> setSelectPresentPromotionEntry(final JSONArray jsonArray, final DynamicObjectCollection promotionEntryColl)
    {
        Set<Long> selectPromEntryIdSet = new HashSet<>(10);
        // Each JSON entry scans every promotion row, so gift rows that need no choice are met once
        // per entry, and the Set keeps each id only once.
        for (Object object : jsonArray)
        {
            JSONObject jsonObj = (JSONObject) object;
            for (DynamicObject promotionEntryDynObj : promotionEntryColl)
            {
                long promEntryId = promotionEntryDynObj.getLong("id");
                // 缓存非选赠的赠品促销以及被选中的促销行
                if (promotionEntryDynObj.getBoolean("promotionispresent") && !promotionEntryDynObj.getBoolean("selectpresent")
                        || promEntryId == jsonObj.getLongValue("promotionentryid"))
                {
                    selectPromEntryIdSet.add(promEntryId);
                }
                // 设置选中的赠品数量和金额
                if (promEntryId == jsonObj.getLongValue("promotionentryid"))
                {
                    // A presentqty above zero takes presentsumamount from the JSON; zero or
                    // negative forces the amount to zero, e.g. qty 0 with amount 50 stores 0.
                    BigDecimal presentQty = BigDecimalUtil.toBigDecimal(jsonObj.get("presentqty"));
                    promotionEntryDynObj.set("presentqty", presentQty);
                    if (presentQty.compareTo(BigDecimal.ZERO) > 0)
                    {
                        promotionEntryDynObj.set("presentsumamount", jsonObj.get("presentsumamount"));
                    }
                    else
                    {
                        promotionEntryDynObj.set("presentsumamount", BigDecimal.ZERO);
                    }
                    // Marking the chosen row "1" matches the status that the auto-selection path
                    // filters on.
                    promotionEntryDynObj.set("processstatus", "1");
                }
            }
        }
        return selectPromEntryIdSet;
    }
}
