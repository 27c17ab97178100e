/*
 * Recalculates a sales order's derived price, discount, amount, tax, local-currency and quantity
 * fields after one header or row field changes. The public entry points run fixed chains of
 * private per-row calculators. Each calculator reads row values through getNullToZero and writes
 * them back through setValue, so a later step reads what an earlier step just wrote.
 * calTotalFields then rolls the row results up into header sums. The istax flag returned by hasTax
 * decides whether the tax-inclusive or the net figures are the source for the rest, and the
 * precision fields are state shared by every rounding step. The quantity methods convert row
 * quantities between the entered unit, the base unit and the assistant unit with
 * UnitConvertHelper.
 */
package kd.occ.ocbase.business.algorithm;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.business.helper.UnitConvertHelper;
import kd.occ.ocbase.common.constants.BigDecimalConstants;
import kd.occ.ocbase.common.enums.GoodsTypeEnum;
import kd.occ.ocbase.common.item.ConversionDirection;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 销售订单计算字段计算类
 */
public abstract class SaleOrderAlgorithm extends AbstractBillAlgorithm {
	/**
	 * amountPrecision rounds settlement-currency amounts and curAmountPrecision rounds
	 * local-currency amounts; both stay at 2 until initPrecision reads the currency records.
	 */
	private int amountPrecision = 2, curAmountPrecision = 2;// 金额精度，本位币金额精度

	/**
	 * Decimal places used by every unit-price division and rounding here; no method in this class
	 * changes it.
	 */
	private int pricePrecision = 10;// 单价精度

	/**
	 * Copies amtprecision from the settlement and base currency records; a null currency leaves
	 * that precision unchanged, so calling this before any calculation makes rounding follow the
	 * order's currencies.
	 */
	public void initPrecision() {
		DynamicObject currency = (DynamicObject) this.getValue("settlecurrencyid");
		if(currency!=null) {
			this.amountPrecision = currency.getInt("amtprecision");
		}
		DynamicObject curCurrency = (DynamicObject) this.getValue("basecurrencyid");
		if(curCurrency!=null) {
			this.curAmountPrecision = curCurrency.getInt("amtprecision");
		}
	}

	/**
	 * 根据头层金额字段计算单据各金额字段值
	 * 
	 * @param key
	 *            字段key
	 * @return 是否进行了计算
	 */
	@SdkDeprecated
	public boolean calByChange(String key) {
		// Only the default branch clears the flag, so callers can tell whether the key triggered
		// any recalculation.
		boolean hasCal = true;
		switch (key) {
		// A base-currency or exchange-rate change only rescales local-currency fields, while a
		// settlement-currency change holds local amounts fixed and derives settlement amounts back
		// from them.
		case "basecurrencyid":
			calByExchangeRate();
			break;
		case "exchangerate":
			calByExchangeRate();
			break;
		case "settlecurrencyid":
			calBySettleCurrency();
			break;
		default:
			hasCal = false;
			break;
		}
		return hasCal;
	}

	/**
	 * 按汇率字段变化进行计算
	 */
	public void calByExchangeRate() {
		// Rebuilds each row's local-currency fields from its existing settlement amounts; header
		// totals are not refreshed here.
		int size = getEntrySize();
		for(int i = 0; i < size; i++) {
			calEntryCurFileds(i);
		}
	}

	/**
	 * 按结算币别字段变化进行计算
	 */
	public void calBySettleCurrency() {
		int size = getEntrySize();
		// Local amounts are the source: settlement amounts are recovered by dividing by the
		// exchange rate, then tax, net/gross and prices are rebuilt in that order because each
		// step reads the previous one. Tax-inclusive example: localtaxamount 113.00 at rate 1
		// gives taxamount 113.00, tax at 13% is 113×0.13/1.13 = 13.00, and amount is 100.00.
		if (hasTax()) {
			for (int i = 0; i < size; i++) {
				calAmountAndTaxByCur(i);
				calTaxAmount(i);
				calCurTaxAmount(i);
				calAmount(i);
				calCurAmount(i);
				calTaxPriceByAmountAndTax(i);
				calPrice(i);
				calDiscountAmount(i);
				calActualPrice(i);
				calActualTaxPrice(i);
			}
		} else {
			// Net mode starts from localamount instead, derives tax from the net amount, and
			// rebuilds the net price before the tax-inclusive price.
			for (int i = 0; i < size; i++) {
				calAmountByCur(i);
				calTaxAmount(i);
				calCurTaxAmount(i);
				calAmountAndTax(i);
				calCurAmountAndTax(i);
				calPriceByAmount(i);
				calPriceAndTax(i);
				calDiscountAmount(i);
				calActualPrice(i);
				calActualTaxPrice(i);
			}
		}

	}

	/**
	 * 根据单据体字段变化计算金额字段
	 * 
	 * @param key
	 *            字段key
	 * @param i
	 *            字段所在数据行数
	 * @return 是否进行了计算
	 */
	@SdkDeprecated
	public boolean calByEntryChange(String key, int i) {
		// As in calByChange, the flag tells the caller whether the key was recognised.
		boolean hasCal = true;
		switch (key) {
			// Quantity and unit changes only refresh prices and amounts here; the base and
			// assistant quantity conversions are separate methods.
			case "approveqty":
				calByQty(i);
				break;
			case "unit":
				calByQty(i);
				break;
			case "price":
				calByPrice(i);
				break;
			case "taxrate":
				calByTaxRate(i);
				break;
			case "taxprice":
				calByPriceAndTax(i);
				break;
			// All three discount kinds fall through to the same recalculation, because each one
			// feeds discountamount and the amounts.
			case "pricediscount":
			case "recdiscount":
			case "promotiondiscount":
				calByPriceDiscount(i);
				break;
			default:
				hasCal = false;
				break;
		}
		return hasCal;
	}

