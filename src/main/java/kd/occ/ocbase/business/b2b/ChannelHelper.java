/*
 * Static lookups for sales channels and their related records, read through the platform's ORM
 * query helpers, plus one raw SQL query against the channel tables. The methods keep no state and
 * need no call order. Single-value lookups return 0 or null when nothing matches, and map lookups
 * return an empty map. The public queryChannelIdByClassId optionally widens each requested class
 * with the class sets that ChannelClassHelper gives for it, then hands all the ids to the private
 * overload, which maps class ids to channel ids in a single database round trip.
 */
package kd.occ.ocbase.business.b2b;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.business.helper.ChannelClassHelper;
import kd.occ.ocbase.common.enums.Checked;
import kd.occ.ocbase.common.enums.Enable;
import kd.occ.ocbase.common.enums.EnableStatusEnum;
import kd.occ.ocbase.common.enums.StatusEnum;
import kd.occ.ocbase.common.status.Status;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.OCCDBUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 渠道相关
 */
public class ChannelHelper {


    /**
     * 通过顾客信息获取渠道信息
     *
     * @param customerId
     * @return
     */
    public static DynamicObject getChannelByCustomerId(long customerId) {
        // A customerId of zero or below skips the query and returns null.
        if (customerId > 0) {
            QFilter channelFilter = new QFilter("customer", "=", customerId);
            channelFilter.and(new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue()));
            channelFilter.and(new QFilter("status", "=", StatusEnum.AUDIT.getValue()));
            // Only enabled, audited channels of the customer are loaded, newest modification
            // first, so index 0 is the most recently modified one.
            DynamicObject[] channelDynObjs = BusinessDataServiceHelper.load("ocdbd_channel", String.join(",", "id", "number", "name", "balancechannel"),
                    channelFilter.toArray(), "modifytime desc");
            if (!CommonUtils.isNull(channelDynObjs)) {
                DynamicObject channelDynObj = channelDynObjs[0];
                for (DynamicObject dynObj : channelDynObjs) {
                    // Picks the first channel whose own primary key equals its balancechannel key;
                    // if none matches, the most recently modified channel from index 0 is
                    // returned.
                    if (DynamicObjectUtils.getPkValue(dynObj) == DynamicObjectUtils.getPkValue(dynObj, "balancechannel")) {
                        channelDynObj = dynObj;
                        break;
                    }
                }
                return channelDynObj;
            }
        }
        return null;
    }

    /**
     * 获取渠道默认交货仓库ID
     *
     * @param channelId
     * @param isDefault
     * @param isDelivery
     * @param isReturn
     * @return
     */
    public static long getChannelDefaultDeliveryStockId(long channelId, boolean isDefault, boolean isDelivery, boolean isReturn) {
        QFilter filter = new QFilter("ownerchannelid", "=", channelId);
        filter.and("enable", "=", Checked.YES.toString());
        filter.and("status", "=", Status.AUDITED.toString());
        // The flags are exclusive in priority order: isDefault wins over isDelivery, which wins
        // over isReturn. For example, (true, true, false) filters on isdefault only. With all
        // three false, any enabled, audited warehouse of the channel qualifies.
        if (isDefault) {
            filter.and("isdefault", "=", Checked.YES.toString());
        } else if (isDelivery) {
            filter.and("isdelivery", "=", Checked.YES.toString());
        } else if (isReturn) {
            filter.and("isreturn", "=", Checked.YES.toString());
        }
        String selectFields = String.join(",", "id");
        DynamicObject wareHouse = QueryServiceHelper.queryOne("ococic_warehouse", selectFields, filter.toArray());
        // Returns 0 when no warehouse matches, so callers must treat 0 as "none".
        return (wareHouse != null) ? wareHouse.getLong("id") : 0;
    }

    /**
     * 获取渠道默认仓库ID
     *
     * @param channelId
     * @return
     */
    public static long getChannelDefaultStockId(long channelId) {
        QFilter filter = new QFilter("ownerchannelid", "=", channelId);
        filter.and("enable", "=", Checked.YES.toString());
        filter.and("status", "=", Status.AUDITED.toString());
        String selectProperties = String.join(",", "id", "isdefault");
        // No sort order is passed, so the fallback at datas[0] is whichever warehouse the load
        // returns first.
        DynamicObject[] datas = BusinessDataServiceHelper.load("ococic_warehouse", selectProperties, filter.toArray(), null);
        if (datas != null && datas.length > 0) {
            for (DynamicObject data : datas) {
                // The first warehouse flagged isdefault wins, even if several carry the flag.
                if (data.getBoolean("isdefault")) {
                    return data.getLong("id");
                }
            }
            return datas[0].getLong("id");
        }
        return 0;
    }

    /**
     * 获取渠道仓库默认货位ID
     *
     * @param stockId
     * @return
     */
    public static long getDefaultLocationId(long stockId) {
        QFilter filter = new QFilter("id", "=", stockId);
        // Warehouses without location management enabled do not match, so the method returns 0 for
        // them.
        filter.and("enablelocation", "=", Checked.YES.toString());
        String selectProperties = String.join(",", "id", "entryentity.defaultlocation", "entryentity.id");
        DynamicObject data = BusinessDataServiceHelper.loadSingle("ococic_warehouse", selectProperties, filter.toArray());
        // The warehouse must exist and have at least one entry row; otherwise the result is 0.
        if (data != null && data.getDynamicObjectCollection("entryentity") != null && !data.getDynamicObjectCollection("entryentity").isEmpty()) {
            for (DynamicObject entry : data.getDynamicObjectCollection("entryentity")) {
                if (entry.getBoolean("defaultlocation")) {
                    // The value returned is the entry row's id, taken from the row flagged
                    // defaultlocation, or else from the first row.
                    return entry.getLong("id");
                }
            }
            return data.getDynamicObjectCollection("entryentity").get(0).getLong("id");
        }
        return 0;
    }

    /**
     * 通过销售渠道ID获取默认收货地址信息
     *
     * @param channelId
     * @return 收货地址信息
     * @deprecated
     */
    @SdkDeprecated
    public static DynamicObject getDefaultDeliveryAddressByChannelId(long channelId) {
        // Only an audited address flagged as default for the channel is returned, with just its id
        // and orderchannel fields; null when none exists.
        QFilter filter = new QFilter("orderchannel", "=", channelId);
        filter.and("status", "=", Status.AUDITED.toString());
        filter.and("isdefault", "=", Checked.YES.toString());
        return QueryServiceHelper.queryOne("ocdbd_channel_address", String.join(",", "id", "orderchannel"), filter.toArray());
    }

    /**
     * @Description 展示渠道表单
     */
    public static void showChannelF7View(IFormView view, boolean isMultiSelect, List<QFilter> qFilterList, IFormPlugin plugin, String actionId) {
        ListShowParameter parameter = ShowFormHelper.createShowListForm("ocdbd_channel", isMultiSelect, 0, true);
        // The close callback sends the user's selection back to the given plugin under actionId
        // when the list form closes.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        // Extra filters are attached only when the list has elements, so an empty list shows every
        // channel the list form allows.
        if (!CollectionUtils.isEmpty(qFilterList)) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.getQFilters().addAll(qFilterList);
            parameter.setListFilterParameter(listFilterParameter);
        }
        view.showForm(parameter);
    }

    /**
     * @param classType 渠道类型
     * @Description 获取渠道的渠道等级
     */
    public static Map<Long, DynamicObject> getChannelClassByChannelIds(List<Long> channelIds, String classType) {
        QFilter filter = new QFilter("id", "in", channelIds);
        // All conditions apply to the channelclassentity rows, so a channel matches only through
        // entry rows with the requested class type and class standard.
        filter.and("channelclassentity.channelclass.classstype", "=", classType);
        filter.and(String.join(".", "channelclassentity", "classstandard"), "=", 836014120472951808L);
        // For type "B", the classes must also belong to the channel of the logged-in user.
        if ("B".equals(classType)) {
            long channelId = B2BUserHelper.getLoginChannelId();
            filter.and(String.join(".", "channelclassentity", "channelclass", "salechannel"), "=", channelId);
        }
        String selectFields = String.join(",", "id", String.join(".", "channelclassentity", "channelclass"), String.join(".", "channelclassentity", "channelclass", "name"), String.join(".", "channelclassentity", "classstandard"));
        DynamicObjectCollection data = QueryServiceHelper.query("ocdbd_channel", selectFields, filter.toArray());
        if (data != null && !data.isEmpty()) {
            // The query yields one row per matching entry row, so a channel can appear more than
            // once. The merge function keeps the first row per channel id, which avoids toMap's
            // duplicate-key exception.
            return data.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (r1, r2) -> r1));
        }
        return new HashMap<>();
    }

    /**
     * 获取渠道组织的结余渠道
     *
     * @param channelId
     * @return
     */
    public static long getBalanceChannelId(long channelId) {
        QFilter filter = new QFilter("id", "=", channelId);
        DynamicObject data = QueryServiceHelper.queryOne("ocdbd_channel", String.join(".", "balancechannel", "id"), filter.toArray());
        long balanceChannelId = 0;
        if (data != null) {
            balanceChannelId = data.getLong(String.join(".", "balancechannel", "id"));
        }
        // Falls back to the given channel when it has no balance channel or is not found. For
        // example, channel 100 with balance channel 200 gives 200, and with none it gives 100.
        return balanceChannelId > 0 ? balanceChannelId : channelId;
    }

    /** *
     * 根据渠道的渠道分类，取得归属于这些渠道分类的渠道
     *
     * @param channelClassIdSet 渠道分类标识集合
     * @param isIncludeChildClass 包含子分类
     * @return 渠道分类下的所有渠道信息（Key：渠道分类标识；Value：渠道ID集合）
     ***/
    public static final Map<Long, Set<Long>> queryChannelIdByClassId(Set<Long> channelClassIdSet, boolean isIncludeChildClass) {
        // Null or empty input returns an empty map at once, without any query.
        if (CollectionUtils.isEmpty(channelClassIdSet)) {
            return new HashMap<>(0);
        }

        if (isIncludeChildClass) {
            // Each requested class id maps to the set of class ids whose channels are gathered
            // under it.
            Map<Long, Set<Long>> channelClassMap = ChannelClassHelper.getChildChannelClasseIdMap(channelClassIdSet, true, true);
            int batchSize = channelClassMap.size();
            // All class ids from every key are merged into one set, so the channel query runs once
            // rather than once per requested class.
            Set<Long> allChannelClassIdSet = channelClassMap.values().stream().flatMap(r -> r.stream()).collect(Collectors.toSet());

            Map<Long, Set<Long>> channelClassId2ChannelIdSetMap = queryChannelIdByClassId(allChannelClassIdSet);
            Map<Long, Set<Long>> result = new HashMap<>(batchSize);
            // Each requested class id gathers the channels of every class in its set. For example,
            // if class 1 maps to {1, 2} and the query returns 1→{10} and 2→{11, 12}, the result
            // holds 1→{10, 11, 12}.
            for (Map.Entry<Long, Set<Long>> channelClassEntry : channelClassMap.entrySet()) {
                Long channelClassId = channelClassEntry.getKey();
                Set<Long> channelIdSet = new HashSet<>(batchSize * 50);
                for (Long childChannelClassId : channelClassEntry.getValue()) {
                    Set<Long> childChannelIdSet = channelClassId2ChannelIdSetMap.get(childChannelClassId);
                    // Classes that have no enabled, audited channels are absent from the query
                    // result, hence the null check.
                    if (childChannelIdSet != null) {
                        channelIdSet.addAll(childChannelIdSet);
                    }
                }
                result.put(channelClassId, channelIdSet);
            }

            return result;
        }
        // Without child classes, only channels linked directly to the given class ids are
        // returned.
        return queryChannelIdByClassId(channelClassIdSet);
    }

    /**
     * Maps each channel class id to the ids of channels linked to it through
     * t_ocdbd_channelclasses. Both the channel and the class must be enabled and audited.
     */
    private static final Map<Long, Set<Long>> queryChannelIdByClassId(Set<Long> channelClassIdSet) {
        if (CollectionUtils.isEmpty(channelClassIdSet)) {
            return new HashMap<>(0);
        }

        StringBuilder sql = new StringBuilder(500);
        sql.append("select t2.fid,t2.fchannelclassid ");
        sql.append("from t_ocdbd_channelclasses t2 ");
        sql.append("inner join t_ocdbd_channel t1 on t1.fid = t2.fid ");
        sql.append("inner join t_ocdbd_chl_class t3 on t3.fid = t2.fchannelclassid ");
        sql.append("where t1.fenable = ? and t1.fstatus = ? and t3.fenable = ? and t3.fstatus = ? ");
        // The class-id condition is appended after the four status placeholders, so the parameter
        // list must keep the same order: the four status values first, then the ids in set
        // iteration order.
        OCCDBUtil.buildInSql(sql, channelClassIdSet, "t2.fchannelclassid");
        List<Object> paramList = new ArrayList<>(channelClassIdSet.size() + 4);
        paramList.add(Enable.ENABLE.toString());
        paramList.add(Status.AUDITED.toString());
        paramList.add(Enable.ENABLE.toString());
        paramList.add(Status.AUDITED.toString());
        paramList.addAll(channelClassIdSet);
        List<long[]> resultList = DB.query(OCCDBUtil.getDrpDBRoute(), sql.toString(), paramList.toArray(), new ResultSetHandler<List<long[]>>() {

            @Override
            public List<long[]> handle(ResultSet rs) throws Exception {
                List<long[]> dataList = new ArrayList<>(200);
                while (rs.next()) {
                    // Each row becomes a pair, with the channel id at [0] and the class id at [1].
                    long[] data = new long[2];
                    data[0] = rs.getLong("fid");
                    data[1] = rs.getLong("fchannelclassid");
                    dataList.add(data);
                }
                return dataList;
            }
        });

        // Rows are grouped by class id into sets of channel ids, so a channel listed twice under
        // one class counts once. Class ids with no rows get no key.
        return resultList.stream().collect(Collectors.groupingBy(r -> r[1], Collectors.mapping(r -> r[0], Collectors.toSet())));
    }
}
