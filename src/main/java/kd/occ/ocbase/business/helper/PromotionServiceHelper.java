/*
 * Turns promotion results from remote business services into sale-order entry rows and into
 * per-item policy lists. getSaleOrderPromotionPolicyResult calls the bill-level calculation
 * service and copies each kept result into a new entry object through setDynObj.
 * getPromotionPolicy queries the item promotion service for the current moment and groups the
 * returned rows by item, auxiliary property and unit, adding the rows of one fixed promote type to
 * every group. filterPromotionPolicy then deduplicates and merges the rows of each policy, using
 * getPromotionStrategyIdString to group rows by their sorted strategy ids. Every method is static
 * and no state is kept between calls.
 */
package kd.occ.ocbase.business.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.PromotionDetailParams;
import kd.occ.ocbase.common.pojo.PromotionItemVo;
import kd.occ.ocbase.common.pojo.PromtionItemParamVO;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 促销计算帮助类
 */
public class  PromotionServiceHelper {
    private PromotionServiceHelper(){}

    /**
     * Returns an empty list when the service returns null or an empty result; the service is
     * called with the sale order form key and the order id.
     */
    @SdkDeprecated
    public static List<DynamicObject> getSaleOrderPromotionPolicyResult(long orderId, DynamicObjectType promotionEntryType) {
        //订单促销结果处理
        List<DynamicObject> orderPromotionEntryList=new ArrayList<>(10);
        //调用PromotionPolicyService的calculateBillPromotionPolicyResult方法，将促销结果返回表单；
        Object jsonObj= DispatchServiceHelper.invokeBizService("occ", "ocdpm", "PromotionPolicyService", "calculateBillPromotionPolicyResult", new Object[]{"ocbsoc_saleorder",orderId});
        if(jsonObj!=null){
            List<PromotionDetailParams> resultList= JSON.parseArray(JSON.toJSONString(jsonObj),PromotionDetailParams.class);
            if(!CommonUtils.isNull(resultList)){
                // Ids are reserved for every result, including rows skipped below, so each kept
                // row takes the id at its own position in the result list.
                long[] promotionEntryIds = DB.genLongIds(promotionEntryType.getAlias(), resultList.size());
                int index=0;
                for(PromotionDetailParams params:resultList){
                    // Keeps rows whose deduct amount is absent, zero or positive; a negative
                    // deduct amount skips the row, but the index still advances.
                    if(params.getDeductAmount()== null || BigDecimal.ZERO.compareTo(params.getDeductAmount())<=0) {
                        DynamicObject dynObj = new DynamicObject(promotionEntryType);
                        dynObj.set("id", promotionEntryIds[index]);
                        setDynObj(dynObj,params);
                        orderPromotionEntryList.add(dynObj);
                    }
                    index++;
                }
            }
            // Runs with the built rows whenever the service answered, even when the array is
            // empty.
            BusinessDataServiceHelper.loadRefence(orderPromotionEntryList.toArray(), promotionEntryType);
        }

        return orderPromotionEntryList;
    }