	/**
	 * 数量字段变化进行计算
	 * 
	 * @param i
	 *            字段所在行号
	 */
	public void calByQty(int i) {
		// The mode's source price is kept and the other price is derived from it. Discount comes
		// before amounts because the amount step reads discountamount or the discount fields.
		// Local fields follow amounts, the actual prices need both discountamount and amount, and
		// totals come last.
		if(hasTax()) {
			calPrice(i);
		}else {
			calPriceAndTax(i);
		}
		calDiscountAmount(i);
		calEntryAmountFileds(i);
		calEntryCurFileds(i);
		calActualPrice(i);
		calActualTaxPrice(i);
		calTotalFields();
	}

	/**
	 * 无税单价变化时更新金额字段
	 * 
	 * @param i
	 *            字段所在行号
	 */
	public void calByPrice(int i) {
		// A net-price edit makes price the source even in tax-inclusive mode, so taxprice is
		// rederived from it before the amounts.
		calPriceAndTax(i);
		calDiscountAmount(i);
		calEntryAmountFileds(i);
		calEntryCurFileds(i);
		calActualPrice(i);
		calActualTaxPrice(i);
		calTotalFields();
	}

	/**
	 * 税率变化更新金额字段
	 * 
	 * @param i
	 *            字段所在行号
	 */
	public void calByTaxRate(int i) {
		// After a rate change, the price that is primary for the current mode is kept and the
		// other one is recomputed.
		if(hasTax()) {
			calByPriceAndTax(i);
		}else {
			calByPrice(i);
		}
	}

	/**
	 * The tax-inclusive price is the source here: net price is derived from it, then the same
	 * discount, amount, local, actual-price and totals chain runs.
	 */
	public void calByPriceAndTax(int i) {
		calPrice(i);
		calDiscountAmount(i);
		calEntryAmountFileds(i);
		calEntryCurFileds(i);
		calActualPrice(i);
		calActualTaxPrice(i);
		calTotalFields();
	}

	/**
	 * 单价折扣变化更新金额字段
	 * 
	 * @param i
	 *            字段所在行号
	 */
	public void calByPriceDiscount(int i) {
		// Discount edits leave both unit prices untouched and only rederive the discount, amount
		// and actual-price fields and the totals.
		calDiscountAmount(i);
		calEntryAmountFileds(i);
		calEntryCurFileds(i);
		calActualPrice(i);
		calActualTaxPrice(i);
		calTotalFields();
	}

	/**
	 * 更新单据汇总字段值
	 */
	public void calTotalFields() {
		// Each header value written here is read back later in the method: sumitemamount and
		// sumdiscountamount feed sumreceivableamount, which feeds sumunrecamount. Example: items
		// 1000, discounts 50 and received 300 give receivable 950 and unreceived 650.
		calTotalItemAmount();
		// The header discount is the per-unit price discount times quantity plus the promotion
		// discount; receipt discounts are not included in this total.
		setValue("sumdiscountamount", sumEntryPriceDiscount().add(sumEntryFiled("promotiondiscount")));
		setValue("sumreceivableamount", getNullToZero("sumitemamount").subtract(getNullToZero("sumdiscountamount")));
		setValue("sumrecamount", sumRecEntryUsedAmount());
		setValue("sumunrecamount", getNullToZero("sumreceivableamount").subtract(getNullToZero("sumrecamount")));

		setValue("sumtaxamount", sumEntryFiled("taxamount"));
		setValue("sumamount", sumEntryFiled("amount"));
		setValue("sumtax", sumEntryFiled("tax"));

		setValue("sumlocaltaxamount", sumEntryFiled("localtaxamount"));
		setValue("sumlocalamount", sumEntryFiled("localamount"));
		setValue("sumlocaltax", sumEntryFiled("localtax"));
	}

	/**
	 * 计算本位币字段
	 * @param i
	 *            字段所在数据行数
	 */
	public void calEntryCurFileds(int i) {
		// Tax-inclusive mode computes local gross from taxamount and local tax from tax, then
		// takes local net as their difference. Net mode computes local net from amount and local
		// tax, then adds them to get local gross. The order lets each difference or sum use values
		// from the same pass.
		if(hasTax()) {
			calCurAmountAndTax(i);
			calCurTaxAmount(i);
			calCurAmount(i);
		}else {
			calCurAmount(i);
			calCurTaxAmount(i);
			calCurAmountAndTax(i);
		}
	}
	
	/**
	 * 按顺序计算金额字段
	 * @param i
	 *            字段所在数据行数
	 */
	public void calEntryAmountFileds(int i) {
		// Same pattern in settlement currency: tax-inclusive mode takes gross first, extracts the
		// tax and subtracts it to get net, while net mode takes net first, applies the rate and
		// adds the tax to get gross.
		if(hasTax()) {
			calAmountAndTax(i);
			calTaxAmount(i);
			calAmount(i);
		}else {
			calAmount(i);
			calTaxAmount(i);
			calAmountAndTax(i);
		}
	}

