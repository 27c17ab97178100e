/*
 * Maintains the current user's shopping cart records of entity ocepfp_cart. updateCartInfo takes
 * only the entries whose op is addcart and groups them by sale org, sale channel and order
 * channel. It then fetches the matching stored cart ids for the current user through getCartInfo
 * and loads those records. Each entry either adds to a stored record's quantity or creates a new
 * record, and everything is saved in one call. updateCartQty overwrites one record's quantity, and
 * getShopCarCount counts the user's records.
 */
package kd.occ.ocbase.business.b2b;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.b2b.CartInfo;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;
import kd.occ.ocbase.common.util.UserUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 购物车助手
 */
public class B2BCartHelper {

	/**
	 * 批量保存购物车
	 *
	 * @param cartInfoList
	 */
	@SdkDeprecated
	public static void updateCartInfo(List<CartInfo> cartInfoList) {
		if (cartInfoList == null || cartInfoList.isEmpty()) {
			return;
		}
		// Entries with any other op are dropped here, so the op check inside the later loop always
		// passes.
		List<CartInfo> addCartList = cartInfoList.stream().filter(r -> ("addcart").equals(r.getOp()))
				.collect(Collectors.toList());
		// 筛选需要查询单据的key
		Map<String, List<Long>> itemKeyMap = new HashMap<>();
		for (CartInfo cart : addCartList) {
			// Group key, e.g. sale org 10, sale channel 0 and order channel 7 give "10_0_7". Each
			// group becomes one query in getCartInfo.
			String key = cart.getSaleOrgId() + "_" + cart.getSaleChannelId() + "_" + cart.getOrderChannelId();
			if (itemKeyMap.containsKey(key)) {
				itemKeyMap.get(key).add(cart.getItemId());
			} else {
				List<Long> itemIds = new ArrayList<>();
				itemIds.add(cart.getItemId());
				itemKeyMap.put(key, itemIds);
			}
		}
		// Ids come only from the current user's records, so another user's line for the same item
		// is never merged into.
		List<Object> cartIds = getCartInfo(itemKeyMap);
		DynamicObjectType cartDynamicObjectType = MetadataServiceHelper.getDataEntityType("ocepfp_cart");
		DynamicObject[] ormCartDataList = BusinessDataServiceHelper.load(cartIds.toArray(), cartDynamicObjectType);
		int mapSize = ormCartDataList != null ? ormCartDataList.length : 0;
		Map<String, DynamicObject> ormCartMap = new HashMap<>(mapSize);
		if (ormCartDataList != null && ormCartDataList.length > 0) {
			for (DynamicObject ormCart : ormCartDataList) {
				// The match key adds item and auxiliary property to the group key, e.g.
				// "10_0_7_55_0". A later record with the same key replaces an earlier one in the
				// map.
				String key = ormCart.getLong("saleorg_id") + "_" + ormCart.getLong("salechannel_id")
						+ "_" + ormCart.getLong("orderchannel_id") + "_" + ormCart.getLong("item_id")
						+ "_" + ormCart.getLong("auxpty_id");
				ormCartMap.put(key, ormCart);
			}
		}
		List<DynamicObject> saveCartList = new ArrayList<>();
		for (CartInfo cart : addCartList) {
			String key = cart.getSaleOrgId() + "_" + cart.getSaleChannelId() + "_" + cart.getOrderChannelId()
					+ "_" + cart.getItemId() + "_" + cart.getAuxptyId();
			if (ormCartMap.containsKey(key)) {
				DynamicObject ormCart = ormCartMap.get(key);
				if (("addcart").equals(cart.getOp())) {
					// The incoming quantity is added to the stored one: stored 3 plus incoming 2
					// saves 5. A null or zero quantity throws, and because saving happens only at
					// the end, nothing from the batch is written.
					if (cart.getQty() != null && cart.getQty().compareTo(BigDecimal.ZERO) != 0) {
						ormCart.set("qty", ormCart.getBigDecimal("qty").add(cart.getQty()));
					} else {
						throw new KDBizException(
								ResManager.loadKDString("加入购物车数量不能为0", "B2BCartHelper_0", "occ-ocbase-business"));
					}
					ormCart.set("modifytime", new Date());
				}
				saveCartList.add(ormCart);
			} else {
				DynamicObject ormCart = BusinessDataServiceHelper.newDynamicObject("ocepfp_cart");
				ormCart.set("saleorg", cart.getSaleOrgId());
				ormCart.set("salechannel", cart.getSaleChannelId());
				ormCart.set("orderchannel", cart.getOrderChannelId());
				// A sale channel id of 0 stores the relation as SUPPLY_ORG, and any other id as
				// SUPPLY_CHANNEL.
				ormCart.set("supplyrelation", cart.getSaleChannelId() == 0 ? ChannelSupplyRelation.SUPPLY_ORG.getValue():ChannelSupplyRelation.SUPPLY_CHANNEL.getValue());
				ormCart.set("item", cart.getItemId());
				ormCart.set("auxpty", cart.getAuxptyId());
				if (cart.getQty() != null && cart.getQty().compareTo(BigDecimal.ZERO) != 0) {
					ormCart.set("qty", cart.getQty());
				} else {
					throw new KDBizException(
							ResManager.loadKDString("加入购物车数量不能为0", "B2BCartHelper_0", "occ-ocbase-business"));
				}
				ormCart.set("unit", cart.getUnitId());
				ormCart.set("createtime", new Date());
				// New lines are owned by the current user, which is what getCartInfo and
				// getShopCarCount filter on.
				ormCart.set("user", UserUtil.getCurrUserId());
				saveCartList.add(ormCart);
			}
		}
		// Runs even when no addcart entries exist, in which case the load and the save both get
		// empty arrays.
		SaveServiceHelper.save(cartDynamicObjectType, saveCartList.toArray());
	}

