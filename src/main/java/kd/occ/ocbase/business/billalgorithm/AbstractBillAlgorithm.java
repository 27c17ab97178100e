/*
 * Implements the sale-order pricing formulas on top of the field accessors of the base class. A
 * header change (calByChange) or an entry change (calByEntryChange) recomputes one row or all rows
 * by running fixed steps in order: the non-leading price, then discount, amount and tax,
 * local-currency amounts, actual prices and finally totals. Amounts round to the precisions loaded
 * by initPrecision and prices to ten places. Subclasses supply calDiscountAmount and
 * calTotalFields, usually by delegating to the calSaleOrder helpers, and may wrap other steps to
 * fill extra fields.
 */
package kd.occ.ocbase.business.billalgorithm;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.common.constants.BigDecimalConstants;
import kd.occ.ocbase.common.enums.GoodsTypeEnum;

/**
 * 单据计算基类（新算法）：公式同销售订单计算类，子类可重写各计算步骤
 */
public abstract class AbstractBillAlgorithm extends kd.occ.ocbase.business.algorithm.AbstractBillAlgorithm {

	/**
	 * Scale for unit prices and per-unit discounts, so 33.00 / 3 is stored as 11.0000000000.
	 */
	private static final int PRICE_PRECISION = 10;

	/**
	 * Both default to two places until initPrecision finds the matching currency;
	 * settlement-currency amounts use the first and local-currency amounts use the second.
	 */
	private int amountPrecision = 2, curAmountPrecision = 2;// 金额精度，本位币金额精度

	/**
	 * Must run before any calculation. A missing currency keeps the previous precision instead of
	 * resetting it.
	 */
	public void initPrecision() {
		DynamicObject currency = (DynamicObject) getValue("settlecurrencyid");
		if (currency != null) {
			amountPrecision = currency.getInt("amtprecision");
		}
		DynamicObject curCurrency = (DynamicObject) getValue("basecurrencyid");
		if (curCurrency != null) {
			curAmountPrecision = curCurrency.getInt("amtprecision");
		}
	}

	/**
	 * 头字段变化：汇率、本位币变化时重算各行本位币金额，结算币别变化时由本位币金额反算各行金额与单价
	 */
	public boolean calByChange(String key) {
		boolean isSettleCurrency = "settlecurrencyid".equals(key);
		// Only the three currency-related keys trigger work; any other key returns false and
		// writes nothing.
		if (!isSettleCurrency && !"exchangerate".equals(key) && !"basecurrencyid".equals(key)) {
			return false;
		}
		// The settlement-currency path keeps local amounts fixed and derives foreign amounts and
		// prices from them, while the other two keys keep foreign amounts and recompute the local
		// ones. Totals are not recalculated here, so a caller that needs them calls calTotalFields
		// afterwards.
		for (int i = 0, size = getEntrySize(); i < size; i++) {
			if (isSettleCurrency) {
				calEntryBySettleCurrency(i);
			} else {
				calEntryLocalAmount(i);
			}
		}
		return true;
	}

	/**
	 * 分录字段变化：先重算非主导单价，再算折扣、金额、本位币金额、实际单价与合计
	 */
	public boolean calByEntryChange(String key, int rowIndex) {
		// The leading price depends on istax: with tax, taxprice drives and price is derived;
		// without tax, price drives and taxprice is derived. Quantity, unit and rate changes
		// re-derive the non-leading price, discount keys skip the price step, and an unknown key
		// returns false with nothing written.
		switch (key) {
		case "approveqty":
		case "unit":
		case "taxrate":
			if (hasTax()) {
				calPrice(rowIndex);
			} else {
				calTaxPrice(rowIndex);
			}
			break;
		case "price":
			calTaxPrice(rowIndex);
			break;
		case "taxprice":
			calPrice(rowIndex);
			break;
		case "pricediscount":
		case "recdiscount":
		case "promotiondiscount":
			break;
		default:
			return false;
		}
		// The discount amount is needed before the taxed amount subtracts it, local amounts read
		// the new tax and amounts, and actual prices read both the discount and the new amounts.
		calDiscountAmount(rowIndex);
		calEntryAmountAndTax(rowIndex);
		calEntryLocalAmount(rowIndex);
		calActualPrice(rowIndex, "actualprice", "price", "amount");
		calBillActualTaxPrice(rowIndex);
		calSaleOrderActualTaxAmount(rowIndex);
		calTotalFields();
		return true;
	}

	/**
	 * 合计字段赋值（分录计算之后执行）
	 */
	public abstract void calTotalFields();