	/**
	 * 计算商品字段合计值
	 */
	private void calTotalItemAmount() {
		// Gross item value before discounts, summed from approveqty × taxprice for each row and
		// rounded per row. Summing rounded rows can differ by cents from rounding one overall
		// product.
		BigDecimal qty = BigDecimal.ZERO;
		BigDecimal taxPrice = BigDecimal.ZERO;
		BigDecimal itemAmount = BigDecimal.ZERO;
		// 合计值
		DynamicObjectCollection entrys = getEntryDynColl();
		BigDecimal totalValue = BigDecimal.ZERO;
		int rowIndex = 0;
		for (DynamicObject entryDynObj : entrys) {
			// Rows missing an item or unit, and combination-goods rows, are skipped. rowIndex
			// still advances for skipped rows so it keeps matching the row position that
			// getNullToZero reads.
			if (isEntryAavailable(entryDynObj)) {
				// 组合商品分录合计金额为0，此处不进行汇总
				if(!isCombEntry(entryDynObj)) {
					qty = getNullToZero("approveqty", rowIndex);
					taxPrice = getNullToZero("taxprice", rowIndex);
					itemAmount = qty.multiply(taxPrice).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
					totalValue = totalValue.add(itemAmount);
				}
			}
			rowIndex++;
		}
		setValue("sumitemamount", totalValue);
	}

	private boolean isCombEntry(DynamicObject entryDynObj) {
		DynamicObject itemDynObj = entryDynObj.getDynamicObject("itemid");
		// The item's type is read through the flattened itemtypeid_id field and compared with the
		// combination-goods value; a row with no item is not treated as a combination.
		if(itemDynObj != null&& GoodsTypeEnum.COMBINEGOODS.getValue().equals(itemDynObj.getString(String.join("_", "itemtypeid", "id")))) {
			return true;
		}
		return false;
	}

	/**
	 * 判断单据行是否可用
	 * 
	 * @param entry
	 *            单据行动态对象
	 * 
	 * @return 是否可用
	 */
	private boolean isEntryAavailable(DynamicObject entry) {
		// A row counts only when both item and unit are set, so blank or half-filled rows add
		// nothing to any total.
		if (entry.get("itemid") != null && entry.get("unit") != null) {
			return true;
		}
		return false;
	}

	/**
	 * 计算分录合计字段
	 * 
	 * @param key
	 *            要合计的字段
	 * @return 合计值
	 */
	private BigDecimal sumEntryFiled(String key) {
		// Plain sum of an already-rounded row field over the counted rows, with no further
		// rounding; it gives zero when no row qualifies.
		DynamicObjectCollection entrys = getEntryDynColl();
		BigDecimal totleValue = BigDecimal.ZERO;
		int rowIndex = 0;
		for (DynamicObject entryDynObj : entrys) {
			if (isEntryAavailable(entryDynObj)) {
				// 组合商品分录合计金额为0，此处不进行汇总
				if(!isCombEntry(entryDynObj)) {
					BigDecimal value = getNullToZero(key, rowIndex);
					totleValue = totleValue.add(value);
				}
			}
			rowIndex++;
		}
		return totleValue;

	}

	/**
	 * 计算分录合计字段
	 * 
	 * @return 合计值
	 */
	private BigDecimal sumEntryPriceDiscount() {
		// Per-row pricediscount × approveqty rounded to amount precision before summing, e.g. 0.50
		// × 3 = 1.50; the working variables are reassigned on every row.
		DynamicObjectCollection entrys = getEntryDynColl();
		BigDecimal totleValue = BigDecimal.ZERO;
		int rowIndex = 0;
		BigDecimal priceDiscount = BigDecimal.ZERO, qty = BigDecimal.ZERO, sumPriceDiscount = BigDecimal.ZERO;
		for (DynamicObject entryDynObj : entrys) {
			if (isEntryAavailable(entryDynObj)) {
				// 组合商品分录合计金额为0，此处不进行汇总
				if(!isCombEntry(entryDynObj)) {
					priceDiscount = getNullToZero("pricediscount", rowIndex);
					qty = getNullToZero("approveqty", rowIndex);
					sumPriceDiscount = priceDiscount.multiply(qty).setScale(this.amountPrecision,
							BigDecimal.ROUND_HALF_UP);
					totleValue = totleValue.add(sumPriceDiscount);
				}
			}
			rowIndex++;
		}
		return totleValue;

	}

	
	/**
	 * 计算单据中已收金额合计
	 * 
	 * @return 单据中已收金额合计
	 */
	public BigDecimal sumRecEntryUsedAmount() {
		// Rows without a receipt offset reference are ignored by both streams. Rows whose offset
		// type is "3" are subtracted and all others added, so used amounts 200 and 50 plus a
		// type-"3" row of 30 give 220.
		DynamicObjectCollection recEntryColl = getRecEntryDynColl();
		BigDecimal sumUsedAmount = recEntryColl.stream()
						.filter(obj -> obj.getDynamicObject("receiptoffsetid") != null
								&& !"3".equals(obj.getDynamicObject("receiptoffsetid").getString("type")))
						.map(obj -> obj.getBigDecimal("usedamount")).reduce(BigDecimal.ZERO, BigDecimal::add);// 收款单金额合计

		BigDecimal manualUsedAmount = recEntryColl.stream()
				.filter(obj -> obj.getDynamicObject("receiptoffsetid") != null
						&& "3".equals(obj.getDynamicObject("receiptoffsetid").getString("type")))
				.map(obj -> obj.getBigDecimal("usedamount")).reduce(BigDecimal.ZERO, BigDecimal::add).negate();// 手工预收：本次核销金额*-1
		sumUsedAmount = sumUsedAmount.add(manualUsedAmount);
		return sumUsedAmount;
	}
	
