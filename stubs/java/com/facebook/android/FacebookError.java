// Stand-in for the Facebook Android SDK's FacebookError, written from this app's calls.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}

	/**
	 * Not in the SDK, whose FacebookError takes message, type and code.
	 */
	public FacebookError(String message, Throwable cause) {
		super(message, cause);
	}
}
