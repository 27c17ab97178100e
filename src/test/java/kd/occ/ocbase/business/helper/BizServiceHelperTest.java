/*
 * Checks that each BizServiceHelper call reaches the right app service and method with its
 * argument unchanged. setUp registers a Service stub under each of seven cloud/app/service keys.
 * Each stub replies with its key, the method name and the input, so a single assertEquals on the
 * reply checks all three.
 */
package kd.occ.ocbase.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;

class BizServiceHelperTest {

    /** Another app's service: answers with its own name, the method and the input it was given. */
    public static class Service {
        /**
         * Registration key, echoed back so a reply shows which registration answered.
         */
        private final String name;

        Service(String name) {
            this.name = name;
        }

        private List<Object> reply(String method, Object input) {
            return Arrays.asList(name, method, input);
        }

        public List<Object> batchUpdateRebateAccount(List<?> in) { return reply("batchUpdateRebateAccount", in); }
        public List<Object> getSaleOrderAccountOccupyResult(List<?> in) { return reply("getSaleOrderAccountOccupyResult", in); }
        public List<Object> invAccQueryExtForInner(Map<?, ?> in) { return reply("invAccQueryExtForInner", in); }
        public List<Object> query(List<?> in) { return reply("query", in); }
        public List<Object> reserve(List<?> in) { return reply("reserve", in); }
        public List<Object> release(List<?> in) { return reply("release", in); }
        public List<Object> matchDistributionRules(List<?> in) { return reply("matchDistributionRules", in); }
        public List<Object> saveCustomerAddress(List<?> in) { return reply("saveCustomerAddress", in); }
        public List<Object> deleteCustomerAddress(List<?> in) { return reply("deleteCustomerAddress", in); }
        /**
         * Echoes the script name as the method and the first argument as the input, so script
         * calls are checked by script name.
         */
        public List<Object> invokeScriptApi(String script, Object[] args, Object extra) { return reply(script, args[0]); }
    }

    @BeforeEach
    void setUp() {
        // Removes registrations left by other tests before registering the stubs.
        DispatchServiceHelper.clear();
        for (String key : new String[] {"occ/occba/Occba_RebateAccountPoolService", "scmc/im/InvAccQueryService",
                "occ/ococic/AllotResultService", "occ/ococic/MatchDistributionRulesService",
                "occ/ococic/EntityInventoryService", "bd/bd/IAddressDataService", "isc/iscb/IscApicService"}) {
            // The key splits into cloud, app and service name, the three parts that
            // registerService takes.
            String[] names = key.split("/");
            DispatchServiceHelper.registerService(names[0], names[1], names[2], new Service(key));
        }
    }

    @Test
    void eachCallReachesItsServiceAndMethod() {
        List<AccountRecord> records = Collections.singletonList(new AccountRecord());
        List<JSONObject> params = Collections.singletonList(new JSONObject());
        Map<String, Object> map = Collections.singletonMap("org", 1L);
        String rebate = "occ/occba/Occba_RebateAccountPoolService";
        String allot = "occ/ococic/AllotResultService";
        String address = "bd/bd/IAddressDataService";
        assertEquals(Arrays.asList(rebate, "batchUpdateRebateAccount", records), BizServiceHelper.batchUpdateRebateAccount(records));
        assertEquals(Arrays.asList(rebate, "getSaleOrderAccountOccupyResult", records), BizServiceHelper.getSaleOrderAccountOccupyResult(records));
        assertEquals(Arrays.asList("scmc/im/InvAccQueryService", "invAccQueryExtForInner", map), BizServiceHelper.scmcInvAccQuery(map));
        assertEquals(Arrays.asList(allot, "query", params), BizServiceHelper.queryAllotResult(params));
        assertEquals(Arrays.asList(allot, "reserve", params), BizServiceHelper.reserveAllotResult(params));
        assertEquals(Arrays.asList(allot, "release", params), BizServiceHelper.releaseAllotResult(params));
        assertEquals(Arrays.asList("occ/ococic/MatchDistributionRulesService", "matchDistributionRules", params), BizServiceHelper.matchDistributionRules(params));
        // Same method name as the allot query, but a different service; the key in the reply tells
        // them apart.
        assertEquals(Arrays.asList("occ/ococic/EntityInventoryService", "query", params), BizServiceHelper.queryEntityInventory(params));
        assertEquals(Arrays.asList(address, "saveCustomerAddress", Collections.emptyList()), BizServiceHelper.saveCustomerAddress(Collections.emptyList()));
        assertEquals(Arrays.asList(address, "deleteCustomerAddress", Arrays.asList(7L)), BizServiceHelper.deleteCustomerAddress(Arrays.asList(7L)));
        // The KD100 query goes through the integration service's script API as script
        // TMS_KD100_query, with the map as its first argument.
        assertEquals(Arrays.asList("isc/iscb/IscApicService", "TMS_KD100_query", map), BizServiceHelper.tmsKD100Query(map));
    }
}
