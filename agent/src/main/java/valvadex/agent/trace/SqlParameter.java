/*
 * SQL text plus bound values keyed by parameter index, kept in index order by the TreeMap; put and
 * clear ignore a null parameter.
 */
package valvadex.agent.trace;

import java.util.Map;
import java.util.TreeMap;

public class SqlParameter {
	public String sql;
	public Map<Integer, Object> values = new TreeMap<Integer, Object>();

	public SqlParameter(Object sql) {
		this.sql = String.valueOf(sql);
	}

	public static void put(SqlParameter param, int index, Object value) {
		if (param != null)
			param.values.put(index, value);
	}

	public static void clear(SqlParameter param) {
		if (param != null)
			param.values.clear();
	}

	public String toString() {
		return sql + " " + values.values();
	}
}