	/**
	 * 由含税单价和税率计算出单据无税单价
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calPrice(int i) {
		// Net price = taxprice / (1 + rate/100) at price precision, e.g. taxprice 113 at rate 13
		// gives 100.0000000000.
		BigDecimal taxPrice = getNullToZero("taxprice", i);
		BigDecimal taxRate = getNullToZero("taxrate", i);
		BigDecimal price = BigDecimalConstants.ZERO;
		if (taxPrice != null) {
			BigDecimal zero = BigDecimalConstants.ZERO;
			BigDecimal one = BigDecimalConstants.ONE;
			BigDecimal oneHundred = BigDecimalConstants.ONEHUNDRED;

			// Dividing by 100 at scale()+2 keeps the percentage exact: 13 becomes 0.13 and 6.5
			// becomes 0.065.
			taxRate = taxRate == null ? zero : taxRate.divide(oneHundred, taxRate.scale() + 2, BigDecimal.ROUND_HALF_UP);
			// 无税单价 = 含税单价 / (1 + 税率)
			price = taxPrice.divide(one.add(taxRate), this.pricePrecision, BigDecimal.ROUND_HALF_UP);
		}
		// 更新单据数据包
		setValue("price", price, i);
	}

	/**
	 * 由无税单价算出单据含税单价
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calPriceAndTax(int i) {
		// Tax-inclusive price = price × (1 + rate/100), rounded only after multiplying, so price
		// 100 at 13 gives 113.0000000000.
		BigDecimal price = getNullToZero("price", i);
		BigDecimal taxRate = getNullToZero("taxrate", i);
		BigDecimal taxPrice = BigDecimalConstants.ZERO;
		BigDecimal one = BigDecimalConstants.ONE;
		BigDecimal oneHundred = BigDecimalConstants.ONEHUNDRED;
		// 税率换算
		taxRate = taxRate.divide(oneHundred, taxRate.scale() + 2, BigDecimal.ROUND_HALF_UP);
		// 含税单价 = 无税单价 * (1 + 税率)
		taxPrice = price.multiply(one.add(taxRate));
		taxPrice = taxPrice.setScale(this.pricePrecision, BigDecimal.ROUND_HALF_UP);

		// 更新单据数据包

		setValue("taxprice", taxPrice, i);
	}

	/**
	 * 计算单据折扣金额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calDiscountAmount(int i) {
		// In tax-inclusive mode pricediscount is already a tax-inclusive per-unit amount, so it is
		// only multiplied by quantity. In net mode it is grossed up by the rate first. Promotion
		// and receipt discounts are row totals and are added unchanged.
		BigDecimal qty = getNullToZero("approveqty", i);
		BigDecimal discountRate = getNullToZero("pricediscount", i);
		BigDecimal discountAmount = BigDecimal.ZERO;

		if (hasTax()) {
			discountAmount = qty.multiply(discountRate).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
		} else {
			BigDecimal taxRate = getNullToZero("taxrate", i);

			// The converted rate's scale follows the rate's scale plus two. For example, rate 13
			// gives 0.13. Then qty 10 × 5.00 × 1.13 = 56.50 before promotion and receipt
			// discounts are added.
			taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale() + 2,
					BigDecimal.ROUND_HALF_UP);

			discountAmount = qty.multiply(discountRate).multiply(BigDecimal.ONE.add(taxRate))
					.setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);

		}
		// unitdiscount spreads the row-level discounts over the quantity: pricediscount 2 with
		// promotion plus receipt discount 6 over qty 3 gives 4. Zero quantity falls back to
		// pricediscount alone to avoid dividing by zero.
		BigDecimal sumDiscount = getNullToZero("promotiondiscount", i).add(getNullToZero("recdiscount", i));
		discountAmount = discountAmount.add(sumDiscount);
		setValue("discountamount", discountAmount, i);
		// 更新折扣率
		setValue("unitdiscount",
				discountRate.add(qty.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
						: sumDiscount.divide(qty, 10, BigDecimal.ROUND_HALF_UP)),
				i);
	}

	/**
	 * 计算单据实际价格
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calActualPrice(int i) {

		// With no discount, actualprice mirrors price. Otherwise it is net amount over quantity,
		// e.g. 90 / 10 = 9. A zero amount or zero quantity writes 0 instead of dividing.
		BigDecimal discountAmount = getNullToZero("discountamount", i);
		if (BigDecimal.ZERO.compareTo(discountAmount) == 0) {
			BigDecimal price = getNullToZero("price", i);
			setValue("actualprice", price, i);
		} else {
			BigDecimal amount = getNullToZero("amount", i);
			BigDecimal qty = getNullToZero("approveqty", i);
			if (BigDecimal.ZERO.compareTo(amount) == 0 || BigDecimal.ZERO.compareTo(qty) == 0) {
				setValue("actualprice", BigDecimal.ZERO, i);
			} else {
				BigDecimal price = amount.divide(qty, this.pricePrecision, BigDecimal.ROUND_HALF_UP);
				setValue("actualprice", price, i);
			}

		}

	}

	/**
	 * 计算单据实际含税价格
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calActualTaxPrice(int i) {

		// Same rule for the tax-inclusive side, using taxamount, which holds the gross after
		// discount, e.g. 101.70 / 10 = 10.17.
		BigDecimal discountAmount = getNullToZero("discountamount", i);
		if (BigDecimal.ZERO.compareTo(discountAmount) == 0) {
			BigDecimal taxPrice = getNullToZero("taxprice", i);
			setValue("actualtaxprice", taxPrice, i);
		} else {
			BigDecimal amountAndTax = getNullToZero("taxamount", i);
			BigDecimal qty = getNullToZero("approveqty", i);
			if (BigDecimal.ZERO.compareTo(amountAndTax) == 0 || BigDecimal.ZERO.compareTo(qty) == 0) {
				setValue("actualtaxprice", BigDecimal.ZERO, i);
			} else {
				BigDecimal taxPrice = amountAndTax.divide(qty, this.pricePrecision, BigDecimal.ROUND_HALF_UP);
				setValue("actualtaxprice", taxPrice, i);
			}

		}

	}

	/**
	 * 反算无税单价
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calPriceByAmount(int i) {
		// Zero quantity returns without writing, leaving price as it was. Otherwise the per-unit
		// discount is added back because amount is net of it: amount 90, qty 10 and pricediscount
		// 1 give price 10. A zero amount writes price 0.
		BigDecimal price = BigDecimal.ZERO;
		BigDecimal qty = getNullToZero("approveqty", i);
		if (qty.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}
		BigDecimal amount = getNullToZero("amount", i);

		BigDecimal discount = getNullToZero("pricediscount", i);
		if (amount.compareTo(BigDecimal.ZERO) != 0) {
			price = amount.divide(qty, this.pricePrecision, BigDecimal.ROUND_HALF_UP).add(discount);
		}
		setValue("price", price, i);
	}
	
	/**
	 * 计算含税单价
	 * @param i
	 */
	private void calTaxPriceByAmountAndTax(int i) {
		// Mirror of calPriceByAmount for the tax-inclusive price: taxamount / qty + pricediscount.
		// Zero quantity leaves taxprice unchanged.
		BigDecimal taxPrice = BigDecimal.ZERO;
		BigDecimal qty = getNullToZero("approveqty", i);
		if (qty.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}
		BigDecimal itemAmount = getNullToZero("taxamount", i);

		BigDecimal discount = getNullToZero("pricediscount", i);
		if (itemAmount.compareTo(BigDecimal.ZERO) != 0) {
			taxPrice = itemAmount.divide(qty, this.pricePrecision, BigDecimal.ROUND_HALF_UP).add(discount);
		}
		setValue("taxprice", taxPrice, i);
	}

