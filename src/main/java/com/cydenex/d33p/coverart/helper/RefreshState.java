/*
 * Keeps a refresh flag per fragment tag in a static map. changeState sets both fragment tags at
 * once, and isNeedtoUpdateFragment reads one back.
 */
package com.cydenex.d33p.coverart.helper;

import java.util.HashMap;
import java.util.Map;

public class RefreshState {
	private static Map<String, Boolean> mState = new HashMap<String, Boolean>();
	
	public static void setFragmentUpdate(String fragmentTag, boolean flag){
		mState.put(fragmentTag, flag);
	}
	
	public static void changeState(boolean flag){
		mState.put("MeFragment", flag);
		mState.put("FriendsFragment", flag);
	}
	
	public static boolean isNeedtoUpdateFragment(String fragmentTag){
		// The tag must have been set first: for an unset tag get returns null, and unboxing it
		// throws NullPointerException.
		return mState.get(fragmentTag).booleanValue();
	}
}