    /**
     * Copies one calculated result onto an entry row; reference fields are written through their
     * "_id" property, so joining "promotionpolicyid" and "id" gives "promotionpolicyid_id".
     */
    private static void setDynObj(DynamicObject dynObj, PromotionDetailParams params){
        dynObj.set("processstatus","0");
        dynObj.set(String.join("_","promotionpolicyid","id"),params.getId());
        dynObj.set(String.join("_","promotiongroupno","id"),params.getGroupId());
        // Row type "B" marks a gift row; any other type, including null, writes false.
        dynObj.set("promotionispresent","B".equals(params.getRowType()));
        dynObj.set(String.join("_","itemid_p","id"),params.getItemId());
        dynObj.set(String.join("_","materialid_p","id"),params.getMaterialId());
        dynObj.set(String.join("_","unitid_p","id"),params.getUnitId());
        dynObj.set(String.join("_","auxptyid_p","id"),params.getAuxptyId());
        if("A".equals(params.getProCondition())) {//促销计算依据为数量时生效
            dynObj.set("achieveqty",params.getAchieveScalar());
            dynObj.set("billachieveqty",params.getWholeAchieveScalar());
        }else {//促销计算依据为金额时生效
            dynObj.set("achieveamount",params.getAchieveScalar());
            dynObj.set("billachieveamount",params.getWholeAchieveScalar());
        }
        dynObj.set("pricediscountamount",params.getPriceDiscountAmount());
        dynObj.set("promotionprice",params.getPromotionPrice());
        dynObj.set("promotiondiscountamount",params.getTotalAmount());
        dynObj.set("discountrate",params.getDiscount());
        dynObj.set("billdiscountrate",params.getWholeDiscountRate());
        dynObj.set("planedeductamount",params.getDeductAmount());
        dynObj.set("presentqty",params.getGiftQty());
        dynObj.set("presentsumamount",params.getTotalGexPrice());
        dynObj.set("orderentryid",params.getDetailId());
        dynObj.set(String.join("_","presentgroupno","id"),params.getPgGroupNo());
        dynObj.set(String.join("_","betweengrouptype","id"),params.getTypeBetGroupId());
        dynObj.set(String.join("_","ingrouptype","id"),params.getTypeInGroupId());
        dynObj.set("presentprice",params.getGexPrice());
        //赠品行：赠品价格大于0，或满足组内/组间类型条件时，设置为可选赠品
        if("B".equals(params.getRowType()) &&
                ((params.getGexPrice() != null && BigDecimal.ZERO.compareTo(params.getGexPrice())< 0) ||
                        (1102930620486668288L == params.getTypeInGroupId()) ||
                        1102930993175991296L != params.getTypeBetGroupId())) {
            // When the condition fails the field is not written, so the row keeps the value the
            // entry type gives it.
            dynObj.set("selectpresent",true);
        }
        dynObj.set("resultseq",params.getResultSeq());
    }