	/**
	 * 含税：含税金额=数量*含税单价-折扣额，税额从中拆出；不含税：金额=数量*(单价-单价折扣)-促销及收款折扣，再加税额
	 */
	protected void calEntryAmountAndTax(int rowIndex) {
		BigDecimal qty = getNullToZero("approveqty", rowIndex);
		BigDecimal rate = getTaxRate(rowIndex);
		// Example with tax: qty 3, taxprice 11.30, discountamount 0.90 and rate 0.13 give
		// taxamount 33.90 - 0.90 = 33.00, tax 33.00 * 0.13 / 1.13 = 3.80 and amount 29.20. Amount
		// is taken by subtraction, so amount + tax equals taxamount.
		if (hasTax()) {
			BigDecimal taxAmount = round(qty.multiply(getNullToZero("taxprice", rowIndex)), amountPrecision)
					.subtract(getNullToZero("discountamount", rowIndex));
			BigDecimal tax = taxAmount.multiply(rate).divide(BigDecimal.ONE.add(rate), amountPrecision,
					RoundingMode.HALF_UP);
			setValue("taxamount", taxAmount, rowIndex);
			setValue("tax", tax, rowIndex);
			setValue("amount", taxAmount.subtract(tax), rowIndex);
		} else {
			// Example without tax: price 10, pricediscount 1, qty 3 and other discounts of 2 give
			// amount 27.00 - 2 = 25.00, tax 3.25 and taxamount 28.25.
			BigDecimal price = getNullToZero("price", rowIndex).subtract(getNullToZero("pricediscount", rowIndex));
			BigDecimal amount = round(qty.multiply(price), amountPrecision).subtract(getOtherDiscount(rowIndex));
			BigDecimal tax = round(amount.multiply(rate), amountPrecision);
			setValue("amount", amount, rowIndex);
			setValue("tax", tax, rowIndex);
			setValue("taxamount", amount.add(tax), rowIndex);
		}
	}

	protected abstract void calDiscountAmount(int rowIndex);

	protected void calBillActualTaxPrice(int rowIndex) {
		calActualPrice(rowIndex, "actualtaxprice", "taxprice", "taxamount");
	}

	/**
	 * 实际含税金额=含税金额-关闭含税金额
	 */
	protected void calSaleOrderActualTaxAmount(int rowIndex) {
		setValue("actualtaxamount",
				getNullToZero("taxamount", rowIndex).subtract(getNullToZero("closetaxamount", rowIndex)), rowIndex);
	}

	/**
	 * 销售订单合计：商品金额、折扣、应收、已收、未收及各金额合计（组合商品行与无商品或单位的行不计）
	 */
	protected void calSaleOrderTotalFields() {
		BigDecimal itemAmount = BigDecimal.ZERO, priceDiscount = BigDecimal.ZERO;
		for (int i = 0, size = getEntrySize(); i < size; i++) {
			// Only rows passing isSumRow count. The item amount uses taxprice whether or not istax
			// is set, and each row's product is rounded before it is added; receipt discounts are
			// not part of the header discount.
			if (isSumRow(i)) {
				BigDecimal qty = getNullToZero("approveqty", i);
				itemAmount = itemAmount.add(round(qty.multiply(getNullToZero("taxprice", i)), amountPrecision));
				priceDiscount = priceDiscount
						.add(round(qty.multiply(getNullToZero("pricediscount", i)), amountPrecision));
			}
		}
		BigDecimal discount = priceDiscount.add(sumEntryField("promotiondiscount"));
		BigDecimal receivable = itemAmount.subtract(discount);
		BigDecimal recAmount = BigDecimal.ZERO;
		// Receipt rows without an offset are ignored, and an offset of type "3" subtracts its used
		// amount instead of adding it.
		for (DynamicObject recEntry : getRecEntryDynColl()) {
			DynamicObject receiptOffset = recEntry.getDynamicObject("receiptoffsetid");
			if (receiptOffset != null) {
				// 手工预收：本次核销金额*-1
				BigDecimal usedAmount = recEntry.getBigDecimal("usedamount");
				recAmount = recAmount.add("3".equals(receiptOffset.getString("type")) ? usedAmount.negate() : usedAmount);
			}
		}
		setValue("sumitemamount", itemAmount);
		setValue("sumdiscountamount", discount);
		setValue("sumreceivableamount", receivable);
		setValue("sumrecamount", recAmount);
		setValue("sumunrecamount", receivable.subtract(recAmount));
		// Each key K is summed over the same rows into header field sumK, for example taxamount
		// into sumtaxamount.
		sumEntryFields("taxamount", "amount", "tax", "localtaxamount", "localamount", "localtax", "actualtaxamount");
	}

	/**
	 * 折前含税金额：含税为数量*含税单价，不含税为数量*单价*(1+税率)
	 */
	protected void calSaleOrderBeforeTaxAmount(int rowIndex) {
		// Without tax, the derived tax-inclusive price stays unrounded and only the product is
		// rounded, so qty 3, price 10 and rate 0.13 give 33.90.
		BigDecimal taxPrice = hasTax() ? getNullToZero("taxprice", rowIndex)
				: getNullToZero("price", rowIndex).multiply(BigDecimal.ONE.add(getTaxRate(rowIndex)));
		setValue("beforetaxamount", round(getNullToZero("approveqty", rowIndex).multiply(taxPrice), amountPrecision),
				rowIndex);
	}

