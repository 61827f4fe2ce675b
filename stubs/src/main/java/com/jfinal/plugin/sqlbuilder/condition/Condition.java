/* Stand-in for the maker's JFinal fork (2.2-java8-v6), sqlbuilder: a where condition, its SQL with ? and its parameters. */
package com.jfinal.plugin.sqlbuilder.condition;

import java.util.ArrayList;
import java.util.List;

public class Condition {

	private final String sql;

	private final List<Object> params;

	public Condition(String sql, List<Object> params) {
		this.sql = sql;
		this.params = params;
	}

	public Condition and(Condition other) {
		List<Object> all = new ArrayList<Object>(params);
		all.addAll(other.params);
		return new Condition(sql + " and " + other.sql, all);
	}

	/** 多个条件以 or 连接，整体加括号 */
	public static Condition or(Condition... conditions) {
		StringBuilder sql = new StringBuilder("(");
		List<Object> all = new ArrayList<Object>();
		for (int i = 0; i < conditions.length; i++) {
			sql.append(i == 0 ? "(" : " or (").append(conditions[i].sql).append(")");
			all.addAll(conditions[i].params);
		}
		return new Condition(sql.append(")").toString(), all);
	}

	public String getSql() {
		return sql;
	}

	public List<Object> getParams() {
		return params;
	}
}
