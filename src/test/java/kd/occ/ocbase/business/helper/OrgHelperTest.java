/*
 * Checks OrgHelper against an in-memory store that setUp rebuilds before each test. Four orgs A–D
 * sit in two default views, tree types "03" and "05", with C under A. User 7 may use A, B and C,
 * and inventory start rows give A and C status "B" and B status "A". Each test sets the current
 * user or org on RequestContext, then checks the id lists, arrays, default orgs, combo items or
 * tree rows that OrgHelper returns for the logistic record form.
 */
package kd.occ.ocbase.business.helper;

import static kd.occ.ocbase.business.helper.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.DataStore;

class OrgHelperTest {
	private static final String FORM = "ocdbd_logisticrecord";
	private long a, b, c;

	@BeforeEach
	void setUp() {
		// Clearing the store keeps records and ids from an earlier test out of this one's lookups.
		DataStore.clear();
		RequestContext.get().setCurrUserId(7L);
		DynamicObject orgA = save("bos_org", "number", "A", "name", "A");
		DynamicObject orgB = save("bos_org", "number", "B", "name", "B");
		DynamicObject orgC = save("bos_org", "number", "C", "name", "C");
		DynamicObject orgD = save("bos_org", "number", "D", "name", "D");
		// The same structure is saved under both tree types, so queries for "03" and for "05" each
		// find C as a child of A.
		for (String treeType : new String[] { "03", "05" }) {
			DynamicObject view = save("bos_org_view", "treetype", treeType, "isdefault", true);
			save("bos_org_structure", "view", view, "org", orgC, "parent", orgA, "longnumber", "A!C", "level", 2);
			save("bos_org_structure", "view", view, "org", orgA, "longnumber", "A", "level", 1);
			save("bos_org_structure", "view", view, "org", orgB, "longnumber", "B", "level", 1);
			save("bos_org_structure", "view", view, "org", orgD, "longnumber", "D", "level", 1);
		}
		// D gets no permission row, so no permitted-org result below contains it, even though D is
		// in the structure.
		for (DynamicObject org : new DynamicObject[] { orgA, orgB, orgC }) {
			save("perm_orgperm", "user", 7L, "org", org);
		}
		// Only A and C get status "B", and the started-inventory results below are expected to
		// hold exactly a and c, never b.
		save("im_invstart", "org", orgA, "startstatus", "B");
		save("im_invstart", "org", orgC, "startstatus", "B");
		save("im_invstart", "org", orgB, "startstatus", "A");
		a = orgA.getLong("id");
		b = orgB.getLong("id");
		c = orgC.getLong("id");
	}

	@Test
	void permittedOrgsFollowPermissionsStructureAndStartedInventory() {
		RequestContext.get().setOrgId(b);
		assertEquals(Arrays.asList(a, c), OrgHelper.getHasPermissionOrg(FORM, "05"));
		// Current org b is permitted for user 7, so it is expected back as the default org.
		assertEquals(Long.valueOf(b), OrgHelper.getDefaultOrg(FORM));
		assertArrayEquals(new Object[] { a, b, c }, OrgHelper.getHasPermission(FORM, "03"));
		assertArrayEquals(new Object[] { a, c }, OrgHelper.getHasPermissionAndStartedInvOrgIds(FORM, "03"));
		assertArrayEquals(new Long[] { a, c }, OrgHelper.getStartedInvOrgsIds());
		// a is expected as the default inventory org, the first of the permitted started orgs a
		// and c.
		assertEquals(a, OrgHelper.getDefaultInvOrg(FORM, "03").getPkValue());
	}

	@Test
	void severalPermittedTopOrgsGetTheVirtualRoot() {
		// Rows are keyed by their "id" string, so each org's parentId and isleaf can be looked up
		// directly.
		Map<String, Map<String, String>> tree = OrgHelper.getAllPermissionOrgs(FORM, "03").stream()
				.collect(Collectors.toMap(org -> org.get("id"), org -> org));
		// A and B are both permitted top-level orgs, so a virtual root with id "9999999999999" and
		// parentId "0" is expected above them. A is not a leaf because C hangs under it.
		assertEquals("0", tree.get("9999999999999").get("parentId"));
		assertEquals("9999999999999", tree.get(String.valueOf(a)).get("parentId"));
		assertEquals("0", tree.get(String.valueOf(a)).get("isleaf"));
		assertEquals(String.valueOf(a), tree.get(String.valueOf(c)).get("parentId"));
		assertEquals("9999999999999", tree.get(String.valueOf(b)).get("parentId"));
		assertEquals("1", tree.get(String.valueOf(b)).get("isleaf"));
	}

	@Test
	void currentOrgMovesToTheTopOfTheComboItems() {
		// With c as current org, c is expected first and a second. b is left out because its
		// inventory status is "A".
		RequestContext.get().setOrgId(c);
		List<ComboItem> items = OrgHelper.getHasPermissionAndStartedInvOrgFilterColumns(FORM, "03");
		assertEquals(Arrays.asList(String.valueOf(c), String.valueOf(a)),
				items.stream().map(ComboItem::getValue).collect(Collectors.toList()));
	}

	@Test
	void noPermittedOrgGivesNull() {
		// User 8 has no permission rows, so both calls are expected to return null rather than an
		// empty result.
		RequestContext.get().setCurrUserId(8L);
		assertNull(OrgHelper.getHasPermissionOrg(FORM, "03"));
		assertNull(OrgHelper.getDefaultOrg(FORM));
	}
}
