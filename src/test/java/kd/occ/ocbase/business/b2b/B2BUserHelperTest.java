/*
 * Tests how the B2B user helper picks and repairs user 7's login channel and supply relation,
 * lists the user's channels, sets badge counts on portal views and adds portal list filters. Setup
 * links user 7 to enabled channels A and B and to a disabled channel, and links user 8 to C. It
 * gives A two authorizations under one org, with the second one as the default.
 */
package kd.occ.ocbase.business.b2b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.PlainFormView;
import kd.bos.form.control.Vector;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.model.BMallAppInfo;

class B2BUserHelperTest {
	private long org, channelA, channelB, channelC, defaultOfA;

	@BeforeEach
	void setUp() {
		B2BTestData.reset();
		org = B2BTestData.save("bos_org", "enable", "1");
		channelA = B2BTestData.channel("name", "A");
		channelB = B2BTestData.channel("name", "B");
		channelC = B2BTestData.channel("name", "C");
		// Only the link to A carries a role, and only A comes back from getLoginAuthrizedCustomer.
		B2BTestData.save("ocdbd_channeluser", "user", B2BTestData.USER, "channel", channelA, "role", 1252179574154954752L);
		B2BTestData.save("ocdbd_channeluser", "user", B2BTestData.USER, "channel", channelB);
		B2BTestData.save("ocdbd_channeluser", "user", B2BTestData.USER, "channel", B2BTestData.channel("enable", "0"));
		B2BTestData.save("ocdbd_channeluser", "user", 8L, "channel", channelC);
		authorize(channelA, 0L, false);
		defaultOfA = authorize(channelA, 0L, true);
	}

	/**
	 * Saves an enabled authorization of the test org from the order channel to the sale channel,
	 * and gives its id.
	 */
	private long authorize(long orderChannel, long saleChannel, boolean isDefault) {
		return B2BTestData.save("ocdbd_channel_authorize", "orderchannel", orderChannel, "salechannel", saleChannel,
				"saleorg", org, "enable", "1", "isdefault", isDefault);
	}

	private static DynamicObject loginInfo() {
		return QueryServiceHelper.queryOne("ocepfp_logininfo", "channel,supplierid",
				new QFilter("user", "=", B2BTestData.USER).toArray());
	}

	@Test
	void aLoginOnAChannelWithoutAuthorisationMovesToTheFirstAuthorizedChannel() {
		// User 7 has no channel-user link to C, although C has a default authorization. The login
		// therefore moves to A and A's default relation.
		B2BTestData.save("ocepfp_logininfo", "user", B2BTestData.USER, "channel", channelC,
				"supplierid", authorize(channelC, 0L, true));

		DynamicObject login = B2BUserHelper.getLoginCustomerEntity(true);
		assertEquals(channelA, login.getLong("channel"));
		assertEquals(defaultOfA, login.getLong("supplierid.id"));
		assertEquals(channelA, B2BUserHelper.getLoginChannelId());
		assertEquals(defaultOfA, B2BUserHelper.getLoginSupplyRelationId());
	}

	@Test
	void aLoginWhoseSupplyRelationIsInvalidMovesToTheFirstAuthorizedChannel() {
		// This relation's sale channel is unaudited, so the relation checks as not enabled, while
		// A's default checks as enabled.
		long unaudited = B2BTestData.channel("status", "A");
		long relationOfB = authorize(channelB, unaudited, true);
		B2BTestData.save("ocepfp_logininfo", "user", B2BTestData.USER, "channel", channelB, "supplierid", relationOfB);
		assertFalse(B2BUserHelper.checkSupplyRelationEnable(relationOfB));
		assertTrue(B2BUserHelper.checkSupplyRelationEnable(defaultOfA));

		// Reading the login channel also writes the repair back, so the stored record now points
		// at A's default relation.
		assertEquals(channelA, B2BUserHelper.getLoginChannelId());
		assertEquals(defaultOfA, loginInfo().getLong("supplierid"));
	}

