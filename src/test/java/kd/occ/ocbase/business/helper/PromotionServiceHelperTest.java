package kd.occ.ocbase.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.pojo.PromotionItemVo;
import kd.occ.ocbase.common.pojo.PromtionItemParamVO;

class PromotionServiceHelperTest {

	/** 商品促销查询服务：每个商品一条单位 7 的政策，另加一条全场政策 */
	public static class ItemQueryService {
		/**
		 * The request string is parsed as PromtionItemParamVO. Each item yields policyId = first
		 * sale org id × 100 + item id with unit 7, so sale org 2 and item 1 give 201.
		 */
		public JSONObject promotionItemSearch(String param) {
			PromtionItemParamVO vo = JSON.parseObject(param, PromtionItemParamVO.class);
			JSONArray data = new JSONArray();
			for (long itemId : vo.getItemIdList()) {
				data.add(new JSONObject().fluentPut("policyId", vo.getSaleOrgIdList().get(0) * 100 + itemId)
						.fluentPut("itemId", itemId).fluentPut("unitId", 7));
			}
			// This entry carries no itemId, only a promoteType, and it is expected to attach to
			// every item key in the matching test.
			data.add(new JSONObject().fluentPut("policyId", 99).fluentPut("promoteType", 1082578038828457984L));
			return new JSONObject().fluentPut("data", data);
		}
	}

	/** 促销计算服务：按单据 id 给出一条达量行、一条达额赠品、一条有价赠品和一条负抵扣行 */
	public static class PolicyService {
		/**
		 * Every row gets detailId set to the order id, which is why all rows for order 8 are
		 * expected to carry orderentryid 8. The last row's deductAmount is -1.
		 */
		public Object calculateBillPromotionPolicyResult(String entity, long orderId) {
			return JSON.parseArray("[{rowType:'A',proCondition:'A',achieveScalar:3,deductAmount:0},"
					+ "{rowType:'B',proCondition:'B',achieveScalar:4,typeBetGroupId:1102930993175991296,pgGroupNo:31},"
					+ "{rowType:'B',gexPrice:2,typeBetGroupId:1102930993175991296},{deductAmount:-1}]").stream()
					.map(o -> ((JSONObject) o).fluentPut("detailId", orderId)).collect(Collectors.toList());
		}
	}

	@BeforeEach
	void setUp() {
		// Clearing the registrations keeps services left from another test from answering here.
		DispatchServiceHelper.clear();
		DispatchServiceHelper.registerService("occ", "ocdpm", "PromotionItemQueryService", new ItemQueryService());
		DispatchServiceHelper.registerService("occ", "ocdpm", "PromotionPolicyService", new PolicyService());
	}

	/**
	 * Sorting makes the comparison independent of the order in which the helper returns policies.
	 */
	private static List<Long> policyIds(List<PromotionItemVo> list) {
		return list.stream().map(PromotionItemVo::getPolicyId).sorted().collect(Collectors.toList());
	}

	@Test
	void resultsBecomePromotionRowsWithoutNegativeDeductions() {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("ocbsoc_saleorder").getProperty("promotion_entry")
				.getEntryType();
		List<DynamicObject> rows = PromotionServiceHelper.getSaleOrderPromotionPolicyResult(8L, type);
		// Four raw result rows come back, and three rows are expected: the one with deductAmount
		// -1 is dropped.
		assertEquals(3, rows.size());
		assertEquals(Arrays.asList(8L, 8L, 8L), rows.stream().map(r -> r.getLong("orderentryid")).collect(Collectors.toList()));
		// The row with proCondition 'A' puts achieveScalar 3 into achieveqty and leaves
		// achieveamount at 0. The row with proCondition 'B' puts its scalar 4 into achieveamount.
		assertEquals(Arrays.asList("3", "0"), Arrays.asList(rows.get(0).getString("achieveqty"),
				rows.get(0).getString("achieveamount")));
		assertEquals("4", rows.get(1).getString("achieveamount"));
		// The 'B' row's pgGroupNo 31 and typeBetGroupId are expected as the primary keys of the
		// present group and between-group type references.
		assertEquals(Arrays.asList(31L, 1102930993175991296L), Arrays.asList(
				rows.get(1).getDynamicObject("presentgroupno").getPkValue(),
				rows.get(1).getDynamicObject("betweengrouptype").getPkValue()));
		// Only rowType 'B' rows are expected as presents. Of those, only the one with gexPrice 2
		// is expected as selectpresent.
		assertEquals(Arrays.asList(false, true, true),
				rows.stream().map(r -> r.getBoolean("promotionispresent")).collect(Collectors.toList()));
		assertEquals(Arrays.asList(false, false, true),
				rows.stream().map(r -> r.getBoolean("selectpresent")).collect(Collectors.toList()));
	}

	@Test
	void sameStrategyPoliciesMergeWhenDatesTouch() {
		// Policy 1's ranges touch on 01-10 and are expected to merge into one entry ending 01-20.
		// Policy 2's ranges leave a day between 01-10 and 01-11, so they stay as two entries.
		// Policy 3's rows share dates and merge strategies 5 and 6 and labels a and b.
		List<PromotionItemVo> list = JSON.parseArray("[" //
				+ "{policyId:1,promStrategyId:[5],lable:['a'],effectiveDate:'2024-01-01',expirationDate:'2024-01-10'},"
				+ "{policyId:1,promStrategyId:[5],lable:['a'],effectiveDate:'2024-01-10',expirationDate:'2024-01-20'},"
				+ "{policyId:2,promStrategyId:[5],lable:['a'],effectiveDate:'2024-01-01',expirationDate:'2024-01-10'},"
				+ "{policyId:2,promStrategyId:[5],lable:['a'],effectiveDate:'2024-01-11',expirationDate:'2024-01-20'},"
				+ "{policyId:3,promStrategyId:[5],lable:['a'],effectiveDate:'2024-01-01',expirationDate:'2024-01-10'},"
				+ "{policyId:3,promStrategyId:[6,5],lable:['b'],effectiveDate:'2024-01-01',expirationDate:'2024-01-10'}]",
				PromotionItemVo.class);
		List<PromotionItemVo> result = PromotionServiceHelper.filterPromotionPolicy(list);
		// Six input rows reduce to four: one each for policies 1 and 3, two for policy 2.
		assertEquals(Arrays.asList(1L, 2L, 2L, 3L), policyIds(result));
		PromotionItemVo both = result.stream().filter(vo -> vo.getPolicyId() == 3L).findFirst().get();
		assertEquals(Arrays.asList(5L, 6L), both.getPromStrategyId());
		assertTrue(both.getLable().containsAll(Arrays.asList("a", "b")));
		PromotionItemVo merged = result.stream().filter(vo -> vo.getPolicyId() == 1L).findFirst().get();
		// The expected date goes through the same fastjson parsing as the input, so both sides
		// hold the same Date value.
		assertEquals(JSON.parseObject("'2024-01-20'", java.util.Date.class), merged.getExpirationDate());
	}

	@Test
	void policiesAreMatchedToItemsWithStoreWidePolicies() {
		Map<String, List<PromotionItemVo>> result = PromotionServiceHelper.getPromotionPolicy(1L, 2L, 0L,
				Arrays.asList("1_0_7", "3_4_7"));
		assertEquals(Arrays.asList(99L, 201L), policyIds(result.get("1_0_7")));
		assertEquals(Arrays.asList(99L), policyIds(result.get("3_4_7")));
	}
}
