// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Org permissions from the stored perm_orgperm rows (user, org, appid, entitynum): a row with no
 * org grants every org; an empty appid or entitynum matches any.
 */
public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        boolean allOrgs = false;
        for (DynamicObject row : QueryServiceHelper.query("perm_orgperm", "org,appid,entitynum",
                new QFilter("user", "=", userId).toArray())) {
            if (matches(row.getString("appid"), appId) && matches(row.getString("entitynum"), entityNum)) {
                long orgId = row.getLong("org");
                allOrgs |= orgId == 0L;
                if (orgId != 0L && !orgIds.contains(orgId)) {
                    orgIds.add(orgId);
                }
            }
        }
        return new HasPermOrgResult(allOrgs, orgIds);
    }

    private static boolean matches(String granted, String asked) {
        return granted == null || granted.isEmpty() || asked == null || granted.equals(asked);
    }
}