	/**
	 * 由无税金额计算含税金额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calAmountAndTax(int i) {

		// Tax-inclusive mode: beforetaxamount = qty × taxprice rounded, and taxamount = that minus
		// discountamount, e.g. 10 × 11.30 = 113.00 minus 3.00 gives 110.00. Net mode: taxamount =
		// amount + tax, and beforetaxamount is rebuilt from the undiscounted net price grossed up
		// by the rate.
		if (hasTax()) {
			BigDecimal priceAndTax = getNullToZero("taxprice", i);
			BigDecimal qty = getNullToZero("approveqty", i);
			BigDecimal discountAmount = getNullToZero("discountamount", i);

			BigDecimal taxAmount = qty.multiply(priceAndTax).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
			BigDecimal discountTaxAmount = taxAmount.subtract(discountAmount);
			setTaxAmountErrorTip(taxAmount);
			setValue("taxamount", discountTaxAmount, i);
			setValue("beforetaxamount", taxAmount, i);

		} else {
			BigDecimal amount = getNullToZero("amount", i);
			BigDecimal tax = getNullToZero("tax", i);

			BigDecimal taxAmount = amount.add(tax);

			setTaxAmountErrorTip(taxAmount);
			setValue("taxamount", taxAmount, i);
			
			//只有无税类型才需要计算折扣前含税金额，含税类型折扣前后金额一样
			BigDecimal price = getNullToZero("price", i);
			BigDecimal taxRate = getNullToZero("taxrate", i);
			taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale() + 2, BigDecimal.ROUND_HALF_UP);
			BigDecimal taxPrice = price.multiply(BigDecimalConstants.ONE.add(taxRate));
			BigDecimal qty = getNullToZero("approveqty", i);
			BigDecimal beforeTaxAmount = qty.multiply(taxPrice).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);

			setTaxAmountErrorTip(beforeTaxAmount);
			setValue("beforetaxamount", beforeTaxAmount, i);

		}

	}

	/**
	 * 检查金额是否超出限制
	 * 
	 * @param taxAmount
	 */
	private void setTaxAmountErrorTip(BigDecimal taxAmount) {
		if (taxAmount.compareTo(BigDecimalConstants.MAX_BIGDECIMAL_VALUE) > 0) {
		}
	}

