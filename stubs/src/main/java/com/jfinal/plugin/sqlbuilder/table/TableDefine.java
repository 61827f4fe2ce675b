/* Stand-in for the maker's JFinal fork (2.2-java8-v6), sqlbuilder: a table (and its alias) whose columns build SQL. */
package com.jfinal.plugin.sqlbuilder.table;

import com.jfinal.plugin.sqlbuilder.column.Column;

public abstract class TableDefine<M> {

	private final String asName;

	public TableDefine(String asName) {
		this.asName = asName;
	}

	public abstract String getTableName();

	public String getAsName() {
		return asName;
	}

	/** 表在 from/update 子句中的写法：表名 [别名] */
	public String toSql() {
		return asName == null ? getTableName() : getTableName() + " " + asName;
	}

	protected static <M, T> Column<M, T> createColumn(String name, TableDefine<M> table) {
		return new Column<M, T>(name, table);
	}
}
