/* Stand-in for the maker's JFinal fork (2.2-java8-v6), sqlbuilder: update table set column = ? ... where c, executed with Db on the main config. */
package com.jfinal.plugin.sqlbuilder.buidler;

import java.util.ArrayList;
import java.util.List;

import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.sqlbuilder.column.Column;
import com.jfinal.plugin.sqlbuilder.condition.Condition;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class UpdateBuilder {

	private final TableDefine<?> table;

	private final StringBuilder sets = new StringBuilder();

	private final List<Object> params = new ArrayList<Object>();

	private Condition where;

	private UpdateBuilder(TableDefine<?> table) {
		this.table = table;
	}

	public static UpdateBuilder update(TableDefine<?> table) {
		return new UpdateBuilder(table);
	}

	/** set 子句中的列不带别名 */
	public <T> UpdateBuilder set(Column<?, T> column, T value) {
		sets.append(sets.length() == 0 ? "" : ", ").append(column.getName()).append(" = ?");
		params.add(value);
		return this;
	}

	public UpdateBuilder where(Condition condition) {
		this.where = condition;
		return this;
	}

	public String getSql() {
		StringBuilder sql = new StringBuilder("update ").append(table.toSql()).append(" set ").append(sets);
		if (where != null) {
			sql.append(" where ").append(where.getSql());
		}
		return sql.toString();
	}

	public Object[] getParams() {
		List<Object> all = new ArrayList<Object>(params);
		if (where != null) {
			all.addAll(where.getParams());
		}
		return all.toArray();
	}

	/** 返回更新的行数 */
	public int execute() {
		return Db.update(getSql(), getParams());
	}
}
