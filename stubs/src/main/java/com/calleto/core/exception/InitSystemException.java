/* Stand-in for the maker's core framework (com.calleto.core): unchecked exception. */
package com.calleto.core.exception;

public class InitSystemException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InitSystemException(String msg) {
		super(msg);
	}

	public InitSystemException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
