/*
 * Shows one photo by placing a PhotoFragment, built from the Photo in the "photo" extra, into
 * R.id.fragment_container. The fragment is added only on a fresh start, and is replaced on resume
 * whenever the Facebook session is invalid. When an edit started with REQUEST_EDIT_PHOTO returns
 * RESULT_OK, the enclosing tab host moves to its first tab.
 */
package com.cydenex.d33p.coverart;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.facebook.android.Facebook;
import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.helper.FacebookUtils;

public class PhotoFragmentActivity extends FragmentActivity {

	private Intent mIntent;
	private Photo photo;
	/**
	 * Request code matched in onActivityResult to recognise a finished photo edit.
	 */
	private static final int REQUEST_EDIT_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fragment);
		mIntent = getIntent();
		photo = (Photo) mIntent.getSerializableExtra("photo");

		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		// After a configuration change the restored fragment is kept.
		if (savedInstanceState == null)
			trans.add(R.id.fragment_container, new PhotoFragment(photo));
		trans.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIntent = getIntent();
		// Reads the extra again from getIntent(), which returns the launching intent unless
		// setIntent has replaced it.
		photo = (Photo) mIntent.getSerializableExtra("photo");
		Facebook mFacebook = FacebookUtils.getFacebook(this);
		if (!mFacebook.isSessionValid()) {
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.replace(R.id.fragment_container, new PhotoFragment(photo));
			trans.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EDIT_PHOTO: {
				// getParent() must be a TabActivity; the cast below throws ClassCastException if
				// this activity runs outside a tab host.
				Log.i("startActivityResult", "Edit Photo");
				((TabActivity) getParent()).getTabHost().setCurrentTab(0);
				break;
			}
			}
		}
	}
}
