/* Stand-in for the maker's core framework (com.calleto.core): the JSON answer of an ajax action. */
package com.calleto.core.ajax;

public class AjaxReturn {
	private final int code;
	private final boolean ok;
	private String msg;
	private Object data;
	private Object extra;

	public AjaxReturn(int code, boolean ok, String msg, Object data) {
		this.code = code;
		this.ok = ok;
		this.msg = msg;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public boolean isOk() {
		return ok;
	}

	public String getMsg() {
		return msg;
	}

	public AjaxReturn setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public Object getData() {
		return data;
	}

	public AjaxReturn setData(Object data) {
		this.data = data;
		return this;
	}

	public Object getExtra() {
		return extra;
	}

	public AjaxReturn setExtra(Object extra) {
		this.extra = extra;
		return this;
	}
}