	@Test
	void aUserWithoutAuthorizedChannelsHasNoLogin() {
		// A second reset empties the store and leaves the user with no channels. The channel id
		// then reads as 0, and reading the login entity throws.
		B2BTestData.reset();
		assertEquals(0L, B2BUserHelper.getLoginChannelId());
		assertThrows(KDBizException.class, () -> B2BUserHelper.getLoginCustomerEntity(true));
	}

	@Test
	void updateLoginInfoMakesOrRepairsTheUsersOneLoginRecord() {
		// With relation 0, the channel's default relation is filled in.
		B2BUserHelper.updateLoginInfo(channelA, 0L);
		assertEquals(defaultOfA, loginInfo().getLong("supplierid"));

		// This adds a second login record for the user, on channel C. After the update only one
		// record remains, on channel B with the given relation.
		B2BTestData.save("ocepfp_logininfo", "user", B2BTestData.USER, "channel", channelC);
		B2BUserHelper.updateLoginInfo(channelB, defaultOfA);
		DynamicObject login = loginInfo();
		assertEquals(channelB, login.getLong("channel"));
		assertEquals(defaultOfA, login.getLong("supplierid"));
		assertEquals(1, QueryServiceHelper.query("ocepfp_logininfo", "id", null).size());
	}

	@Test
	void theAuthorizedChannelsByRoleAreTheRolesOnes() {
		assertEquals(Collections.singletonList(channelA), B2BUserHelper.getLoginAuthrizedCustomer());
	}

	@Test
	void theBadgesLandOnTheParentOrMainView() {
		B2BTestData.save("ocepfp_cart", "user", B2BTestData.USER, "item", 5L, "qty", 1);
		B2BTestData.save("ocepfp_cart", "user", B2BTestData.USER, "item", 6L, "qty", 1);
		B2BTestData.save("ocepfp_attention", "user", B2BTestData.USER, "item", 5L);
		PlainFormView parent = portalView(), main = portalView(), view = new PlainFormView(null);
		view.setParentView(parent);
		view.setMainView(main);

		// The cart badge counts the user's two cart rows and lands on the parent view, which also
		// receives the action.
		B2BUserHelper.setShopCarBadgeInfo(view);
		assertEquals(2, ((Vector) parent.getControl("shopcar")).getBadgeInfo().getCount());
		assertSame(parent, view.getActionsSentTo().get(0));
		assertTrue(B2BUserHelper.checkIsFromDp(view));

		// From the custom portal, the attention badge lands on the main view, and the parent's
		// badge stays unset.
		BMallAppInfo.setFromCustomOccPortal(true);
		B2BUserHelper.setAttentionBadgeInfo(view);
		assertEquals(1, ((Vector) main.getControl("attention")).getBadgeInfo().getCount());
		assertNull(((Vector) parent.getControl("attention")).getBadgeInfo());

		B2BUserHelper.setMallShopCarBadgeInfo(main, true);
		assertEquals(2, ((Vector) main.getControl("shopcar")).getBadgeInfo().getCount());
	}

	private static PlainFormView portalView() {
		PlainFormView view = new PlainFormView(null);
		view.addControl(new Vector("shopcar"));
		view.addControl(new Vector("attention"));
		return view;
	}

	@Test
	void theDealerPortalListFilterFollowsTheEntity() {
		List<QFilter> filters = new ArrayList<>();
		B2BUserHelper.addDealerPortalListFilter("ocdbd_channel", filters);
		B2BUserHelper.addDealerPortalListFilter("bos_user", filters);
		B2BUserHelper.addDealerPortalListFilter("bd_customer", filters);
		B2BUserHelper.addDealerPortalListFilter("ocepfp_cart", filters);

		// The channel filter lists only A and B, leaving out the disabled channel and user 8's
		// channel. The user filter holds user 7 and the customer filter holds 0, while ocepfp_cart
		// adds no filter.
		assertEquals(Arrays.asList(channelA, channelB), filters.get(0).getValue());
		assertEquals(B2BTestData.USER, filters.get(1).getValue());
		assertEquals(0L, filters.get(2).getValue());
		assertEquals(3, filters.size());
	}
}
