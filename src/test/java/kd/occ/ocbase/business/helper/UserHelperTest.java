package kd.occ.ocbase.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.pojo.dto.member.user.RegisterByMobileDTO;

class UserHelperTest {

    /** The member user service: answers from the request it was given. */
    public static class UserService {
        public JSONObject registerByMobile(RegisterByMobileDTO dto) {
            JSONObject reply = new JSONObject();
            reply.put("dto", dto);
            return reply;
        }

        public JSONObject queryVipTypeList() {
            JSONObject reply = new JSONObject();
            reply.put("list", "viptypes");
            return reply;
        }
    }

    @BeforeEach
    void setUp() {
        DispatchServiceHelper.clear();
        // The helper's cloud and app names are hidden (empty); the host registers the service under them.
        DispatchServiceHelper.registerService("", "", "UserService", new UserService());
    }

    @Test
    void requestsReachTheMemberUserService() {
        RegisterByMobileDTO dto = new RegisterByMobileDTO();
        assertSame(dto, UserHelper.registerByMobile(dto).get("dto"));
        assertEquals("viptypes", UserHelper.queryVipTypeList().getString("list"));
    }
}
