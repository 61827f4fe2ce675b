/* Stand-in for the maker's signed API library (cn.edu.xjtu.ic.api): the JSON answer of an API call. */
package cn.edu.xjtu.ic.api.result;

public class Ajax {

	private boolean ok;
	private String msg;

	private Ajax(boolean ok, String msg) {
		this.ok = ok;
		this.msg = msg;
	}

	public static Ajax ok() {
		return new Ajax(true, "ok");
	}

	public static Ajax fail(String msg) {
		return new Ajax(false, msg);
	}

	public boolean isOk() {
		return ok;
	}

	public String getMsg() {
		return msg;
	}
}
