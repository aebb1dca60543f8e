/*
 * Stand-in for the AdMob SDK's AdView (the old com.google.ads SDK is not served here, and no ad
 * server can be reached). A plain banner view inflated from the fb_tab layout; loadAd asks no
 * server for anything, it only logs the request.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A TextView here; the SDK's AdView is a RelativeLayout.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "ad request (stand-in: nothing is fetched)");
	}
}
