// Stand-in for the Facebook Android SDK's DialogError, written from this app's calls (the app
// only reads getLocalizedMessage()). The stand-in's sign-in never fails, so nothing throws it.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * Message only; the SDK's constructor also takes an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
