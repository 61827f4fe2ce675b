/* Stand-in for the maker's core framework (com.calleto.core): factories of AjaxReturn. */
package com.calleto.core.ajax;

public final class Ajax {
	public static final int CODE_OK = 200;
	public static final int CODE_FAIL = 500;
	public static final int CODE_UNAUTHORIZED = 401;
	public static final int CODE_NOT_FOUND = 404;

	private Ajax() {
	}

	public static AjaxReturn ok() {
		return ok(null, "操作成功");
	}

	public static AjaxReturn ok(Object data) {
		return ok(data, "操作成功");
	}

	public static AjaxReturn ok(Object data, String msg) {
		return new AjaxReturn(CODE_OK, true, msg, data);
	}

	public static AjaxReturn fail(String msg) {
		return fail(CODE_FAIL, msg);
	}

	public static AjaxReturn fail(int code, String msg) {
		return new AjaxReturn(code, false, msg, null);
	}

	public static AjaxReturn unauthorized() {
		return fail(CODE_UNAUTHORIZED, "未登录或登录已过期");
	}

	public static AjaxReturn notFound() {
		return fail(CODE_NOT_FOUND, "未找到数据");
	}
}
