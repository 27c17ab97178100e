/*
 * Tests the channel helper's lookups. They cover a customer's channel and balance channel; a
 * channel's default warehouse, location and delivery address; the channel list dialog; channel
 * classes by standard and type; and channel ids by class, with or without child classes. The last
 * test writes rows into three drp tables with raw SQL next to the entity records, so setup empties
 * those tables as well as the store.
 */
package kd.occ.ocbase.business.b2b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.form.PlainFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.OCCDBUtil;

class ChannelHelperTest {

	@BeforeEach
	void setUp() {
		B2BTestData.reset();
		// Emptying these tables before each test keeps raw rows written by one test out of the
		// next.
		for (String table : Arrays.asList("t_ocdbd_channel", "t_ocdbd_chl_class", "t_ocdbd_channelclasses")) {
			DB.execute(OCCDBUtil.getDrpDBRoute(), "delete from " + table, null);
		}
	}

	@Test
	void theChannelWithItsOwnBalanceChannelIsPreferred() {
		long own = B2BTestData.channel("customer", 9L, "modifytime", new Date(1000));
		long other = B2BTestData.channel("customer", 9L, "modifytime", new Date(2000));
		// This save gives own a balance channel of itself, and own is then chosen over other
		// despite other's later modifytime.
		B2BTestData.save("ocdbd_channel", "id", own, "balancechannel", own);
		// This third channel is unaudited and is not chosen in either case below.
		B2BTestData.channel("customer", 9L, "modifytime", new Date(3000), "status", "A");

		assertEquals(own, ChannelHelper.getChannelByCustomerId(9L).getLong("id"));
		B2BTestData.save("ocdbd_channel", "id", own, "balancechannel", other);
		// Once own points at other, no channel is its own balance channel, and other is chosen.
		assertEquals(other, ChannelHelper.getChannelByCustomerId(9L).getLong("id"));
		assertNull(ChannelHelper.getChannelByCustomerId(0L));

		// A channel gives its balance channel's id, and other, which has none set, gives its own
		// id.
		assertEquals(other, ChannelHelper.getBalanceChannelId(own));
		assertEquals(other, ChannelHelper.getBalanceChannelId(other));
	}

	@Test
	void theChannelsStocksLocationAndAddressFollowTheirFlags() {
		long delivery = warehouse("isdelivery", true), isDefault = warehouse("isdefault", true);
		warehouse("isreturn", true, "enable", "0");
		// For owner channel 1, setting the first flag gives the default warehouse. Clearing the
		// first flag and setting the second gives the delivery warehouse, and clearing both gives
		// 0.
		assertEquals(isDefault, ChannelHelper.getChannelDefaultDeliveryStockId(1L, true, true, false));
		assertEquals(delivery, ChannelHelper.getChannelDefaultDeliveryStockId(1L, false, true, true));
		assertEquals(0L, ChannelHelper.getChannelDefaultDeliveryStockId(1L, false, false, true));
		assertEquals(isDefault, ChannelHelper.getChannelDefaultStockId(1L));
		// Channel 2 owns no warehouse, so its default is 0.
		assertEquals(0L, ChannelHelper.getChannelDefaultStockId(2L));

		DynamicObject stock = BusinessDataServiceHelper.loadSingle(delivery, "ococic_warehouse");
		stock.set("enablelocation", true);
		stock.getDynamicObjectCollection("entryentity").addNew();
		stock.getDynamicObjectCollection("entryentity").addNew().set("defaultlocation", true);
		SaveServiceHelper.save(new DynamicObject[] { stock });
		// With locations enabled, the row flagged defaultlocation, which is the second row, is
		// returned.
		assertEquals(stock.getDynamicObjectCollection("entryentity").get(1).getLong("id"),
				ChannelHelper.getDefaultLocationId(delivery));
		// The default warehouse never had locations enabled, so it gives 0.
		assertEquals(0L, ChannelHelper.getDefaultLocationId(isDefault));

		B2BTestData.save("ocdbd_channel_address", "orderchannel", 1L, "status", "C", "isdefault", false);
		long address = B2BTestData.save("ocdbd_channel_address", "orderchannel", 1L, "status", "C", "isdefault", true);
		// Of the two audited addresses of order channel 1, the one flagged default is returned.
		assertEquals(address, ChannelHelper.getDefaultDeliveryAddressByChannelId(1L).getLong("id"));
	}

	/**
	 * Saves an enabled, audited warehouse of channel 1. Extra key values come after these
	 * defaults, so "enable", "0" is set after the default 1.
	 */
	private static long warehouse(Object... keyValues) {
		return B2BTestData.saveWith("ococic_warehouse", new Object[] { "ownerchannelid", 1L, "enable", "1", "status", "C" },
				keyValues);
	}

