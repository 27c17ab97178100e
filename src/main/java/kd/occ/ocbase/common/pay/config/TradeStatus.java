/*
 * Two string constants, SUCCESS and FAILED, for trade status text.
 */
package kd.occ.ocbase.common.pay.config;

/**
 * 交易状态
 */
public class TradeStatus {
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILED = "FAILED";
}
