/*
 * Hosts the local-device photo screen. On creation it records a page view through ActivityTracker
 * and logs it, then puts a new DeviceFragment into the fragment container. That fragment is added
 * only when there is no saved state. The Back key pops the fragment back stack while it has
 * entries.
 */
package com.cydenex.d33p.coverart;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.Helper;

public class DeviceActivity extends FragmentActivity {

	GoogleAnalyticsTracker tracker;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_fragment);
		ActivityTracker.getTracker(this).trackPageView(
				Constants.PAGE_MY_PHOTO);
		Helper.GALOG("track page view:" + Constants.PAGE_MY_PHOTO);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		DeviceFragment deviceFragment = new DeviceFragment();
		// After a configuration change the restored fragments, and their back stack, are kept.
		if (savedInstanceState == null)
			ft.replace(R.id.fragment_container, deviceFragment);
		ft.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an empty back stack, Back is reported as unhandled and the superclass is not
		// called. With entries, onBackPressed pops the top fragment, which is the PhotoFragment
		// that DeviceFragment pushed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