	/**
	 * 根据本位币含税金额反算含税金额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calAmountAndTaxByCur(int i) {
		// Local gross divided by the header exchange rate at amount precision, e.g. 226.00 / 2 =
		// 113.00. A zero rate or zero local gross writes 0.
		BigDecimal exchangeRate = getNullToZero("exchangerate");
		BigDecimal curAmountAndTax = getNullToZero("localtaxamount", i);
		BigDecimal amountAndTax = BigDecimal.ZERO;
		if (exchangeRate.compareTo(BigDecimal.ZERO) != 0 && curAmountAndTax.compareTo(BigDecimal.ZERO) != 0) {
			amountAndTax = curAmountAndTax.divide(exchangeRate, this.amountPrecision, BigDecimal.ROUND_HALF_UP);
		}

		setValue("taxamount", amountAndTax, i);

	}

	/**
	 * 计算本位币含税金额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calCurAmountAndTax(int i) {
		// Tax-inclusive mode converts the settlement gross at the exchange rate and local
		// precision; net mode sums the local net and local tax already computed in this pass.
		if (hasTax()) {
			BigDecimal taxAmount = getNullToZero("taxamount", i);
			BigDecimal exchangerate = getNullToZero("exchangerate");
			BigDecimal localTaxAmount = taxAmount.multiply(exchangerate).setScale(this.curAmountPrecision,
					BigDecimal.ROUND_HALF_UP);
			setValue("localtaxamount", localTaxAmount, i);
		} else {
			BigDecimal localAmount = getNullToZero("localamount", i);
			BigDecimal localTax = getNullToZero("localtax", i);
			setValue("localtaxamount", localAmount.add(localTax), i);
		}

	}

	/**
	 * 反算单据税额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calTaxAmount(int i) {
		// Tax-inclusive mode extracts tax from gross as gross × r / (1 + r): 113 at 13% gives
		// 13.00. Net mode applies the rate to net: 100 × 0.13 = 13.00. A zero amount or zero rate
		// gives tax 0 without further arithmetic.
		if (hasTax()) {
			BigDecimal taxAmount = getNullToZero("taxamount", i);
			BigDecimal taxRate = getNullToZero("taxrate", i);
			BigDecimal tax = BigDecimalConstants.ZERO;
			if (taxAmount.compareTo(BigDecimal.ZERO) != 0 && taxRate.compareTo(BigDecimal.ZERO) != 0) {
				taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale() + 2,
						BigDecimal.ROUND_HALF_UP);
				tax = taxAmount.multiply(taxRate).divide(taxRate.add(BigDecimalConstants.ONE), this.amountPrecision,
						BigDecimal.ROUND_HALF_UP);
			}

			setValue("tax", tax, i);
		} else {
			BigDecimal amount = getNullToZero("amount", i);
			BigDecimal taxRate = getNullToZero("taxrate", i);
			BigDecimal tax = BigDecimalConstants.ZERO;
			if (amount.compareTo(BigDecimal.ZERO) != 0 && taxRate.compareTo(BigDecimal.ZERO) != 0) {
				taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale() + 2,
						BigDecimal.ROUND_HALF_UP);
				tax = amount.multiply(taxRate).setScale(amountPrecision, BigDecimal.ROUND_HALF_UP);
			}

			setValue("tax", tax, i);
		}

	}

	/**
	 * 计算本位币税额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calCurTaxAmount(int i) {
		// Local tax = tax × header exchange rate at local precision; this step is the same in both
		// modes.
		BigDecimal tax = getNullToZero("tax", i);
		BigDecimal exchangerate = getNullToZero("exchangerate");
		BigDecimal localTax = tax.multiply(exchangerate).setScale(this.curAmountPrecision, BigDecimal.ROUND_HALF_UP);
		setValue("localtax", localTax, i);
	}

	/**
	 * 由含税金额计算无税金额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calAmount(int i) {
		// Tax-inclusive mode gives net = gross − tax. Net mode gives qty × (price − pricediscount)
		// rounded, minus the promotion and receipt discounts, e.g. 10 × (10 − 1) = 90.00 minus 5 =
		// 85.00.
		if (hasTax()) {
			BigDecimal taxAmount = getNullToZero("taxamount", i);
			BigDecimal tax = getNullToZero("tax", i);
			BigDecimal amount = taxAmount.subtract(tax);
			setValue("amount", amount, i);
		} else {
			BigDecimal price = getNullToZero("price", i);
			BigDecimal qty = getNullToZero("approveqty", i);
			BigDecimal amount = BigDecimal.ZERO;
			BigDecimal discountRate = getNullToZero("pricediscount", i);
			amount = qty.multiply(price.subtract(discountRate)).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
			amount = amount.subtract(getNullToZero("promotiondiscount", i).add(getNullToZero("recdiscount", i)));
			setValue("amount", amount, i);
		}
	}

	/**
	 * 由本位币无税金额计算无税金额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calAmountByCur(int i) {
		// Local net divided by the exchange rate at amount precision; a zero rate or zero local
		// amount writes 0.
		BigDecimal exchangeRate = getNullToZero("exchangerate");
		BigDecimal curAmount = getNullToZero("localamount", i);
		BigDecimal amount = BigDecimal.ZERO;
		if (exchangeRate.compareTo(BigDecimal.ZERO) != 0 && curAmount.compareTo(BigDecimal.ZERO) != 0) {
			amount = curAmount.divide(exchangeRate, this.amountPrecision, BigDecimal.ROUND_HALF_UP);
		}

		setValue("amount", amount, i);
	}

	/**
	 * 计算本位币金额
	 * 
	 * @param i
	 *            字段所在数据行行号
	 */
	private void calCurAmount(int i) {
		// Tax-inclusive mode takes local net as local gross minus local tax; net mode converts the
		// settlement net at the exchange rate and local precision.
		if (hasTax()) {
			BigDecimal localTaxAmount = getNullToZero("localtaxamount", i);
			BigDecimal localTax = getNullToZero("localtax", i);
			setValue("localamount", localTaxAmount.subtract(localTax), i);
		} else {
			BigDecimal amount = getNullToZero("amount", i);
			BigDecimal exchangerate = getNullToZero("exchangerate");
			BigDecimal localTaxAmount = amount.multiply(exchangerate).setScale(this.curAmountPrecision,
					BigDecimal.ROUND_HALF_UP);
			setValue("localamount", localTaxAmount, i);
		}

	}

	/**
	 * 是否含税
	 * 
	 * @return 是否含税
	 */
	public boolean hasTax() {
		// The header istax value picks which side (tax-inclusive or net) is the source for every
		// mode-dependent calculation here.
		return (boolean) getValue("istax");
	}

