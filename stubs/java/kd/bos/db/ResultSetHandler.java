// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
