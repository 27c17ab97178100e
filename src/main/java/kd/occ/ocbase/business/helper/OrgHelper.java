/*
 * Works out which organizations the current user may act on for a business object, then shapes
 * that set for forms. The permission service returns the permitted org ids, or all-org access, and
 * these become filters on the org structure rows of one tree type. rebuildPermissionOrgTree turns
 * the matching rows into flat maps with id, number, name, longnumber, parentId and isleaf, adding
 * a synthetic parent when several top nodes remain. Other methods intersect that list with the
 * inventory start records whose startstatus is B, pick a default org using the request context's
 * org, or turn the list into id arrays or combo items that put the current org first.
 */
package kd.occ.ocbase.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.sdk.annotation.SdkDeprecated;

public class OrgHelper {

    /**
     * Entity queried for organization view rows; it is public so other code can query the same
     * entity.
     */
    public static final String EntityID_Org_structure = "bos_org_structure";
    
    /**
     * Fixed id of the synthetic parent node built in rebuildPermissionOrgTree. Callers that turn
     * ids into Longs skip entries with this id, so a real org carrying the same id would also be
     * dropped.
     */
    private static final String VIRTIUAL_ROOT_ID = "9999999999999";

    /**
     * 根据当前用户.所输入的单据ID和业务组织类型获取有权限的组织列表
     *
     * @param entityName 实体ID
     * @param orgViewType    业务组织类型，05为库存
     * @return List<Long>当前用户有权限的组织ID列表
     */
    @SdkDeprecated
    public static List<Long> getHasPermissionOrg(String entityName, String orgViewType) {
        // Reads the default view of the given tree type without an app id; a null or empty result
        // makes this method return null.
        List<Map<String, String>> hasPermissionOrgs = getAllPermissionOrgs(entityName, orgViewType);
        // 判断当前用户是否有权限的组织，若没有则返回null
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            return null;
        }

        // 临时存放操作数据
        Map<Object, DynamicObject> tempInvStart = null;
        ArrayList<Long> orgIDs = new ArrayList<Long>();

        // 若为库存组织，则获取启用库存的组织
        if ("05".equals(orgViewType)) {
            // 库存启用状态正常的组织
            QFilter qFilter = new QFilter("startstatus", "=", "B");
            // Runs only for view type 05. If the started-inventory lookup yields nothing, the
            // method returns null rather than an empty list.
            tempInvStart = BusinessDataServiceHelper.loadFromCache("im_invstart", "id,org,startdate",
                    new QFilter[]{qFilter});
            if (CommonUtils.isNull(tempInvStart)) {
                return null;
            }

            for (DynamicObject invStart : tempInvStart.values()) {
                DynamicObject org = invStart.getDynamicObject("org");
                if (org != null) {
                    // The cast requires the org primary key to be a Long.
                    orgIDs.add((Long)org.getPkValue());
                }
            }
        }

        // Can come back empty but not null, for example when every permitted entry is the virtual
        // root or is filtered out below.
        List<Long> orgs = new ArrayList<>(0);
        for (Map<String, String> tempOrg : hasPermissionOrgs) {
            // 有权限的组织
            if (VIRTIUAL_ROOT_ID.equals(tempOrg.get("id"))) {
                continue;
            }
            Long tempOrgId = Long.valueOf(tempOrg.get("id"));
            // The inventory filter applies only for type 05 and only when at least one started
            // record had an org; otherwise every permitted org is kept. Example: permitted 1, 2
            // and 3 with only org 2 started gives [2].
            if (tempInvStart != null && orgIDs.size() != 0 && !orgIDs.contains(tempOrgId)) {
                continue;
            }

            orgs.add(tempOrgId);

        }

