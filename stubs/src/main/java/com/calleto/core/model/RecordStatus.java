/* Stand-in for the maker's core framework (com.calleto.core): values of the record_status column. */
package com.calleto.core.model;

public enum RecordStatus {
	VALID(0), DELETED(1);

	private final int value;

	RecordStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
