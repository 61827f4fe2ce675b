/*
 * Bean for one drop-down option, made of an id and a display value. It has a no-argument
 * constructor and setters, and a two-argument constructor for direct use.
 */
package com.calleto.web.core.ui.combo;

/**
 * 下拉框选项
 */
public class Combo {
	private String id;
	private String value;

	public Combo() {
	}

	public Combo(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
