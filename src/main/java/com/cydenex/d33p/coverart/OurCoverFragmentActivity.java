/*
 * Shows the cover-art tab by putting an OurCoverFragment into R.id.fragment_container. If a
 * fragment is already there, as after a configuration change, it is replaced instead of added. A
 * PAGE_COVER_ART page view is logged in onCreate and again on each resume. Back pops the fragment
 * stack and returns false when the stack is empty.
 */
package com.cydenex.d33p.coverart;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.Helper;

public class OurCoverFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fragment);
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();

		// The fragment restored after a configuration change is replaced, not added to.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			trans.add(R.id.fragment_container, new OurCoverFragment());
		} else {
			trans.replace(R.id.fragment_container, new OurCoverFragment());
		}
		trans.commit();
		// A first launch logs this view twice, once here and once in onResume.
		ActivityTracker.getTracker(this).trackPageView(Constants.PAGE_COVER_ART);
		Helper.GALOG("track page view:" + Constants.PAGE_COVER_ART);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.getTracker(this).trackPageView(Constants.PAGE_COVER_ART);
		Helper.GALOG("track page view:" + Constants.PAGE_COVER_ART);
	}

	// catch the back menu key
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an empty stack the key is left unhandled; otherwise onBackPressed pops one
		// fragment.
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