	@Test
	void theChannelListIsShownWithTheFiltersAndCloseCallback() {
		PlainFormView view = new PlainFormView(null);
		IFormPlugin plugin = new IFormPlugin() {
		};
		QFilter filter = new QFilter("enable", "=", "1");
		// Shows the channel list as multi-select with the given filters, and with a close callback
		// that carries the plugin and the action id "channel".
		ChannelHelper.showChannelF7View(view, true, Collections.singletonList(filter), plugin, "channel");

		ListShowParameter parameter = (ListShowParameter) view.getShownForms().get(0);
		assertEquals("ocdbd_channel", parameter.getBillFormId());
		assertTrue(parameter.isMultiSelect());
		assertEquals(Collections.singletonList(filter), parameter.getListFilterParameter().getQFilters());
		assertSame(plugin, parameter.getCloseCallBack().getPlugin());
		assertEquals("channel", parameter.getCloseCallBack().getActionId());
	}

	@Test
	void eachChannelGetsItsClassUnderTheStandardAndType() {
		long login = B2BTestData.channel();
		B2BTestData.save("ocdbd_channeluser", "user", B2BTestData.USER, "channel", login);
		long typeA = B2BTestData.save("ocdbd_channelclass", "name", "A", "classstype", "A");
		long otherStandard = B2BTestData.save("ocdbd_channelclass", "classstype", "A");
		long ofLogin = B2BTestData.save("ocdbd_channelclass", "name", "B", "classstype", "B", "salechannel", login);
		long ofOther = B2BTestData.save("ocdbd_channelclass", "classstype", "B", "salechannel", 3L);
		DynamicObject channel = BusinessDataServiceHelper.newDynamicObject("ocdbd_channel");
		DynamicObjectCollection classes = channel.getDynamicObjectCollection("channelclassentity");
		// Only otherStandard gets classstandard 1, and the other three share one other standard
		// value.
		for (long channelClass : new long[] { otherStandard, ofOther, typeA, ofLogin }) {
			DynamicObject row = classes.addNew();
			row.set("channelclass", channelClass);
			row.set("classstandard", channelClass == otherStandard ? 1L : 836014120472951808L);
		}
		SaveServiceHelper.save(new DynamicObject[] { channel });
		List<Long> channelIds = Collections.singletonList(channel.getLong("id"));

		// Type A gives typeA rather than otherStandard, which has the same type but sits under the
		// other standard. The class name is returned as well.
		DynamicObject classA = ChannelHelper.getChannelClassByChannelIds(channelIds, "A").get(channelIds.get(0));
		assertEquals(typeA, classA.getLong("channelclassentity.channelclass"));
		assertEquals("A", classA.getString("channelclassentity.channelclass.name"));
		// Type B gives ofLogin, whose sale channel is user 7's channel, rather than ofOther, whose
		// sale channel is 3. Type C has no class, so the map is empty.
		assertEquals(ofLogin, ChannelHelper.getChannelClassByChannelIds(channelIds, "B").get(channelIds.get(0))
				.getLong("channelclassentity.channelclass"));
		assertTrue(ChannelHelper.getChannelClassByChannelIds(channelIds, "C").isEmpty());
	}

	@Test
	void theChannelsOfChildClassesAreGatheredWithoutDisabledOnes() {
		// Builds child under root and grandchild under child, plus a disabled class under root.
		long root = channelClass(0L, "1"), child = channelClass(root, "1"), grandchild = channelClass(child, "1");
		long disabled = channelClass(root, "0");
		// Channel 1 sits in root, channel 2 in grandchild and channel 3 in the disabled class.
		// Channel 4 is itself disabled and sits in child.
		sqlChannel(1L, "1", root);
		sqlChannel(2L, "1", grandchild);
		sqlChannel(3L, "1", disabled);
		sqlChannel(4L, "0", child);
		Set<Long> classIds = new HashSet<>(Arrays.asList(root, child));

		// With children, root gathers 1 and 2, child gathers 2, and channels 3 and 4 are left out.
		// Without children only root appears, holding 1, since child's one channel is disabled.
		Map<Long, Set<Long>> withChildren = ChannelHelper.queryChannelIdByClassId(classIds, true);
		assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), withChildren.get(root));
		assertEquals(Collections.singleton(2L), withChildren.get(child));
		assertEquals(Collections.singletonMap(root, Collections.singleton(1L)),
				ChannelHelper.queryChannelIdByClassId(classIds, false));
	}

	private static long channelClass(long parent, String enable) {
		// The raw class row holds only the id, the enable flag and status C. The parent link
		// exists only in the saved entity record.
		long id = B2BTestData.save("ocdbd_channelclass", "parent", parent, "enable", enable);
		DB.execute(OCCDBUtil.getDrpDBRoute(), "insert into t_ocdbd_chl_class values (?, ?, 'C')",
				new Object[] { id, enable });
		return id;
	}

	private static void sqlChannel(long id, String enable, long channelClass) {
		// Writes the channel row, then a link row that uses the channel id both as its own id and
		// as the channel, tied to the given class.
		DB.execute(OCCDBUtil.getDrpDBRoute(), "insert into t_ocdbd_channel values (?, ?, 'C')",
				new Object[] { id, enable });
		DB.execute(OCCDBUtil.getDrpDBRoute(), "insert into t_ocdbd_channelclasses values (?, ?, ?)",
				new Object[] { id, id, channelClass });
	}
}
