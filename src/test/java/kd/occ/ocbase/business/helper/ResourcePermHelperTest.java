/*
 * Covers the paths of getResourcePermResourceStockIdList that need no stored permission data.
 * Given stock ids come back as they are. Null shops and null ids give an empty list, and so does a
 * current user whose only user type has base data id 2.
 */
package kd.occ.ocbase.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Only what runs past none of the class's hidden field names and operators. */
class ResourcePermHelperTest {

	@BeforeEach
	void setUp() {
		DataStore.clear();
	}

	@Test
	void givenStockIdsComeBackAsTheyAre() {
		List<Long> stockIds = Arrays.asList(3L, 4L);
		// A non-null stock id list is expected back equal to itself, whatever shop ids are passed.
		assertEquals(stockIds, ResourcePermHelper.getResourcePermResourceStockIdList(Arrays.asList(1L), stockIds));
	}

	@Test
	void noShopsAndNoIdsOrAnUnsupportedUserTypeGiveAnEmptyList() {
		assertTrue(ResourcePermHelper.getResourcePermResourceStockIdList(null, null).isEmpty());

		// The user's only user type entry points at base data id 2. Once saved and made current
		// user, the call is expected to return an empty list.
		DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
		user.getDynamicObjectCollection("usertypes").addNew().set("fbasedataid", 2L);
		SaveServiceHelper.save(new DynamicObject[] { user });
		RequestContext.get().setCurrUserId(user.getLong("id"));
		assertTrue(ResourcePermHelper.getResourcePermResourceStockIdList(Collections.singletonList(1L), null).isEmpty());
	}
}
