/*
 * Stand-in for the old Google Analytics for Android SDK (not served here). Written from this
 * app's calls only: each hit is written to the log and nothing is sent.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * dispatchPeriod is ignored; the SDK dispatches stored hits every dispatchPeriod seconds.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "start session " + accountId + " for " + context.getClass().getSimpleName());
	}

	public void stopSession() {
		Log.i(TAG, "stop session");
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page view " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
