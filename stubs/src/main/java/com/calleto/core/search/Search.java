/* Stand-in for the maker's core framework (com.calleto.core): query of a BaseModel (conditions and-ed, sort, fields, page). */
package com.calleto.core.search;

import java.util.ArrayList;
import java.util.List;

public class Search {
	private final List<Cnd> cnds = new ArrayList<Cnd>();
	private final List<Sort> sorts = new ArrayList<Sort>();
	private String selectFields;
	private Pager pager;

	public Search() {
	}

	public Search(String key, String op, Object value) {
		and(key, op, value);
	}

	public Search and(String key, String op, Object value) {
		return and(Cnd.kov(key, op, value));
	}

	public Search and(Cnd cnd) {
		cnds.add(cnd);
		return this;
	}

	public Search sort(Sort sort) {
		sorts.add(sort);
		return this;
	}

	/** 查询的字段，如"id,name"，未设定时为* */
	public Search setSelectFields(String selectFields) {
		this.selectFields = selectFields;
		return this;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public Search setPager(Pager pager) {
		this.pager = pager;
		return this;
	}

	public Pager getPager() {
		return pager;
	}

	public List<Cnd> getCnds() {
		return cnds;
	}

	/** "a asc, b desc"，无排序时为空串 */
	public String getOrderBySql() {
		StringBuilder sb = new StringBuilder();
		for (Sort sort : sorts) {
			sb.append(sb.length() == 0 ? "" : ", ").append(sort.toSql());
		}
		return sb.toString();
	}
}
