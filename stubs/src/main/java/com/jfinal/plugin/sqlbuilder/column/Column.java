/* Stand-in for the maker's JFinal fork (2.2-java8-v6), sqlbuilder: a column of a TableDefine; M the model, T the value type. */
package com.jfinal.plugin.sqlbuilder.column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.jfinal.plugin.sqlbuilder.condition.Condition;
import com.jfinal.plugin.sqlbuilder.table.TableDefine;

public class Column<M, T> {

	private final String name;

	private final TableDefine<M> table;

	public Column(String name, TableDefine<M> table) {
		this.name = name;
		this.table = table;
	}

	public String getName() {
		return name;
	}

	/** 带别名的列名，如 t.name */
	public String toSql() {
		return table.getAsName() == null ? name : table.getAsName() + "." + name;
	}

	public Condition eq(T value) {
		List<Object> params = new ArrayList<Object>();
		params.add(value);
		return new Condition(toSql() + " = ?", params);
	}

	public Condition in(Collection<? extends T> values) {
		if (values == null || values.isEmpty()) {
			return new Condition("1 = 0", new ArrayList<Object>());
		}
		StringBuilder sql = new StringBuilder(toSql()).append(" in (");
		for (int i = 0; i < values.size(); i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		return new Condition(sql.append(")").toString(), new ArrayList<Object>(values));
	}
}