    /**
     * 查询促销政策
     * @param orderChannelId
     * @param saleOrgId
     * @param saleChannelId
     * @param itemInfoList
     * @return
     */
    public static Map<String,List<PromotionItemVo>> getPromotionPolicy(long orderChannelId, long saleOrgId,long saleChannelId, List<String> itemInfoList) {
        // Each entry of itemInfoList is expected as "itemId_auxptyId_unitId"; only the first part
        // is sent to the service, and the other two are used when matching below. A non-numeric
        // part throws NumberFormatException.
        List<Long> itemIdList = itemInfoList.stream().map(r -> Long.valueOf(r.split("_")[0])).collect(Collectors.toList());
        Date currentDateTime = new Date();
        PromtionItemParamVO promtionItemParamVO = new PromtionItemParamVO();
        // Begin and end time are the same instant, so the query asks for policies in force right
        // now.
        promtionItemParamVO.setBeginTime(currentDateTime);
        promtionItemParamVO.setEndTime(currentDateTime);
        promtionItemParamVO.setItemIdList(itemIdList);
        String promotionLink;
        // A non-zero sale channel selects link "A" and filters by that channel; zero selects link
        // "C" and filters by the sale org instead. The order channel filter is set in both cases.
        if(saleChannelId != 0L) {
            promotionLink= "A";
        } else {
            promotionLink="C";
        }
        promtionItemParamVO.setPromLink(Collections.singletonList(promotionLink));
        if(saleChannelId != 0L) {
            promtionItemParamVO.setSaleChannelIdList(Collections.singletonList(saleChannelId));
        } else{
            promtionItemParamVO.setSaleOrgIdList(Collections.singletonList(saleOrgId));
        } promtionItemParamVO.setOrderChannelIdList(Collections.singletonList(orderChannelId));
        JSONObject promotionPolicy = (JSONObject) DispatchServiceHelper.invokeBizService("occ", "ocdpm","PromotionItemQueryService", "promotionItemSearch", new Object[]{JSON.toJSONString(promtionItemParamVO)});
        // The service result is read as a JSON object whose "data" array holds the policy rows.
        JSONArray promotionPolicyJSONArray = promotionPolicy.getJSONArray("data");
        List<PromotionItemVo> promotionPolicyList = promotionPolicyJSONArray.stream().map(r -> JSON.toJavaObject((JSON)r, PromotionItemVo.class)).collect(Collectors.toList());
        Map<String,List<PromotionItemVo>> resultPromotionPolicyMap=new HashMap<>(itemIdList.size());
        // When no rows come back, the map stays empty rather than holding an empty list per key.
        if (!promotionPolicyList.isEmpty()) {
            //先过滤出所有的全场都参与的行
            List<PromotionItemVo> publicPromotionPolicy = promotionPolicyList.stream().filter(k -> k.getPromoteType() == 1082578038828457984L).collect(Collectors.toList());
            promotionPolicyList.removeAll(publicPromotionPolicy);

            for (String  key: itemInfoList) {
                String[] s=key.split("_");
                long itemId = Long.parseLong(s[0]);
                long auxptyId =Long.parseLong(s[1]);
                long unitId =Long.parseLong(s[2]);


                List<PromotionItemVo> matchedPromotionPolicy;
                // A zero auxiliary property ignores the row's auxiliary property: key "100_0_7"
                // matches every row with item 100 and unit 7, while "100_5_7" also needs auxiliary
                // property 5.
                if(auxptyId != 0L) {
                    matchedPromotionPolicy=promotionPolicyList.stream().filter(k -> k.getItemId() == itemId && k.getAuxptyId() == auxptyId && k.getUnitId() == unitId).collect(Collectors.toList());
                } else {
                    matchedPromotionPolicy=promotionPolicyList.stream().filter(k -> k.getItemId() == itemId && k.getUnitId() == unitId).collect(Collectors.toList());
                }
                //所有的促销政策都要将全场参与的商品促销政策包含
                matchedPromotionPolicy.addAll(publicPromotionPolicy);
                resultPromotionPolicyMap.put(key,matchedPromotionPolicy);
            }
        }
        return resultPromotionPolicyMap;

    }

