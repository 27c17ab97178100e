/*
 * Checks that MobExtendHelper copies values between mobile and PC records through stored
 * ocdbd_mobextend mappings to mall_order. Each test starts from a cleared store. One mapping is
 * enabled ("1") and one disabled ("0"), and both map mobnote→note and mobmissing→note. The records
 * are built on ad hoc one-field types, so the copies run in both directions and onto a data model,
 * and the column map is read back.
 */
package kd.occ.ocbase.business.mobextends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class MobExtendHelperTest {

	@BeforeEach
	void setUp() {
		DataStore.clear();
		mapping("mob_order", "1");
		mapping("mob_disabled", "0");
	}

	private static void mapping(String mobEntity, String enable) {
		DynamicObject mobExtend = BusinessDataServiceHelper.newDynamicObject("ocdbd_mobextend");
		mobExtend.set("mobentity", mobEntity);
		mobExtend.set("pcentity", "mall_order");
		mobExtend.set("enable", enable);
		// The records made by record() have no mobmissing property, so this row maps a column that
		// the mobile record lacks, and the copies below are expected to go through anyway.
		for (String[] cols : new String[][] { { "mobnote", "note" }, { "mobmissing", "note" } }) {
			DynamicObject row = mobExtend.getDynamicObjectCollection("entryentity").addNew();
			row.set("mobcol", cols[0]);
			row.set("pccol", cols[1]);
		}
		SaveServiceHelper.save(new DynamicObject[] { mobExtend });
	}

	/**
	 * The type takes the entity name and has only an id and one text property, which is enough for
	 * the mapping lookups by entity name.
	 */
	private static DynamicObject record(String name, String property, String value) {
		DynamicObjectType type = new DynamicObjectType(name);
		type.addProperty(new DynamicProperty("id", "long", null, null));
		type.addProperty(new DynamicProperty(property, "text", null, null));
		DynamicObject record = new DynamicObject(type);
		record.set(property, value);
		return record;
	}

	@Test
	void valuesAreCopiedByTheEnabledMapping() {
		DynamicObject mob = record("mob_order", "mobnote", "");
		DynamicObject mall = record("mall_order", "note", "gift wrap");
		// PC to mobile: the mall_order note "gift wrap" is expected in mobnote.
		MobExtendHelper.setOrmExtToMobExt(mob, mall, "mob_order", "mall_order");
		assertEquals("gift wrap", mob.getString("mobnote"));
		mob.set("mobnote", "leave at door");
		// Mobile to PC: the edited mobnote is expected to overwrite note.
		MobExtendHelper.setMobExtToOrmExt(mob, mall, "mob_order", "mall_order");
		assertEquals("leave at door", mall.getString("note"));
		PlainDataModel model = new PlainDataModel(record("mob_order", "mobnote", ""));
		// loadMobExtend writes the mapped PC value into the model's field rather than into a
		// record.
		MobExtendHelper.loadMobExtend(model, "mob_order", mall, "mall_order");
		assertEquals("leave at door", model.getValue("mobnote"));
		// The column map is keyed by mobile column, with the PC column as value.
		assertEquals("note", MobExtendHelper.getExtColsMap("mob_order", "mall_order").get("mobnote"));
	}

	@Test
	void disabledMappingCopiesNothing() {
		DynamicObject mob = record("mob_disabled", "mobnote", "");
		MobExtendHelper.setOrmExtToMobExt(mob, record("mall_order", "note", "x"), "mob_disabled", "mall_order");
		// With enable "0", nothing is copied and the column map is empty.
		assertEquals("", mob.getString("mobnote"));
		assertTrue(MobExtendHelper.getExtColsMap("mob_disabled", "mall_order").isEmpty());
	}
}