	/**
	 * 根据审核数量计算审核基本数量、辅助审核数量
	 * 
	 * @param rowIndex
	 *            所影响行
	 */
	public void calQtysByApproveQty(int rowIndex) {
		// Base quantity is approveqty converted from the row unit to the base unit, or copied when
		// no unit is set. With no item, the direction defaults to assistant-unit conversion. If
		// the item's direction is neither each nor assistant-unit, the existing approveassistqty
		// is written back unchanged.
		DynamicObject orderEntry = getRowInfo(rowIndex);
		DynamicObject item = orderEntry.getDynamicObject("itemid");
		BigDecimal qty = orderEntry.getBigDecimal("approveqty");
		DynamicObject unitDynObj = orderEntry.getDynamicObject("unit");
		// 审核基本数量
		BigDecimal baseQty = BigDecimal.ZERO;
		// 辅助审核数量
		BigDecimal assistQty = orderEntry.getBigDecimal("approveassistqty");

		// Material and base unit ids are read through flattened _id fields, so the referenced
		// objects need not be loaded.
		long materialId = orderEntry.getLong(String.join("_", "materialid", "id"));
		long baseUnitId = orderEntry.getLong(String.join("_", "baseunit", "id"));
		if (unitDynObj != null) {
			baseQty = UnitConvertHelper.calculateDestQty(qty, materialId, unitDynObj.getLong("id"), baseUnitId);
		} else {
			baseQty = qty;
		}
		/* 辅助审核数量 == 辅助销售数量 分录备注：确认后的数量进行换算 */
		String conversionfor = ConversionDirection.FOR_ASSISTUNIT.getConversionFor();
		if (item != null) {
			conversionfor = item.getString("conversionfor");
		}
		if (ConversionDirection.FOR_EACH.getConversionFor().equals(conversionfor)
				|| ConversionDirection.FOR_ASSISTUNIT.getConversionFor().equals(conversionfor)) {

			long assisUnitId = orderEntry.getLong(String.join("_", "assistunitid", "id"));
			// An assistant unit id of 0 or below means no assistant unit, so the assistant
			// quantity is set to 0.
			if (assisUnitId > 0) {
				assistQty = UnitConvertHelper.calculateDestQty(baseQty, materialId, baseUnitId, assisUnitId);
			} else {
				assistQty = BigDecimal.ZERO;
			}

		}

		this.setValue("approvebaseqty", baseQty, rowIndex);
		this.setValue("approveassistqty", assistQty, rowIndex);

	}

	/**
	 * 依据发货计划跟踪信息计算基本单位、辅助单位数量
	 * 
	 * @param planEntryDynObj
	 *            发货计划明细行动态对象
	 */
	public void calQtysBySubQty(DynamicObject planEntryDynObj) {
		// The plan row's parent order entry supplies item, material and base unit, and nothing
		// happens when that entry has no item. Unlike calQtysByApproveQty, a missing sub_unitid
		// leaves the base quantity 0 rather than copying the quantity. Results are set directly on
		// the plan row object.
		DynamicObject orderEntry = (DynamicObject) planEntryDynObj.getParent();
		DynamicObject item = orderEntry.getDynamicObject("itemid");
		if (item != null) {
			BigDecimal qty = planEntryDynObj.getBigDecimal("sub_qty");
			DynamicObject unitDynObj = planEntryDynObj.getDynamicObject("sub_unitid");
			// 基本单位数量
			BigDecimal baseQty = BigDecimal.ZERO;
			// 辅助单位数量
			BigDecimal assistQty = planEntryDynObj.getBigDecimal("sub_assistqty");

			long materialId = orderEntry.getLong(String.join("_", "materialid", "id"));
			long baseUnitId = orderEntry.getLong(String.join("_", "baseunit", "id"));
			if (unitDynObj != null) {
				baseQty = UnitConvertHelper.calculateDestQty(qty, materialId, unitDynObj.getLong("id"), baseUnitId);
			}
			/* 辅助数量 == 辅助销售数量 分录备注：确认后的数量进行换算 */
			String conversionfor = null;
			if (item != null) {
				conversionfor = item.getString("conversionfor");
			}
			if (ConversionDirection.FOR_EACH.getConversionFor().equals(conversionfor)
					|| ConversionDirection.FOR_ASSISTUNIT.getConversionFor().equals(conversionfor)) {
				DynamicObject assisUnit = planEntryDynObj.getDynamicObject("sub_assistunitid");

				if (assisUnit != null) {
					assistQty = UnitConvertHelper.calculateDestQty(baseQty, materialId, baseUnitId,
							assisUnit.getLong("id"));
				} else {
					assistQty = BigDecimal.ZERO;
				}

			}

			planEntryDynObj.set("sub_baseqty", baseQty);
			planEntryDynObj.set("sub_assistqty", assistQty);
		}

	}

