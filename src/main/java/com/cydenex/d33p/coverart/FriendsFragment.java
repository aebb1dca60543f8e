/*
 * Shows the friends tab by putting a FriendListFragment into R.id.fragment_container and
 * registering it with FragmentState. A page view is logged in onCreate and again in each onResume.
 * On resume the fragment is rebuilt if the Facebook session is invalid or RefreshState has flagged
 * this class for an update, and the flag is then cleared so one request causes one rebuild. The
 * back key pops the fragment back stack and is left unhandled once the stack is empty.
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

public class FriendsFragment extends FragmentActivity {

	/**
	 * The list fragment currently registered with FragmentState; onResume swaps in a fresh
	 * instance.
	 */
	private FriendListFragment mFriendListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fragment);
		ActivityTracker.getTracker(this).trackPageView(
				Constants.PAGE_ME_AND_FRIENDS);
		Helper.GALOG("track page view:" + Constants.PAGE_ME_AND_FRIENDS);
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		mFriendListFragment = new FriendListFragment();
		// Registers the instance with FragmentState before the commit; onResume clears this
		// registration and registers a new instance whenever it rebuilds.
		FragmentState.setFragment(this, mFriendListFragment);
		// The fragment restored after a configuration change is replaced, not added to.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			trans.add(R.id.fragment_container, mFriendListFragment);
		} else {
			trans.replace(R.id.fragment_container, mFriendListFragment);
		}
		trans.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.getTracker(this).trackPageView(
				Constants.PAGE_ME_AND_FRIENDS);
		Helper.GALOG("track page view:" + Constants.PAGE_ME_AND_FRIENDS);
		Facebook mFacebook = FacebookUtils.getFacebook(this);
		// Either an expired or missing session or a pending refresh flag forces a rebuild, so the
		// list is reloaded after logging in again or after another screen asks for an update.
		if (!mFacebook.isSessionValid()
				|| RefreshState.isNeedtoUpdateFragment(getClass()
						.getSimpleName())) {
			FragmentState.clearFragment(this);
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			mFriendListFragment = new FriendListFragment();
			FragmentState.setFragment(this, mFriendListFragment);
			// The flag key is the simple class name, "FriendsFragment", so any code that requests
			// a refresh must use that exact string.
			RefreshState.setFragmentUpdate(getClass().getSimpleName(), false);
			trans.replace(R.id.fragment_container, mFriendListFragment);
			// State was saved when another tab took over, so a plain commit would throw here.
			trans.commitAllowingStateLoss();

		}
	}

	// catch the back menu key
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no back-stack entries, back returns false (unhandled) instead of finishing this
		// tab's activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The stack is non-empty here, so onBackPressed pops the top fragment entry rather
			// than finishing.
			super.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
