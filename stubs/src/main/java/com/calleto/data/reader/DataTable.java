/* Stand-in for the maker's data reader library (com.calleto.data.reader): the rows a DataReader read. */
package com.calleto.data.reader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataTable {

	private final String name;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	public DataTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addRow(Map<String, Object> row) {
		rows.add(row);
	}

	public int getSize() {
		return rows.size();
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}
}