    /**
     * 过滤掉与同一个活动同一时间片的促销政策
     *
     */
    public static List<PromotionItemVo> filterPromotionPolicy(List<PromotionItemVo> promotionPolicyList) {
        // Handles each policy id separately in three passes over that group's rows, then flattens
        // all groups back into one list; row objects are changed in place, so callers holding them
        // see the merged strategies, labels and expiration dates.
        Map<Long, List<PromotionItemVo>> promotionPolicyGroupById = promotionPolicyList.stream().collect(Collectors.groupingBy(PromotionItemVo::getPolicyId));

        Set<Map.Entry<Long, List<PromotionItemVo>>> entrySet = promotionPolicyGroupById.entrySet();
        for (Map.Entry<Long, List<PromotionItemVo>> promotionPolicyEntry : entrySet) {
            long key = promotionPolicyEntry.getKey();
            List<PromotionItemVo> promotionPolicySameId = promotionPolicyEntry.getValue();

            // Walking from the end lets remove(i) drop the current row without shifting rows still
            // to be visited; each row is compared only with rows before it.
            for (int i = promotionPolicySameId.size() - 1; i >= 0; i--) {
                PromotionItemVo promotionItemVo = promotionPolicySameId.get(i);
                for (int j = 0; j < i; j++) {
                    PromotionItemVo itemVo = promotionPolicySameId.get(j);
                    //保留促销参数不同的行
                    if (promotionItemVo.getEffectiveDate().equals(itemVo.getEffectiveDate()) && promotionItemVo.getExpirationDate().equals(itemVo.getExpirationDate())) {
                        // A later row with the same dates whose strategies are all among an
                        // earlier row's strategies is dropped.
                        if (itemVo.getPromStrategyId().containsAll(promotionItemVo.getPromStrategyId())) {
                            promotionPolicySameId.remove(i);
                            break;
                        }
                    }
                }
            }
            //合并生效日期与失效日期都相同的政策的策略与标签，保留日期不同的政策
            for (int i = promotionPolicySameId.size() - 1; i >= 0; i--) {
                PromotionItemVo promotionItemVo = promotionPolicySameId.get(i);
                for (int j = 0; j < i; j++) {
                    PromotionItemVo itemVo = promotionPolicySameId.get(j);
                    if (promotionItemVo.getEffectiveDate().equals(itemVo.getEffectiveDate()) && promotionItemVo.getExpirationDate().equals(itemVo.getExpirationDate())) {
                        List<Long> distinctStrategyId = Stream.of(promotionItemVo.getPromStrategyId(), itemVo.getPromStrategyId()).flatMap(Collection::stream).distinct().collect(Collectors.toList());
                        itemVo.setPromStrategyId((ArrayList<Long>) distinctStrategyId);
                        List<String> distinctStrategyLabel = Stream.of(promotionItemVo.getLable(), itemVo.getLable()).flatMap(Collection::stream).distinct().collect(Collectors.toList());
                        itemVo.setLable((ArrayList<String>) distinctStrategyLabel);
                        promotionPolicySameId.remove(i);
                        break;

                    }
                }
            }

            //策略相同的政策，按生效日期合并时间重叠的区间
            List<PromotionItemVo> promotionPolicyFilterSameStrategy = new ArrayList<>(10);
            // Rows with the same set of strategies share a key because the id string is built from
            // the sorted list; strategies 9 and 3 in either order give "3_9".
            Map<String, List<PromotionItemVo>> promotionPolicySameStrategy = promotionPolicySameId.stream().collect(Collectors.groupingBy(PromotionServiceHelper::getPromotionStrategyIdString));
            for (List<PromotionItemVo> promotionItemVos : promotionPolicySameStrategy.values()) {
                // Sorting by effective date lets one forward scan merge overlapping ranges: with
                // rows from day 1 to day 10, day 5 to day 20 and day 25 to day 30, the second
                // extends the first to day 20, and the third starts a new kept row because day 20
                // is before day 25.
                promotionItemVos.sort(Comparator.comparing(PromotionItemVo::getEffectiveDate));
                PromotionItemVo firstPromotionItemVo = promotionItemVos.get(0);
                promotionPolicyFilterSameStrategy.add(firstPromotionItemVo);
                for (int i = 1; i < promotionItemVos.size(); i++) {
                    PromotionItemVo promotionItemVo = promotionItemVos.get(i);
                    // A range that starts on the day the kept one expires counts as overlapping,
                    // since before is strict.
                    if (firstPromotionItemVo.getExpirationDate().before(promotionItemVo.getEffectiveDate())) {
                        firstPromotionItemVo = promotionItemVo;
                        promotionPolicyFilterSameStrategy.add(firstPromotionItemVo);
                    } else if (promotionItemVo.getExpirationDate().after(firstPromotionItemVo.getExpirationDate())) {
                        firstPromotionItemVo.setExpirationDate(promotionItemVo.getExpirationDate());
                    }
                }
            }
            promotionPolicyGroupById.put(key, promotionPolicyFilterSameStrategy);
        }
        return promotionPolicyGroupById.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Sorts the row's own strategy list in place before joining, so the row keeps the sorted order
     * afterwards; the result looks like "3_9".
     */
    private static String getPromotionStrategyIdString(PromotionItemVo k) {
        ArrayList<Long> promStrategyId = k.getPromStrategyId();
        promStrategyId.sort(Long::compare);
        return StringUtils.join(promStrategyId.toArray(), "_");
    }
}
