// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** An org's company is its stored "company", or the org itself when it has none. */
public class OrgUnitServiceHelper {
    public static Map<String, Object> getCompanyByOrg(long orgId, boolean includeSelf, boolean checkPerm) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        if (org == null) {
            return null;
        }
        DynamicObject company = org.getDynamicObject("company") == null ? org : org.getDynamicObject("company");
        Map<String, Object> result = new HashMap<>();
        result.put("id", company.getPkValue());
        result.put("name", company.getString("name"));
        return result;
    }
}
