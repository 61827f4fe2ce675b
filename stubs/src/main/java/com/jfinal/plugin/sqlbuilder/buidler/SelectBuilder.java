/* Stand-in for the maker's JFinal fork (2.2-java8-v6), sqlbuilder: select [columns] from table where c [and (c1 or c2 ...)] order by columns. */
package com.jfinal.plugin.sqlbuilder.buidler;

import java.util.ArrayList;
import java.util.List;

import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.condition.Condition;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class SelectBuilder {

	private Column<?, ?>[] columns = new Column<?, ?>[0];

	private TableDefine<?> table;

	private Condition where;

	private Column<?, ?>[] orderBy = new Column<?, ?>[0];

	public SelectBuilder select(Column<?, ?>... columns) {
		this.columns = columns;
		return this;
	}

	public SelectBuilder from(TableDefine<?> table) {
		this.table = table;
		return this;
	}

	public SelectBuilder where(Condition condition) {
		this.where = condition;
		return this;
	}

	/** 在已有条件后追加 and (c1 or c2 ...) */
	public SelectBuilder or(Condition... conditions) {
		Condition c = Condition.or(conditions);
		this.where = where == null ? c : where.and(c);
		return this;
	}

	public SelectBuilder orderBy(Column<?, ?>... columns) {
		this.orderBy = columns;
		return this;
	}

	public String getSql() {
		StringBuilder sql = new StringBuilder("select ");
		if (columns.length == 0) {
			sql.append(table.getAsName() == null ? "*" : table.getAsName() + ".*");
		}
		for (int i = 0; i < columns.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(columns[i].toSql());
		}
		sql.append(" from ").append(table.toSql());
		if (where != null) {
			sql.append(" where ").append(where.getSql());
		}
		for (int i = 0; i < orderBy.length; i++) {
			sql.append(i == 0 ? " order by " : ", ").append(orderBy[i].toSql());
		}
		return sql.toString();
	}

	public Object[] getParams() {
		List<Object> params = where == null ? new ArrayList<Object>() : where.getParams();
		return params.toArray();
	}
}
