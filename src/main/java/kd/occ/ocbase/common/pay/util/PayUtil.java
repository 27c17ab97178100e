/*
 * Sleeps, and on interruption restores the thread's interrupt flag, then returns early.
 */
package kd.occ.ocbase.common.pay.util;

/**
 * 支付工具类
 */
public class PayUtil {

	/**
	 * 等待指定毫秒数，被中断时恢复中断标记后返回
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
