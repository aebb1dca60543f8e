/*
 * Hosts the canvas tab's CoverArtFragment and handles Back so that pushed fragments are popped
 * before the key can close the tab. onCreate adds the fragment only on a fresh start and logs the
 * page view every time the activity is created.
 */
package com.cydenex.d33p.coverart;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.Helper;

/**
 * Canvas tab content (MainActivity's tab 0): hosts one CoverArtFragment in
 * R.id.fragment_container and records the page view.
 */
public class CoverArtFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fragment);
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		// After a configuration change the restored fragment is kept.
		if (savedInstanceState == null)
			trans.add(R.id.fragment_container, new CoverArtFragment());
		// On a restore the transaction is empty, and committing it does nothing.
		trans.commit();
		ActivityTracker.getTracker(this).trackPageView(
				Constants.PAGE_TAP_TO_CHOOSE);
		Helper.GALOG("track page view:" + Constants.PAGE_TAP_TO_CHOOSE);
	}

	// catch the back menu key
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an empty back stack the key is left unhandled; otherwise one entry is popped.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// Reports the key as unhandled instead of calling super, so this activity does not
			// close itself on Back.
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