	/**
	 * 折扣额=数量*单价折扣（不含税时再乘1+税率）+促销折扣+收款折扣，单位折扣=单价折扣+(促销折扣+收款折扣)/数量
	 */
	protected void calSaleOrderDiscountAmount(int rowIndex) {
		BigDecimal qty = getNullToZero("approveqty", rowIndex);
		BigDecimal priceDiscount = getNullToZero("pricediscount", rowIndex);
		BigDecimal otherDiscount = getOtherDiscount(rowIndex);
		// Example without tax: qty 4, pricediscount 0.5, other discounts 2 and rate 0.13 give 4 *
		// 0.5 * 1.13 = 2.26 plus 2 = 4.26, and unitdiscount 0.5 + 2 / 4 = 1.0000000000. Zero
		// quantity leaves unitdiscount equal to the price discount.
		BigDecimal discountAmount = qty.multiply(priceDiscount);
		if (!hasTax()) {
			discountAmount = discountAmount.multiply(BigDecimal.ONE.add(getTaxRate(rowIndex)));
		}
		setValue("discountamount", round(discountAmount, amountPrecision).add(otherDiscount), rowIndex);
		setValue("unitdiscount", priceDiscount.add(qty.signum() == 0 ? BigDecimal.ZERO
				: otherDiscount.divide(qty, PRICE_PRECISION, RoundingMode.HALF_UP)), rowIndex);
	}

	/**
	 * 标准价金额=数量*标准价
	 */
	protected void calSaleOrderStandardAmount(int rowIndex) {
		setValue("standardamount", round(getNullToZero("approveqty", rowIndex)
				.multiply(getNullToZero("standardprice", rowIndex)), amountPrecision), rowIndex);
	}

	protected boolean hasTax() {
		// Only Boolean.TRUE selects tax-inclusive mode; a null or missing istax value means the
		// untaxed formulas are used.
		return Boolean.TRUE.equals(getValue("istax"));
	}

	/**
	 * 本位币金额=金额*汇率（含税时本位币金额为本位币含税金额-本位币税额，反之相加）
	 */
	private void calEntryLocalAmount(int rowIndex) {
		// Uses the header exchange rate and the local precision. The field not computed directly
		// is found by addition or subtraction, so localamount + localtax equals localtaxamount;
		// for example tax 3.80, taxamount 33.00 and rate 7 give 26.60, 231.00 and 204.40.
		BigDecimal exchangeRate = getNullToZero("exchangerate");
		BigDecimal localTax = round(getNullToZero("tax", rowIndex).multiply(exchangeRate), curAmountPrecision);
		setValue("localtax", localTax, rowIndex);
		if (hasTax()) {
			BigDecimal localTaxAmount = round(getNullToZero("taxamount", rowIndex).multiply(exchangeRate),
					curAmountPrecision);
			setValue("localtaxamount", localTaxAmount, rowIndex);
			setValue("localamount", localTaxAmount.subtract(localTax), rowIndex);
		} else {
			BigDecimal localAmount = round(getNullToZero("amount", rowIndex).multiply(exchangeRate), curAmountPrecision);
			setValue("localamount", localAmount, rowIndex);
			setValue("localtaxamount", localAmount.add(localTax), rowIndex);
		}
	}

