package kd.occ.ocbase.business.b2b;

/**
 * 商品业务帮助类
 */
public class ItemBusinessHelper {

	/**
	 * 当前用户关注商品数量
	 */
	public static int getAttentionCount() {
		throw new UnsupportedOperationException("issue 5");
	}
}
