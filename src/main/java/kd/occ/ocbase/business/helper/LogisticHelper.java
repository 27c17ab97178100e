/*
 * Creates, loads and displays logistics tracking records ("ocdbd_logisticrecord") tied to a source
 * bill by entity name and bill id. logisticTracking loads the records for selected sale orders and
 * opens either the query report for a single record or a filtered record list for several.
 * createLogisticRecord builds audited records from positional parameter arrays and saves them in
 * one operation. kd100Query turns a tracking query result from the dispatch helper into a
 * KD100QueryResult, using a placeholder result instead of an exception on failure.
 */
package kd.occ.ocbase.business.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.pojo.KD100QueryData;
import kd.occ.ocbase.common.pojo.KD100QueryResult;
import kd.occ.ocbase.common.status.Status;
import kd.occ.ocbase.common.util.CodeRuleUtil;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.QueryUtil;
import kd.occ.ocbase.common.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class LogisticHelper {

    private static Log logger = LogFactory.getLog(LogisticHelper.class);

    /**
     * 加载物流跟踪信息
     */
    public static final DynamicObject[] queryLogisticRecord(String srcBillEntity, Set<Long> srcBillIdSet) {
        // A blank entity name or no ids gives an empty array instead of a query with an empty IN
        // list, so callers can rely on a non-null result.
        if (StringUtils.isEmpty(srcBillEntity) || CollectionUtils.isEmpty(srcBillIdSet)) {
            return new DynamicObject[0];
        }
        QFilter qfilter = new QFilter("srcbillentity", "=", srcBillEntity);
        // Both conditions are ANDed, so records from another entity that happen to share a bill id
        // are excluded.
        qfilter.and(new QFilter("srcbillid", "in", srcBillIdSet));
        return QueryUtil.load("ocdbd_logisticrecord", qfilter.toArray(), new String[0]);
    }

    /**
     * 弹出物流查询报表
     */
    public static final void showLogisticQueryRPT(IFormView formView, long logisticCompanyId, String logisticNo, String phone) {
        ReportHelper.showLogisticQueryRPT(formView, logisticCompanyId, logisticNo, phone);
    }

    /**
     * 跳转物流查询
     */
    public static final void logisticTracking(IFormView view, Set<Long> saleOrderIdSet) {
        if (!CollectionUtils.isEmpty(saleOrderIdSet)) {
            // Records are looked up by the sale order entity name, so only tracking rows created
            // with that billEntity are found.
            DynamicObject[] logisticRecordArray = queryLogisticRecord("ocbsoc_saleorder", saleOrderIdSet);
            if (logisticRecordArray != null && logisticRecordArray.length != 0) {

                // One record opens the report for that record's company, number and phone. More
                // than one opens a list filtered to exactly those record ids. For example, two
                // records with ids 11 and 12 give a list filtered by id in {11, 12}.
                if (logisticRecordArray.length == 1) {
                    DynamicObject logisticRecord = logisticRecordArray[0];
                    showLogisticQueryRPT(view, DynamicObjectUtils.getDynamicObjectLPkValue(logisticRecord, "logisticcomp"), logisticRecord.getString("logisticno"), logisticRecord.getString("phone"));
                } else {
                    Set<Long> logisticRecordIdSet = Arrays.stream(logisticRecordArray).map(r -> r.getLong("id")).collect(Collectors.toSet());
                    ListShowParameter parameter = ShowFormHelper.createShowListForm("ocdbd_logisticrecord", true, 0, false);
                    ListFilterParameter listFilterParameter = new ListFilterParameter();
                    listFilterParameter.getQFilters().add(new QFilter("id", "in", logisticRecordIdSet));
                    parameter.setListFilterParameter(listFilterParameter);
                    view.showForm(parameter);
                }
            } else {
                // An empty or null lookup result shows this tip instead of an empty list form.
                view.showTipNotification(ResManager.loadKDString("暂查询不到相关物流跟踪数据，请稍后重试。", "LogisticHelper_0", "occ-ocbase-business"));
            }
        } else {
            // A null or empty selection is reported to the user before any query runs.
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "LogisticHelper_1", "occ-ocbase-business"));
        }
    }

    /**
     * 新增物流跟踪数据
     */
    public static final OperationResult createLogisticRecord(String billEntity, long billId, String billNo, long logisticCompanyId, String logisticNo, String phone) {
        // Wraps the single record as a one-element batch so both overloads share one
        // build-and-save path.
        List<Object[]> logisticRecordParamList = new ArrayList<>(1);
        // The element order must match the positions read in the batch overload: entity, bill id,
        // bill no, company id, tracking number, phone.
        logisticRecordParamList.add(new Object[]{billEntity, billId, billNo, logisticCompanyId, logisticNo, phone});
        return createLogisticRecord(logisticRecordParamList);
    }

    /**
     * 批量新增物流跟踪数据
     */
    public static final OperationResult createLogisticRecord(List<Object[]> logisticRecordParamList) {
        // A null or empty list skips the whole build and returns null, which also protects the use
        // of element 0 further down.
        if (!CollectionUtils.isEmpty(logisticRecordParamList)) {
            // The user and timestamp are read once, so every record in the batch gets the same
            // creator, modifier, auditor and times.
            long opUserId = UserServiceHelper.getCurrentUserId();
            Date opTime = TimeServiceHelper.now();

            int batchSize = logisticRecordParamList.size();
            DynamicObject[] logisticRecordArray = new DynamicObject[batchSize];
            for (int i = 0; i < batchSize; ++i) {
                Object[] logisticRecordParam = logisticRecordParamList.get(i);
                String billEntity = (String) logisticRecordParam[0];
                // The (long) casts unbox Long values. Passing an Integer here throws
                // ClassCastException, and an array shorter than six elements throws
                // ArrayIndexOutOfBoundsException.
                long billId = (long) logisticRecordParam[1];
                String billNo = (String) logisticRecordParam[2];
                long logisticCompanyId = (long) logisticRecordParam[3];
                String logisticNo = (String) logisticRecordParam[4];
                String phone = (String) logisticRecordParam[5];

                DynamicObject logisticRecord = BusinessDataServiceHelper.newDynamicObject("ocdbd_logisticrecord");

                // A bill number is requested for each record separately from the code rule utility
                // for this entity.
                logisticRecord.set("billno", CodeRuleUtil.getCodeRule("ocdbd_logisticrecord"));
                // Records are saved already in audited status with auditor and audit date filled,
                // so they skip a separate audit step.
                logisticRecord.set("billstatus", Status.AUDITED.toString());

                logisticRecord.set("srcbillid", billId);
                logisticRecord.set("srcbillno", billNo);
                // The source entity is set as a string-keyed reference and the logistics company
                // as a long-keyed one, matching how each is read back in logisticTracking.
                DynamicObjectUtils.setDynamicObjectSPkValue(logisticRecord, "srcbillentity", billEntity);
                DynamicObjectUtils.setDynamicObjectLPkValue(logisticRecord, "logisticcomp", logisticCompanyId);
                logisticRecord.set("logisticno", logisticNo);
                logisticRecord.set("phone", phone);

                DynamicObjectUtils.setDynamicObjectLPkValue(logisticRecord, "creator", opUserId);
                logisticRecord.set("createtime", opTime);
                DynamicObjectUtils.setDynamicObjectLPkValue(logisticRecord, "modifier", opUserId);
                logisticRecord.set("modifytime", opTime);
                DynamicObjectUtils.setDynamicObjectLPkValue(logisticRecord, "auditor", opUserId);
                logisticRecord.set("auditdate", opTime);

                logisticRecordArray[i] = logisticRecord;
            }
            // Reference fields set by primary key are loaded for the whole array using the first
            // record's type. This relies on every element being the same entity, which holds
            // because all are created from "ocdbd_logisticrecord".
            BusinessDataServiceHelper.loadRefence(logisticRecordArray, logisticRecordArray[0].getDataEntityType());
            // All records go through one "save" operation, and its OperationResult is returned to
            // the caller unchanged.
            return OperationServiceHelper.executeOperate("save", "ocdbd_logisticrecord", logisticRecordArray, CommonUtils.getOperateOption());
        }
        return null;
    }

    /**
     * 快递100查询物流信息
     */
    @SdkDeprecated
    public static final KD100QueryResult kd100Query(String logisticCompanyNum, String logisticNum, String phone) {
        // The query map has fixed keys. Only company code, tracking number and phone vary, and the
        // order is always "desc".
        JSONObject param = new JSONObject();
        param.put("com", logisticCompanyNum);
        param.put("num", logisticNum);
        // A missing phone is sent as an empty string rather than omitted.
        param.put("phone", StringUtils.isEmpty(phone) ? "" : phone);
        param.put("from", "");
        param.put("to", "");
        param.put("resultv2", "");
        param.put("show", "0");
        param.put("order", "desc");

        logger.info("快递100查询请求参数 : " + param.toJSONString());
        try {
            Object result = BizServiceHelper.tmsKD100Query(param);
            logger.info("快递100查询结果 : " + result);
            // The raw result is serialized and parsed back so that whatever object type the
            // service returns can be read as a JSONObject.
            String resultJsonString = JSONObject.toJSONString(result);
            logger.info("快递100查询结果(json) : " + resultJsonString);

            JSONObject resultJson = JSONObject.parseObject(resultJsonString);
            if (resultJson != null) {
                String message = resultJson.getString("message");
                // getIntValue yields 0 for an absent field, so a reply without state, status or
                // ischeck produces zeros rather than an error.
                int state = resultJson.getIntValue("state");
                int status = resultJson.getIntValue("status");
                String condition = resultJson.getString("condition");
                int ischeck = resultJson.getIntValue("ischeck");
                String com = resultJson.getString("com");
                String nu = resultJson.getString("nu");
                JSONArray dataArray = resultJson.getJSONArray("data");
                KD100QueryResult kd100QueryResult = new KD100QueryResult(state, status, condition, ischeck, com, nu);
                kd100QueryResult.setMessage(message);
                // A missing data array becomes an empty list, so callers can iterate getData
                // without a null check.
                if (dataArray == null) {
                    kd100QueryResult.setData(new ArrayList<>(0));
                } else {
                    kd100QueryResult.setData(dataArray.toJavaList(KD100QueryData.class));
                }
                return kd100QueryResult;
            } else {
                // When the parse yields null, a placeholder result with -1 codes and the literal
                // condition "null" echoes the requested company and number, and the raw JSON text
                // is kept as the message.
                KD100QueryResult kd100QueryResult = new KD100QueryResult(-1, -1, "null", -1, logisticCompanyNum, logisticNum);
                kd100QueryResult.setMessage(resultJsonString);
                kd100QueryResult.setData(new ArrayList<>(0));
                return kd100QueryResult;
            }
        } catch (Exception e) {
            logger.error("快递100查询出错 : ", e);
            KD100QueryResult kd100QueryResult = new KD100QueryResult(-1, -1, "null", -1, logisticCompanyNum, logisticNum);
            kd100QueryResult.setMessage(e.getMessage());
            kd100QueryResult.setData(new ArrayList<>(0));
            return kd100QueryResult;
        }
    }

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private LogisticHelper() {
    }
}
