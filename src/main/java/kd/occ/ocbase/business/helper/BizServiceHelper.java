/*
 * Static wrappers that reach services in other application modules through
 * DispatchServiceHelper.invokeBizService, naming the target app, module, service and method as
 * string literals. Each wrapper passes its argument as the single element of the parameter array
 * and casts the returned Object to the type callers expect. The class holds no state, so the
 * wrappers can be called in any order.
 */
package kd.occ.ocbase.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.sdk.annotation.SdkDeprecated;

/**
 *
 * <p>描述: 跨组件服务帮助类</p>
 *
 */
@SdkDeprecated
public class BizServiceHelper {

    /**
     * 批量更新返利账户
     */
    public static final List<ServiceResult> batchUpdateRebateAccount(List<AccountRecord> accountRecordList) {
        // The cast to List is checked at runtime, but the element type is not, so a remote result
        // with other element types fails only when the caller reads an element.
        return (List<ServiceResult>) DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_RebateAccountPoolService", "batchUpdateRebateAccount", new Object[]{accountRecordList});
    }

    /**
     * 调用供应链查询库存
     */
    public static final List<Map<String, Object>> scmcInvAccQuery(Map<String, Object> paramsMap) {
        // Goes to the inventory query service of the scmc app rather than an occ module, with the
        // whole parameter map forwarded unchanged.
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("scmc", "im", "InvAccQueryService", "invAccQueryExtForInner", new Object[]{paramsMap});
    }

    /**
     * 根据入参查询分货结果
     */
    public static final List<JSONObject> queryAllotResult(List<JSONObject> paramList) {
        // The query, reserve and release wrappers below all target the same AllotResultService and
        // differ only in the method name. Each sends the JSON parameter list as-is.
        return (List<JSONObject>) DispatchServiceHelper.invokeBizService("occ", "ococic", "AllotResultService", "query", new Object[]{paramList});
    }

    /**
     * 预占分货数量
     */
    public static final List<JSONObject> reserveAllotResult(List<JSONObject> paramList) {
        return (List<JSONObject>) DispatchServiceHelper.invokeBizService("occ", "ococic", "AllotResultService", "reserve", new Object[]{paramList});
    }

    /**
     * 释放分货数量
     */
    public static final List<JSONObject> releaseAllotResult(List<JSONObject> paramList) {
        return (List<JSONObject>) DispatchServiceHelper.invokeBizService("occ", "ococic", "AllotResultService", "release", new Object[]{paramList});
    }

    /**
     * 根据入参匹配分货规则
     */
    public static final List<JSONObject> matchDistributionRules(List<JSONObject> paramList) {
        // The rule matching uses a separate service from the allot result calls above, though it
        // takes and returns the same JSON list shape.
        return (List<JSONObject>) DispatchServiceHelper.invokeBizService("occ", "ococic", "MatchDistributionRulesService", "matchDistributionRules", new Object[]{paramList});
    }

    /**
     * 查询实体库存
     */
    public static final List<JSONObject> queryEntityInventory(List<JSONObject> paramList) {
        return (List<JSONObject>) DispatchServiceHelper.invokeBizService("occ", "ococic", "EntityInventoryService", "query", new Object[]{paramList});
    }

    /**
     * 保存客户地址簿数据
     */
    public static final Object saveCustomerAddress(List<DynamicObject> bdAddressList) {
        // The result is returned as a plain Object because the shape of the address service's
        // reply is not fixed here.
        return DispatchServiceHelper.invokeBizService("bd", "bd", "IAddressDataService", "saveCustomerAddress", new Object[]{bdAddressList});
    }

    /**
     * 删除客户地址簿数据
     */
    public static final Object deleteCustomerAddress(List<Long> bdAddressIdList) {
        return DispatchServiceHelper.invokeBizService("bd", "bd", "IAddressDataService", "deleteCustomerAddress", new Object[]{bdAddressIdList});
    }

    /**
     * 快递100查询数据
     */
    public static final Object tmsKD100Query(Map<String, Object> param) {
        // Goes through the script API service: the script identifier, a nested array holding the
        // query map, and a trailing null make three arguments, so the map reaches the script
        // wrapped one level deep.
        return DispatchServiceHelper.invokeBizService("isc", "iscb", "IscApicService", "invokeScriptApi", new Object[]{"TMS_KD100_query", new Object[]{param}, null});
    }

    /**
     * 查询订单返利账户占用结果
     */
    public static final List<ServiceResult> getSaleOrderAccountOccupyResult(List<AccountRecord> accountRecordList) {
        // Uses the same rebate account pool service as batchUpdateRebateAccount and only changes
        // the method name, so both share the AccountRecord input and ServiceResult output types.
        return (List<ServiceResult>) DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_RebateAccountPoolService", "getSaleOrderAccountOccupyResult", new Object[]{accountRecordList});
    }
}
