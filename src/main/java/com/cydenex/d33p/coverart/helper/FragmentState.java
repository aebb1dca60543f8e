/*
 * Records in a static map the fragments added to each activity so they can be removed together.
 * setFragment creates an activity's list on first use and appends to it afterwards. clearFragment
 * removes all recorded fragments in one transaction, newest first, and leaves the activity's entry
 * as an empty list.
 */
package com.cydenex.d33p.coverart.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the list of fragments added for each activity
 *
 */
public class FragmentState {
	private static Map<FragmentActivity, ArrayList<Fragment>> mState = new HashMap<FragmentActivity, ArrayList<Fragment>>();

	public static void setFragment(FragmentActivity mActivity, Fragment mFragment) {
		if (!mState.containsKey(mActivity)) {
			initFragmentList(mActivity, mFragment);
		} else {
			putFragment(mActivity, mFragment);
		}
	}

	private static void initFragmentList(FragmentActivity mActivity, Fragment mFragment) {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mFragment);
		FragmentState.mState.put(mActivity, fragmentList);
	}

	private static void putFragment(FragmentActivity mActivity, Fragment mFragment) {
		FragmentState.mState.get(mActivity).add(mFragment);
	}

	/**
	 * Requires an earlier setFragment for this activity; with no entry the map returns null and
	 * size() throws.
	 */
	public static void clearFragment(FragmentActivity mActivity) {
		final ArrayList<Fragment> removeList = FragmentState.mState.get(mActivity);
		if (removeList.size() > 0) {
			final FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
			// Walking from the end lets remove(i) shrink the list without shifting the entries
			// still to be visited.
			for (int i = removeList.size() - 1; i >= 0; i--) {
				transaction.remove(removeList.get(i));
				removeList.remove(i);
			}
			// Called from a tab's onResume, which can come after its state was saved.
			transaction.commitAllowingStateLoss();
		}
	}
}