	@SdkDeprecated
	public static void updateCartQty(long cartId, BigDecimal qty) {
		// A zero id or a null quantity is a silent no-op, as is a missing record. The quantity
		// replaces the stored one rather than being added, and zero is accepted here.
		if (cartId == 0L || qty == null) {
			return;
		}
		DynamicObject ormData = BusinessDataServiceHelper.loadSingle(cartId, "ocepfp_cart");
		if (ormData != null) {
			ormData.set("qty", qty);
			SaveServiceHelper.save(new DynamicObject[] { ormData });
		}
	}

	/**
	 * Splits each group key back into its three ids and runs one primary-key query per group,
	 * limited to the group's item ids and the current user, with no order-by argument.
	 */
	private static List<Object> getCartInfo(Map<String, List<Long>> itemKeyMap) {
		List<Object> ids = new ArrayList<>();
		for (Map.Entry<String, List<Long>> entry : itemKeyMap.entrySet()) {
			String key = entry.getKey();
			long saleOrgId = Long.parseLong(key.split("_")[0]);
			long saleChannelId = Long.parseLong(key.split("_")[1]);
			long orderChannelId = Long.parseLong(key.split("_")[2]);

			QFilter filter = new QFilter("saleorg", "=", saleOrgId);
			filter.and("salechannel", "=", saleChannelId);
			filter.and("orderchannel", "=", orderChannelId);
			filter.and("item", "in", entry.getValue());
			// 线程用户ID
			filter.and("user", "=", UserUtil.getCurrUserId());
			List<Object> queryId = QueryServiceHelper.queryPrimaryKeys("ocepfp_cart", filter.toArray(), null, 1000);
			if (queryId != null) {
				ids.addAll(queryId);
			}
		}
		return ids;
	}


	@SdkDeprecated
	public static int getShopCarCount() {
		// Counts cart records, not quantities: three lines of quantity 5 give 3.
		QFilter filter = new QFilter("user", "=", UserUtil.getCurrUserId());
		DynamicObjectCollection cartList = QueryServiceHelper.query("ocepfp_cart", "id", filter.toArray());
		return cartList != null ? cartList.size() : 0;
	}

}
