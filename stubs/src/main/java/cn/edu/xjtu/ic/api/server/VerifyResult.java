/* Stand-in for the maker's signed API library (cn.edu.xjtu.ic.api): the outcome of a sign check. */
package cn.edu.xjtu.ic.api.server;

public class VerifyResult {

	private final boolean ok;
	private final String errorMsg;

	private VerifyResult(boolean ok, String errorMsg) {
		this.ok = ok;
		this.errorMsg = errorMsg;
	}

	public static VerifyResult ok() {
		return new VerifyResult(true, null);
	}

	public static VerifyResult fail(String errorMsg) {
		return new VerifyResult(false, errorMsg);
	}

	public boolean isOk() {
		return ok;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