	/**
	 * 结算币别变化：本位币(含税)金额不变，(含税)金额=本位币(含税)金额/汇率，由其拆出或加上税额，
	 * 单价=金额/数量+单价折扣（数量为0时单价不变），再算折扣、实际单价与实际含税金额
	 */
	private void calEntryBySettleCurrency(int rowIndex) {
		boolean isTax = hasTax();
		BigDecimal exchangeRate = getNullToZero("exchangerate");
		BigDecimal rate = getTaxRate(rowIndex);
		String amountKey = isTax ? "taxamount" : "amount";
		BigDecimal localAmount = getNullToZero("local" + amountKey, rowIndex);
		// A zero exchange rate gives zero foreign amounts instead of dividing. Example with tax:
		// localtaxamount 231.00, rate 7 and tax rate 0.13 give taxamount 33.00, tax 3.80, localtax
		// 26.60, amount 29.20 and localamount 204.40.
		BigDecimal amount = exchangeRate.signum() == 0 ? BigDecimal.ZERO
				: localAmount.divide(exchangeRate, amountPrecision, RoundingMode.HALF_UP);
		BigDecimal tax = isTax ? amount.multiply(rate).divide(BigDecimal.ONE.add(rate), amountPrecision,
				RoundingMode.HALF_UP) : round(amount.multiply(rate), amountPrecision);
		BigDecimal localTax = round(tax.multiply(exchangeRate), curAmountPrecision);
		setValue(amountKey, amount, rowIndex);
		setValue("tax", tax, rowIndex);
		setValue("localtax", localTax, rowIndex);
		if (isTax) {
			setValue("amount", amount.subtract(tax), rowIndex);
			setValue("localamount", localAmount.subtract(localTax), rowIndex);
		} else {
			setValue("taxamount", amount.add(tax), rowIndex);
			setValue("localtaxamount", localAmount.add(localTax), rowIndex);
			calSaleOrderBeforeTaxAmount(rowIndex);
		}
		BigDecimal qty = getNullToZero("approveqty", rowIndex);
		// The leading price becomes amount / qty plus the price discount, for example 33.00 / 3 +
		// 0 = 11.0000000000. Zero quantity leaves the price unchanged, and a zero amount sets the
		// price to zero without adding the discount.
		if (qty.signum() != 0) {
			setValue(isTax ? "taxprice" : "price", amount.signum() == 0 ? BigDecimal.ZERO
					: amount.divide(qty, PRICE_PRECISION, RoundingMode.HALF_UP)
							.add(getNullToZero("pricediscount", rowIndex)), rowIndex);
		}
		// Follows the same order as calByEntryChange but skips the amount step, because amounts
		// were just set from the local values.
		if (isTax) {
			calPrice(rowIndex);
		} else {
			calTaxPrice(rowIndex);
		}
		calDiscountAmount(rowIndex);
		calActualPrice(rowIndex, "actualprice", "price", "amount");
		calBillActualTaxPrice(rowIndex);
		calSaleOrderActualTaxAmount(rowIndex);
	}

	/**
	 * 无税单价=含税单价/(1+税率)
	 */
	private void calPrice(int rowIndex) {
		setValue("price", getNullToZero("taxprice", rowIndex).divide(BigDecimal.ONE.add(getTaxRate(rowIndex)),
				PRICE_PRECISION, RoundingMode.HALF_UP), rowIndex);
	}

	/**
	 * 含税单价=无税单价*(1+税率)
	 */
	private void calTaxPrice(int rowIndex) {
		setValue("taxprice", round(getNullToZero("price", rowIndex).multiply(BigDecimal.ONE.add(getTaxRate(rowIndex))),
				PRICE_PRECISION), rowIndex);
	}

	/**
	 * 无折扣时实际单价为单价，否则为折后金额/数量
	 */
	private void calActualPrice(int rowIndex, String actualKey, String priceKey, String amountKey) {
		BigDecimal qty = getNullToZero("approveqty", rowIndex);
		// With no discount the actual price equals the given price; otherwise it is the discounted
		// amount over quantity, and zero quantity yields zero.
		BigDecimal price = getNullToZero("discountamount", rowIndex).signum() == 0 ? getNullToZero(priceKey, rowIndex)
				: qty.signum() == 0 ? BigDecimal.ZERO
						: getNullToZero(amountKey, rowIndex).divide(qty, PRICE_PRECISION, RoundingMode.HALF_UP);
		setValue(actualKey, price, rowIndex);
	}

	private BigDecimal getOtherDiscount(int rowIndex) {
		return getNullToZero("promotiondiscount", rowIndex).add(getNullToZero("recdiscount", rowIndex));
	}

	private BigDecimal getTaxRate(int rowIndex) {
		BigDecimal taxRate = getNullToZero("taxrate", rowIndex);
		// Widens the scale by two so the division by 100 is exact: 13 becomes 0.13 and 13.5
		// becomes 0.135.
		return taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale() + 2, RoundingMode.HALF_UP);
	}

	private void sumEntryFields(String... keys) {
		for (String key : keys) {
			setValue("sum" + key, sumEntryField(key));
		}
	}

	private BigDecimal sumEntryField(String key) {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0, size = getEntrySize(); i < size; i++) {
			if (isSumRow(i)) {
				sum = sum.add(getNullToZero(key, i));
			}
		}
		return sum;
	}

	/**
	 * 有商品和单位、且非组合商品的行参与合计
	 */
	private boolean isSumRow(int rowIndex) {
		// Rows without an item or unit, and rows whose item type equals the combination-goods
		// value, are left out of both the item-amount loop and sumEntryField.
		DynamicObject row = getRowInfo(rowIndex);
		DynamicObject item = row.getDynamicObject("itemid");
		return item != null && row.get("unit") != null
				&& !GoodsTypeEnum.COMBINEGOODS.getValue().equals(item.getString("itemtypeid_id"));
	}

	private static BigDecimal round(BigDecimal value, int scale) {
		return value.setScale(scale, RoundingMode.HALF_UP);
	}
}
