/*
 * Shows the "me" tab by putting a WallFragment into R.id.fragment_container, registering it with
 * FragmentState and logging a news-feed page view on create and on each resume. On a fresh start
 * the fragment is added. After a configuration change the restored fragment is kept, and
 * mWallFragment holds a new, unattached instance. On resume the fragment is replaced when the
 * Facebook session is invalid or RefreshState flags this class, and the flag is then cleared. Back
 * pops the fragment stack and is left unhandled once the stack is empty.
 */
package com.cydenex.d33p.coverart;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.facebook.android.Facebook;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.FragmentState;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.helper.RefreshState;

public class MeFragment extends FragmentActivity {

	private WallFragment mWallFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fragment);
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		mWallFragment = new WallFragment();
		FragmentState.setFragment(this, mWallFragment);
		// After a configuration change the restored fragment is kept.
		if (savedInstanceState == null)
			trans.add(R.id.fragment_container, mWallFragment);
		FragmentState.setFragment(this, mWallFragment);
		trans.commit();
		ActivityTracker.getTracker(this).trackPageView(
				Constants.PAGE_NEWS_FEED);
		Helper.GALOG("track page view" + Constants.PAGE_NEWS_FEED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.getTracker(this).trackPageView(
				Constants.PAGE_NEWS_FEED);
		Helper.GALOG("track page view" + Constants.PAGE_NEWS_FEED);
		Facebook mFacebook = FacebookUtils.getFacebook(this);
		// Rebuilds after a lost session or a pending refresh request, so the wall reloads with
		// current data.
		if (!mFacebook.isSessionValid()
				|| RefreshState.isNeedtoUpdateFragment(getClass()
						.getSimpleName())) {
			FragmentState.clearFragment(this);
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			mWallFragment = new WallFragment();
			FragmentState.setFragment(this, mWallFragment);
			// The flag key is the simple class name, "MeFragment"; code that requests a refresh
			// must use the same string.
			RefreshState.setFragmentUpdate(this.getClass().getSimpleName(),
					false);
			trans.replace(R.id.fragment_container, mWallFragment);
			// State was saved when another tab took over, so a plain commit would throw here.
			trans.commitAllowingStateLoss();
		}
	}

	// catch the back menu key
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An empty back stack returns false, leaving the key unhandled rather than finishing the
		// tab.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The stack has entries here, so this pops the top fragment.
			super.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