        return orgs;
    }

    /**
     * 获取当前用户有权限的组织树状
     *
     * @param formId 业务对象ID
     * @param orgViewType
     * @return List<Map<String,String>>
     */
    public static List<Map<String, String>> getAllPermissionOrgs(String formId, String orgViewType) {

        // The user comes from the request context, so this must run inside a request.
        RequestContext requestContext = RequestContext.get();
        long userID = requestContext.getCurrUserId();

        // 不指定应用ID，按业务对象获取有权限的组织
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, null, formId,
                "47150e89000000ac");

        // 获取定义的组织结构视图
        QFilter filterTreetype = new QFilter("view.treetype", "=", orgViewType);
        // With all-org permission no id restriction is added; otherwise rows are limited to the
        // permitted org ids.
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            QFilter filterPermOrg = new QFilter("org.id", "in", hasPermOrgResult.getHasPermOrgs());
            filterTreetype = filterTreetype.and(filterPermOrg);
        }

        QFilter filterIsdefault = new QFilter("view.isdefault", "=", "1");
        QFilter freeze_filter = new QFilter("isfreeze", "=", "0");
        QFilter freeze_null_filter = new QFilter("isfreeze", "is null", null);
        // A null isfreeze counts as not frozen, so only rows explicitly frozen are excluded.
        freeze_filter = freeze_filter.or(freeze_null_filter);
        QFilter[] filterOrgs = new QFilter[]{filterTreetype, filterIsdefault, freeze_filter};

        return rebuildPermissionOrgTree(filterOrgs);

    }

    /**
     * 构建权限组织树结构
     *
     * @param filters 条件
     * @return List<Map < String, String>>
     */
    public static List<Map<String, String>> rebuildPermissionOrgTree(QFilter[] filters) {
        // A null filter array returns an empty list instead of querying without conditions.
        if (filters == null) {
            return new ArrayList<>(0);
        }

        // Rows are sorted by level so a parent row is normally read before its children and is
        // already in orgLongToOrg when a child looks it up. Without that order a child could be
        // taken for a top node.
        DynamicObjectCollection orgCol = QueryServiceHelper.query(EntityID_Org_structure,
                "id, org.id org, org.number number,org.name name,longnumber,parent", filters, "level");
        if (CollectionUtils.isEmpty(orgCol)) {
            return new ArrayList<>(0);
        }
        List<Map<String, String>> treeList = new ArrayList<>();
        
        // Keyed by longnumber so a row's parent is found by cutting the last "!" segment from its
        // own longnumber.
        Map<String, Map<String, String>> orgLongToOrg = new HashMap<>();

        //最高级权限组织集合
        List<String> rootList = new ArrayList<>();

        //非最高级且有子节点的组织集合
        Set<String> hasChildList = new HashSet<>();


        for (DynamicObject orgView : orgCol) {
            String longnumber = orgView.getString("longnumber");

            Map<String, String> org = new HashMap<>();
            org.put("id", orgView.getString("org"));
            org.put("number", orgView.getString("number"));
            org.put("name", orgView.getString("name"));
            org.put("longnumber", longnumber);
            org.put("parentId", orgView.getString("parent"));
            // Every node starts as a leaf; it becomes "0" when a later row names it as parent.
            org.put("isleaf", "1");

            //设置的组织是根组织节点，记录为顶层组织
            if (100000L == orgView.getLong("org")) {
                rootList.add(longnumber);
            } else {
                // Example: longnumber "A!B!C" gives parent key "A!B".
                String parentLongnumber = StringUtils.substringBeforeLast(longnumber, "!");
                Map<String, String> parent = orgLongToOrg.get(parentLongnumber);
                //该数据的父级不在结果中，记录为顶层组织
                if (parent == null) {
                    // A permitted org whose parent is not in the result becomes a top node, so
                    // access to two unrelated branches yields two tops.
                    rootList.add(longnumber);
                } else {
                    //该数据的父级已存在，设置父级有子节点
                    parent.put("isleaf", "0");
                    hasChildList.add(parentLongnumber);
                }
            }
            // Every row is added in query order, including the top nodes.
            treeList.add(org);
            orgLongToOrg.put(longnumber, org);
        }

        //存在多个权限组织，增加一个上级节点
        if (rootList.size() > 1) {

            // Built only when more than one top exists. It uses fixed values and a localized name,
            // and is appended after all real nodes, so it comes last in treeList.
            Map<String, String> orgRoot = new HashMap<>();
            //增加的虚拟节点，ID为固定值
            orgRoot.put("id", VIRTIUAL_ROOT_ID);
            orgRoot.put("number", "0");
            orgRoot.put("name", ResManager.loadKDString("\u5168\u90e8", "OrgHelper_0", "occ-ocbase-business"));
            orgRoot.put("longnumber", "0");
            orgRoot.put("parentId", "0");
            orgRoot.put("isleaf", "0");
            treeList.add(orgRoot);

            //设置权限组织父级节点为增加的上级节点
            for (String longNumber : rootList) {
                // Each top node is re-parented to the virtual root. A single top keeps the
                // parentId read from the view.
                Map<String, String> org = orgLongToOrg.get(longNumber);
                //该数据未被设置权限，跳过
                if (org == null) {
                    continue;
                }
                //设置其父级为增加的虚拟节点
                org.put("parentId", VIRTIUAL_ROOT_ID);

                //该数据存在子节点，设置isleaf为0
                if (hasChildList.contains(longNumber)){
                    org.put("isleaf", "0");
                }else{
                    org.put("isleaf", "1");
                }
            }
        }

        // A flat list, not nested; consumers rebuild the tree from id and parentId.
        return treeList;
    }

    /**
     * 获取界面默认的组织，个人信息中的工作组织
     *
     * @param entityName 实体ID
     * @return
     */
    public static Long getDefaultOrg(String entityName) {
        // Uses the fixed default view type from getOrgViewType.
        String orgViewType = getOrgViewType();
        return getDefaultOrg(entityName, orgViewType);
    }

    /**
     * 获取界面默认的组织，个人信息中的工作组织
     *
     * @param entityName 实体ID
     * @param orgViewType    业务类型
     * @return
     */
    public static Long getDefaultOrg(String entityName, String orgViewType) {

        RequestContext requestContext = RequestContext.get();
        long orgId = requestContext.getOrgId();
        // Only orgs that are permitted, and for type 05 also inventory-started, are candidates.
        List<Long> orgs = getHasPermissionOrg(entityName, orgViewType);
        if (orgs == null || orgs.isEmpty()) {
            return null;
        }

        // The context org wins when permitted. Otherwise the first permitted org in level order is
        // returned. Example: context org 7 with list [3, 7] returns 7; with [3, 5] it returns 3.
        if (orgs.contains(orgId)) {
            return orgId;
        }
        return orgs.get(0);

    }

    /**
     * 默认的组织视图类型
     *
     * @return
     */
    public static String getOrgViewType() {
        // Fixed view type used by the single-argument getDefaultOrg.
        return "03";
    }

    /**
     * 过滤出有权限并且已启用库存的组织
     *
     * @param entityName 实体ID
     * @param orgViewType    业务组织类型
     * @return List<Map<String, String>>
     */
    public static List<Map<String, String>> getHasPermissionAndStartedInvOrg(String entityName, String orgViewType) {
        // 获取有权限的全部组织
        List<Map<String, String>> hasPermissionOrgs = getPermissionOrgs(entityName, orgViewType);
        // Returns null instead of an empty list, so the two lookups below run only when there is
        // something to intersect.
        if (null == hasPermissionOrgs || hasPermissionOrgs.isEmpty()) {
            return null;
        }

        // 获取启用的库存核算组织
        List<DynamicObject> startedInvOrg = getStartedInvOrgs();
        if (null == startedInvOrg || startedInvOrg.isEmpty()) {
            return null;
        }
        // Combines the permission list, which uses the form's own app id, with the started
        // records.
        return getPermissionAndStartedInvOrg(hasPermissionOrgs, startedInvOrg);
    }

    private static List<Map<String, String>> getPermissionAndStartedInvOrg(List<Map<String, String>> hasPermissionOrgs,
                                                                          List<DynamicObject> startedInvOrg) {

        // 过滤启用库存的组织
        List<Map<String, String>> hasPermissionAndStartedInvOrg = new ArrayList<>(16);
        // Nested scan: each permitted org is compared with every started record, so the cost grows
        // with the product of the two list sizes.
        for (Map<String, String> org : hasPermissionOrgs) {
            // Permitted orgs are matched to started inventory records by number, not by id.
            String orgNumber = org.get("number");

            boolean isStarted = false;
            for (DynamicObject startedInv : startedInvOrg) {

                DynamicObject startedOrg = startedInv.getDynamicObject("org");
                // An org without a number, or a started record without an org, never matches.
                if (null != orgNumber && !CommonUtils.isNull(startedOrg)) {
                    if (orgNumber.equals(startedOrg.getString("number"))) {
                        isStarted = true;
                        break;
                    }
                }
            }
            if (isStarted) {
                // Keeps the original map, so id, name and parentId pass through unchanged.
                hasPermissionAndStartedInvOrg.add(org);
            }
        }

        // 如果最终内容为空则返回null
        if (hasPermissionAndStartedInvOrg.isEmpty()) {
            // No match gives null, which is why callers test for both null and empty.
            return null;
        }
        return hasPermissionAndStartedInvOrg;
    }

    /**
     * 获取当前用户有权限的组织列表
     *
     * @param entityName 业务对象ID
     * @param orgViewType    业务组织类型
     * @return List<Map < String, String>>
     */
    public static List<Map<String, String>> getPermissionOrgs(String entityName, String orgViewType) {

        // 根据业务对象获取EntityType
        String entityTypeId = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
        // 根据业务对象获取应用ID
        String appId = FormMetadataCache.getFormConfig(entityName).getAppId();
        // 获取实体的有权限组织
        return getPermissionOrgs(entityTypeId, appId, orgViewType);
    }

    /**
     * 过滤有权限还启用库存组织
     *
     * @param hasPermissionOrgs
     * @return
     */
    public static List<Map<String, String>> getHasPermissionAndStartedInvOrg(List<Map<String, String>> hasPermissionOrgs) {
        // Does the same as the two-argument overload, but the caller supplies the permission list.
        if (hasPermissionOrgs == null || hasPermissionOrgs.isEmpty()) {
            return null;
        }

        List<DynamicObject> startedInvOrg = getStartedInvOrgs();
        if (startedInvOrg == null || startedInvOrg.isEmpty()) {
            return null;
        }
        return getPermissionAndStartedInvOrg(hasPermissionOrgs, startedInvOrg);
    }

    /**
     * 获取当前用户有权限的组织树状
     *
     * @param formId 实体类型ID
     * @param appId
     * @param orgViewType    业务组织类型
     * @return List<Map<String,String>>
     */
    public static List<Map<String, String>> getPermissionOrgs(String formId, String appId, String orgViewType) {

        // Differs from getAllPermissionOrgs only in passing appId to the permission service; the
        // filters are built the same way.
        RequestContext requestContext = RequestContext.get();
        long userID = requestContext.getCurrUserId();

        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, appId, formId,
                "47150e89000000ac");

        // 获取定义的组织结构视图
        QFilter filterTreeType = new QFilter("view.treetype", "=", orgViewType);
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            QFilter filterPermOrg = new QFilter("org.id", "in", hasPermOrgResult.getHasPermOrgs());
            filterTreeType = filterTreeType.and(filterPermOrg);
        }

        QFilter filterIsDefault = new QFilter("view.isdefault", "=", "1");
        QFilter freeze_filter = new QFilter("isfreeze", "=", "0");
        QFilter freeze_null_filter = new QFilter("isfreeze", "is null", null);
        freeze_filter = freeze_filter.or(freeze_null_filter);
        QFilter[] filterOrgs = new QFilter[]{filterTreeType, filterIsDefault, freeze_filter};

        return rebuildPermissionOrgTree(filterOrgs);

    }

    public static List<ComboItem> getHasPermissionAndStartedInvOrgFilterColumns(
            List<Map<String, String>> hasPermissionOrgs) {
        // Intersects the given list with the started inventory orgs before building the combo
        // items.
        List<Map<String, String>> orgs = getHasPermissionAndStartedInvOrg(hasPermissionOrgs);
        if (orgs == null || orgs.isEmpty()) {
            return null;
        }
        return HandleFilterColumns(orgs);
    }

    // 构建组织下拉项，当前组织排在第一位
    private static List<ComboItem> HandleFilterColumns(List<Map<String, String>> orgs) {
        // The current org comes from the request context and is compared with each item id parsed
        // as a Long.
        long orgId = RequestContext.get().getOrgId();
        int len = orgs.size();
        List<ComboItem> orgItem = new ArrayList<>(orgs.size());
        int myOrgIndex = 0;
        // The flag keeps the first matching index if the same id appears more than once.
        boolean myOrgindex_flag = true;
        Map<String, String> tempOrg = null;
        for (int i = 0; i < len; i++) {
            tempOrg = orgs.get(i);
            // The item value is the org id string and the caption is the org name.
            orgItem.add(new ComboItem(new LocaleString(tempOrg.get("name")), tempOrg.get("id")));
            if (myOrgindex_flag && Long.valueOf(tempOrg.get("id")).equals(orgId)) {
                myOrgIndex = i;
                myOrgindex_flag = false;
            }
        }
        // Swaps rather than shifts. Example: ids [10, 20, 30] with current org 30 become [30, 20,
        // 10]; if the current org is first or absent, the order stays the same.
        if (myOrgIndex > 0) {
            ComboItem myOrg = orgItem.set(myOrgIndex, orgItem.get(0));
            orgItem.set(0, myOrg);
        }
        return orgItem;
    }

    public static List<ComboItem> getHasPermissionAndStartedInvOrgFilterColumns(String entityName, String orgViewType) {
        // The same pipeline as the list-based overload, but permissions come from the entity's
        // form config.
        List<Map<String, String>> orgs = getHasPermissionAndStartedInvOrg(entityName, orgViewType);
        if (orgs == null || orgs.isEmpty()) {
            return null;
        }

        return HandleFilterColumns(orgs);
    }

    public static Object[] getHasPermissionAndStartedInvOrgIds(String entityName, String orgViewType) {
        List<Map<String, String>> orgs = getHasPermissionAndStartedInvOrg(entityName, orgViewType);
        if (orgs == null || orgs.isEmpty()) {
            return null;
        }
        List<Long> orgIds = new ArrayList<>(16);
        for (Map<String, String> tempOrg : orgs) {
            // Ids are parsed to Long, so the returned Object[] holds Long values in list order.
            orgIds.add(Long.valueOf(tempOrg.get("id")));
        }
        return orgIds.toArray();

    }

    /**
     * 获取启用库存的组织
     *
     * @return
     */
    public static List<DynamicObject> getStartedInvOrgs() {
        // 获取启用库存的组织
        QFilter qFilter = new QFilter("startstatus", "=", "B");
        // Loads all inventory start records with status B through the cache; records without an
        // org are kept here, and later matching skips them.
        Map<Object, DynamicObject> tempInvAcc = BusinessDataServiceHelper
                .loadFromCache("im_invstart", "id,org,startdate", new QFilter[]{qFilter});
        if (null == tempInvAcc || tempInvAcc.isEmpty()) {
            return null;
        }
        // Copies the map values into a list; the order follows the map's iteration.
        List<DynamicObject> orgDOs = new ArrayList<>(tempInvAcc.size());
        for (DynamicObject orgObj : tempInvAcc.values()) {
            orgDOs.add(orgObj);
        }
        return orgDOs;
    }

    /**
     * 获取启用库存的组织ID
     *
     * @return
     */
    public static Long[] getStartedInvOrgsIds() {
        // 获取启用库存的组织
        QFilter qFilter = new QFilter("startstatus", "=", "B");
        Map<Object, DynamicObject> tempInvAcc = BusinessDataServiceHelper
                .loadFromCache("im_invstart", "id,org,startdate", new QFilter[]{qFilter});
        if (tempInvAcc == null || tempInvAcc.isEmpty()) {
            return null;
        }

        List<Long> orgIDs = new ArrayList<Long>(16);
        for (DynamicObject invAcc : tempInvAcc.values()) {
            DynamicObject org = invAcc.getDynamicObject("org");
            if (org != null) {
                // Parsing through toString accepts any numeric primary key type, unlike the direct
                // cast in getHasPermissionOrg.
                orgIDs.add(Long.valueOf(org.getPkValue().toString()));
            }
        }
        // Null means no started records; an empty array means records exist but none has an org.
        return orgIDs.toArray(new Long[0]);
    }

    /**
     * 获取默认的库存组织
     *
     * @param entityName 实体ID
     * @param orgViewType    核算组织视图
     * @return
     */
    public static DynamicObject getDefaultInvOrg(String entityName, String orgViewType) {

        // Only permitted, inventory-started orgs are candidates for the default.
        List<Map<String, String>> orgs = getHasPermissionAndStartedInvOrg(entityName, orgViewType);
        if (orgs == null || orgs.size() == 0) {
            return null;
        }

        RequestContext requestContext = RequestContext.get();
        long orgId = requestContext.getOrgId();

        // The context org is loaded from the cache and compared by primary key with each
        // candidate.
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        boolean hasCurrentOrgPerm = false;

        Long tempOrgId = null;
        for (Map<String, String> tempOrg : orgs) {
            // 当前有权限的库存组织
            tempOrgId = Long.valueOf(tempOrg.get("id"));
            // Long.equals is true only when the primary key is a Long of the same value.
            if (tempOrgId.equals(org.getPkValue())) {
                hasCurrentOrgPerm = true;
                break;
            }
        }
        // When the context org is not among the candidates, the first candidate is loaded as a
        // full org object by its id.
        if (!hasCurrentOrgPerm && orgs.get(0) != null && !orgs.get(0).isEmpty()) {
            return BusinessDataServiceHelper.loadSingleFromCache("bos_org",
                    new QFilter[]{new QFilter("id", "=", Long.valueOf(orgs.get(0).get("id")))});
        }
        // Otherwise the cached context org itself is returned.
        return org;
    }

    /**
     * 获取有权限的组织
     *
     * @param entityName
     * @param orgViewType
     * @return
     */
    public static Object[] getHasPermission(String entityName, String orgViewType) {
        // Applies no inventory filter: every permitted org id except the virtual root is returned.
        List<Map<String, String>> hasPermissionOrgs = getPermissionOrgs(entityName, orgViewType);

        ArrayList<Long> orgIds = new ArrayList<>(16);
        for (Map<String, String> tempOrg : hasPermissionOrgs) {
            
            if (!tempOrg.get("id").equals(VIRTIUAL_ROOT_ID)) {
                // Ids are parsed to Long; the result is an Object[] of Long values in tree order.
                orgIds.add(Long.valueOf(tempOrg.get("id")));
            }

        }
        return orgIds.toArray();
    }

}
