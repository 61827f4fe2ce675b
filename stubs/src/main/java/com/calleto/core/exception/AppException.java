/* Stand-in for the maker's core framework (com.calleto.core): unchecked exception. */
package com.calleto.core.exception;

public class AppException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppException(String msg) {
		super(msg);
	}

	public AppException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
