/* Stand-in for the maker's core framework (com.calleto.core): one "order by" item of a Search. */
package com.calleto.core.search;

public class Sort {
	private final String field;
	private final boolean asc;

	private Sort(String field, boolean asc) {
		this.field = field;
		this.asc = asc;
	}

	public static Sort asc(String field) {
		return new Sort(field, true);
	}

	public static Sort desc(String field) {
		return new Sort(field, false);
	}

	public String toSql() {
		return field + (asc ? " asc" : " desc");
	}
}
