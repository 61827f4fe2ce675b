/* Stand-in for the maker's core framework (com.calleto.core): a condition of a Search (key op ?, in, or). */
package com.calleto.core.search;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Cnd {
	private static final List<String> OPS = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=", "like", "not like",
			"in", "not in");

	private final String key;
	private final String op;
	private final Object value;
	private final Cnd[] ors;

	private Cnd(String key, String op, Object value, Cnd[] ors) {
		this.key = key;
		this.op = op;
		this.value = value;
		this.ors = ors;
	}

	/** key op value，如 kov("name", "like", "%a%") */
	public static Cnd kov(String key, String op, Object value) {
		String o = op.trim().toLowerCase();
		if (!OPS.contains(o)) {
			throw new IllegalArgumentException("不支持的查询操作符：" + op);
		}
		return new Cnd(key, o, value, null);
	}

	public static Cnd in(String key, Collection<?> values) {
		return new Cnd(key, "in", values, null);
	}

	public static Cnd in(String key, Object[] values) {
		return new Cnd(key, "in", values == null ? null : Arrays.asList(values), null);
	}

	/** (c1 or c2 ...) */
	public static Cnd or(Cnd... cnds) {
		return new Cnd(null, null, null, cnds);
	}

	/** 以?为参数写出条件，参数值依次加入paras */
	public void toSql(StringBuilder sql, List<Object> paras) {
		if (ors != null) {
			sql.append("(");
			for (int i = 0; i < ors.length; i++) {
				if (i > 0) {
					sql.append(" or ");
				}
				ors[i].toSql(sql, paras);
			}
			sql.append(")");
		} else if (op.endsWith("in")) {
			Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
			if (values == null || values.isEmpty()) {
				sql.append("in".equals(op) ? "1 = 0" : "1 = 1");
				return;
			}
			sql.append(key).append(" ").append(op).append(" (");
			boolean first = true;
			for (Object v : values) {
				sql.append(first ? "?" : ", ?");
				paras.add(v);
				first = false;
			}
			sql.append(")");
		} else if (value == null && ("=".equals(op) || "!=".equals(op) || "<>".equals(op))) {
			sql.append(key).append("=".equals(op) ? " is null" : " is not null");
		} else {
			sql.append(key).append(" ").append(op).append(" ?");
			paras.add(value);
		}
	}
}
