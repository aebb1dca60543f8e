/*
 * Keeps one Google Analytics tracker per Activity in static maps. getTracker creates and starts a
 * tracker on first use, then restarts its session when the time recorded by setTracker is more
 * than VISIT_LIMIT seconds old.
 */
package com.cydenex.d33p.coverart.helper;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cydenex.d33p.coverart.data.Constants;

import java.util.HashMap;
import java.util.Map;

public class ActivityTracker {
	private static Map<Activity, GoogleAnalyticsTracker> mTrackers = new HashMap<Activity, GoogleAnalyticsTracker>();
	private static Map<Activity, Long> mLastTime = new HashMap<Activity, Long>();
	/**
	 * In seconds: 30 * 60 = 1800.
	 */
	public static final int VISIT_LIMIT = 30 * 60; // 30 min

	public static void setTracker(Activity mActivity, GoogleAnalyticsTracker mTracker) {
		ActivityTracker.mTrackers.put(mActivity, mTracker);
		ActivityTracker.mLastTime.put(mActivity, System.currentTimeMillis());
	}

	public static GoogleAnalyticsTracker getTracker(Activity mActivity) {
		Helper.GALOG("get Tracker");
		if (!mTrackers.containsKey(mActivity) && mTrackers.get(mActivity) == null) {
			GoogleAnalyticsTracker mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.startNewSession(Constants.PROPERTY_ID, 20, mActivity);
			ActivityTracker.setTracker(mActivity, mTracker);
		}

		long mNow = System.currentTimeMillis();
		long mLast = ActivityTracker.mLastTime.get(mActivity);

		// The millisecond gap is divided by 1000. A gap of 1,800,999 ms gives 1800, which is not
		// over the limit, while 1,801,000 ms gives 1801 and restarts the session.
		if ((mNow - mLast) / 1000 > ActivityTracker.VISIT_LIMIT) {
			GoogleAnalyticsTracker mTracker = ActivityTracker.mTrackers.get(mActivity);
			mTracker.stopSession();
			mTracker.startNewSession(Constants.PROPERTY_ID, 20, mActivity);
			// Storing the tracker again resets its recorded time, so the next restart waits
			// another full VISIT_LIMIT.
			ActivityTracker.setTracker(mActivity, mTracker);
			Helper.GALOG("start new session");
		}
		return ActivityTracker.mTrackers.get(mActivity);
	}
}