	/**
	 * 根据请求数量计算请求基本数量、辅助请求数量
	 * 
	 * @param rowIndex
	 *            所影响行
	 */
	public void calQtysByReqQty(int rowIndex) {
		// Request-side counterpart of calQtysByApproveQty, except that it returns early without an
		// item. The assistant quantity is only recomputed when the item's direction is each or
		// assistant-unit; otherwise the current assistreqqty is written back.
		DynamicObject orderEntry = getRowInfo(rowIndex);
		DynamicObject item = orderEntry.getDynamicObject("itemid");
		if (item == null)
			return;
		BigDecimal alterQty = orderEntry.getBigDecimal("reqqty");
		DynamicObject unitDynObj = orderEntry.getDynamicObject("unit");
		// 请求基本数量
		BigDecimal alterBaseQty = BigDecimal.ZERO;
		// 辅助请求数量
		BigDecimal alterAssistQty = orderEntry.getBigDecimal("assistreqqty");

		long materialId = orderEntry.getLong(String.join("_", "materialid", "id"));
		long baseUnitId = orderEntry.getLong(String.join("_", "baseunit", "id"));
		if (unitDynObj != null) {
			alterBaseQty = UnitConvertHelper.calculateDestQty(alterQty, materialId, unitDynObj.getLong("id"), baseUnitId);
		} else {
			alterBaseQty = alterQty;
		}
		/* 辅助请求数量 == 辅助销售数量 分录备注：确认后的数量进行换算 */
		String conversionfor = null;
		if (item != null) {
			conversionfor = item.getString("conversionfor");
		}
		if (ConversionDirection.FOR_EACH.getConversionFor().equals(conversionfor)
				|| ConversionDirection.FOR_ASSISTUNIT.getConversionFor().equals(conversionfor)) {

			DynamicObject assisUnit = orderEntry.getDynamicObject("assistunitid");

			if (assisUnit != null) {
				alterAssistQty = UnitConvertHelper.calculateDestQty(alterBaseQty, materialId, baseUnitId,
						assisUnit.getLong("id"));
			} else {
				alterAssistQty = BigDecimal.ZERO;
			}

		}

		this.setValue("reqbaseqty", alterBaseQty, rowIndex);
		this.setValue("assistreqqty", alterAssistQty, rowIndex);

	}

	/**
	 * 根据辅助 审核数量计算审核数量、审核基本数量
	 * 
	 * @param rowIndex
	 *            所影响行
	 */
	public void calQtysByAssistApproveQty(int rowIndex) {
		// Reverse direction: the assistant quantity is converted to the row unit, and that result
		// is converted to the base unit. This only happens for the each or measure-unit
		// directions; otherwise the stored approveqty and approvebaseqty are written back
		// unchanged. A missing unit or assistant unit zeroes both.
		DynamicObject orderEntry = getRowInfo(rowIndex);
		DynamicObject item = orderEntry.getDynamicObject("itemid");
		// 换算方向
		String conversionfor = null;

		if (item != null) {
			conversionfor = item.getString("conversionfor");
		}
		BigDecimal qty = orderEntry.getBigDecimal("approveqty");
		BigDecimal baseQty = orderEntry.getBigDecimal("approvebaseqty");
		if (ConversionDirection.FOR_EACH.getConversionFor().equals(conversionfor)
				|| ConversionDirection.FOR_MWASUREUNIT.getConversionFor().equals(conversionfor)) {
			DynamicObject unit = orderEntry.getDynamicObject("unit");
			if (unit != null) {
				// 辅助审核数量
				BigDecimal assistQty = orderEntry.getBigDecimal("approveassistqty");
				DynamicObject assisUnit = orderEntry.getDynamicObject("assistunitid");
				if (assisUnit != null) {
					long materialId = orderEntry.getLong(String.join("_", "materialid", "id"));
					long baseUnitId = orderEntry.getLong(String.join("_", "baseunit", "id"));
					qty = UnitConvertHelper.calculateDestQty(assistQty, materialId, assisUnit.getLong("id"),
							unit.getLong("id"));
					baseQty = UnitConvertHelper.calculateDestQty(qty, materialId, unit.getLong("id"), baseUnitId);
				} else {
					qty = BigDecimal.ZERO;
					baseQty = BigDecimal.ZERO;
				}
			} else {
				qty = BigDecimal.ZERO;
				baseQty = BigDecimal.ZERO;
			}
		}

		this.setValue("approveqty", qty, rowIndex);
		this.setValue("approvebaseqty", baseQty, rowIndex);

	}

	/**
	 * 根据辅助 请求数量计算请求数量、请求基本数量
	 * 
	 * @param rowIndex
	 *            所影响行
	 */
	public void calQtysByAssistReqQty(int rowIndex) {
		// Request-side counterpart of calQtysByAssistApproveQty, with the same conditions:
		// assistreqqty is converted to reqqty and then to reqbaseqty, and a missing unit or
		// assistant unit zeroes both.
		DynamicObject orderEntry = getRowInfo(rowIndex);
		// 辅助请求数量
		BigDecimal assistReqQty = orderEntry.getBigDecimal("assistreqqty");
		DynamicObject item = orderEntry.getDynamicObject("itemid");
		// 换算方向
		String conversionfor = null;

		if (item != null) {
			conversionfor = item.getString("conversionfor");
		}
		BigDecimal qty = orderEntry.getBigDecimal("reqqty");
		BigDecimal baseQty = orderEntry.getBigDecimal("reqbaseqty");
		if (ConversionDirection.FOR_EACH.getConversionFor().equals(conversionfor)
				|| ConversionDirection.FOR_MWASUREUNIT.getConversionFor().equals(conversionfor)) {
			DynamicObject unit = orderEntry.getDynamicObject("unit");
			if (unit != null) {

				DynamicObject assisUnit = orderEntry.getDynamicObject("assistunitid");
				if (assisUnit != null) {
					long materialId = orderEntry.getLong(String.join("_", "materialid", "id"));
					long baseUnitId = orderEntry.getLong(String.join("_", "baseunit", "id"));
					qty = UnitConvertHelper.calculateDestQty(assistReqQty, materialId, assisUnit.getLong("id"),
							unit.getLong("id"));
					baseQty = UnitConvertHelper.calculateDestQty(qty, materialId, unit.getLong("id"), baseUnitId);
				} else {
					qty = BigDecimal.ZERO;
					baseQty = BigDecimal.ZERO;
				}
			} else {
				qty = BigDecimal.ZERO;
				baseQty = BigDecimal.ZERO;
			}
		}

		this.setValue("reqqty", qty, rowIndex);
		this.setValue("reqbaseqty", baseQty, rowIndex);

	}

}
