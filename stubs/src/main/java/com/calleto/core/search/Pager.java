/* Stand-in for the maker's core framework (com.calleto.core): a page of a Search, as webix asks it (count, start). */
package com.calleto.core.search;

public class Pager {
	public static final int DEFAULT_COUNT = 50;

	private final int count;
	private final int start;

	public Pager() {
		this(DEFAULT_COUNT, 0);
	}

	public Pager(int count, int start) {
		this.count = count > 0 ? count : DEFAULT_COUNT;
		this.start = start > 0 ? start : 0;
	}

	public int getCount() {
		return count;
	}

	public int getStart() {
		return start;
	}

	public int getPageSize() {
		return count;
	}

	public int getPageNumber() {
		return start / count + 1;
	}
}
