// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids, and SQL on one in-memory H2 database a route; a route's schema script, db/<route>.sql on
 * the classpath, runs on its first use.
 */
public class DB {
    private static final AtomicLong NEXT_ID = new AtomicLong(100000000000L);
    private static final Set<String> STARTED = new HashSet<>();

    public static long genLongId(String name) {
        return NEXT_ID.incrementAndGet();
    }

    public static long[] genLongIds(String name, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(name);
        }
        return ids;
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = getConnection(route); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = getConnection(route); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The route's connection; the database stays while the process runs. */
    public static synchronized Connection getConnection(DBRoute route) throws SQLException {
        String key = route.getRouteKey();
        // Each route is its own in-memory H2 database, kept alive by DB_CLOSE_DELAY=-1 and filled
        // once by its classpath script. The platform's DB works instead on the databases the host
        // configures.
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
        if (STARTED.add(key)) {
            try (InputStream in = DB.class.getClassLoader().getResourceAsStream("db/" + key + ".sql");
                    Statement st = conn.createStatement()) {
                if (in != null) {
                    Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter(";");
                    while (scanner.hasNext()) {
                        String statement = scanner.next().trim();
                        if (!statement.isEmpty()) {
                            st.execute(statement);
                        }
                    }
                }
            } catch (java.io.IOException e) {
                throw new SQLException(e);
            }
        }
        return conn;
    }
}
