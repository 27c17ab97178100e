/*
 * Holds the one shared route to the drp database and writes IN conditions for parameterised SQL.
 */
package kd.occ.ocbase.common.util;

import java.util.Collection;
import java.util.Collections;

import kd.bos.db.DBRoute;

public class OCCDBUtil {

	private static final DBRoute DRP_ROUTE = new DBRoute("drp");

	public static DBRoute getDrpDBRoute() {
		return DRP_ROUTE;
	}

	/**
	 * 追加 and field in (?,…) 条件，参数由调用方按顺序追加
	 */
	public static void buildInSql(StringBuilder sql, Collection<?> ids, String field) {
		// Three ids on field f append " and f in (?,?,?)", and the caller must bind the ids in
		// that same order.
		sql.append(" and ").append(field).append(" in (")
				.append(String.join(",", Collections.nCopies(ids.size(), "?"))).append(")");
	}
}
