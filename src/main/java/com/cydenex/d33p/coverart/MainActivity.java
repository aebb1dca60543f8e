/*
 * The main screen is a TabActivity that hosts five tabs, each backed by its own activity. In the
 * free build it shows an ad, reloads it on every tab switch and every 10 seconds, and hides the ad
 * view otherwise. On start it checks the Facebook session and starts a login if the session is not
 * valid; a successful login saves the token and restarts this activity. The back key either pops
 * the current tab's fragment stack or asks before quitting. Two temporary edit images under
 * external storage are deleted on quit and on destroy, and the shared State.isFinishEdit flag
 * sends the user back to the first tab.
 */
package com.cydenex.d33p.coverart;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.State;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.ImageCache;
import com.cydenex.d33p.coverart.helper.RefreshState;

import java.io.File;

public class MainActivity extends TabActivity implements DialogListener {
	/**
	 * Temporary edited cover image at <external storage>/.D33P_Timeline/edit_cover.jpg; profile
	 * below is the same for edit_profile.jpg.
	 */
	private File cover;
	private File profile;
	/**
	 * Created only in the free build and left null otherwise, which is why onDestroy checks it
	 * before use.
	 */
	private Handler handler;
	private AdView ad;
	private Facebook mFacebook;
	/**
	 * Overlay frame that starts hidden; while it is shown, back does not open the quit dialog, and
	 * its cross button hides it.
	 */
	private FrameLayout helper;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Facebook Photos", "onActivityResult");
		Constants.APP_FOLDER.mkdirs();
		// Passes the result to the Facebook SDK so the authorize call started in onCreate can
		// finish and invoke its listener. mFacebook is set in onCreate, which always runs before
		// this method.
		mFacebook.authorizeCallback(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_tab);
		RefreshState.changeState(false);

		ad = (AdView) findViewById(R.id.main_ad);
		if (Constants.isFree) {
			ad.loadAd(new AdRequest());
			// Each tab switch requests a fresh ad and empties the whole ImageCache.
			getTabHost().setOnTabChangedListener(new OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					ad.loadAd(new AdRequest());
					ImageCache.removeAllCache();
				}
			});

			handler = new Handler();
			// The runnable reposts itself with a 10000 ms delay, so after the first post ads
			// reload about every 10 seconds until onDestroy removes the handler's callbacks.
			final Runnable mRunnable = new Runnable() {
				public void run() {
					Log.i("AdMob", "Refresh ad request");
					runOnUiThread(new Runnable() {
						public void run() {
							ad.loadAd(new AdRequest());
						}
					});
					handler.postDelayed(this, 10000);
				}
			};
			handler.removeCallbacks(mRunnable);
			handler.postDelayed(mRunnable, 10000);
		} else {
			ad.setVisibility(View.GONE);
		}
		cover = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.D33P_Timeline" + "/" + "edit_cover.jpg");
		profile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/.D33P_Timeline" + "/" + "edit_profile.jpg");
		getTabHost().setBackgroundResource(R.drawable.main_bg3);

		mFacebook = FacebookUtils.getFacebook(this);
		// Login starts only when there is no valid session. The dialog result arrives through
		// onActivityResult and then this anonymous listener, not through the activity's own empty
		// DialogListener methods.
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(this, FacebookUtils.PERMISSIONS,
					new DialogListener() {
						@Override
						public void onComplete(Bundle values) {

							Log.d("Facebook Photos", "onComplete()");

							// stash the access tokens
							SharedPreferences cur_prefs = PreferenceManager
									.getDefaultSharedPreferences(MainActivity.this);
							SharedPreferences.Editor edit = cur_prefs.edit();
							// Stashes the token and its expiry in the default preferences under
							// the keys that FacebookUtils.getFacebook reads.
							edit.putLong(FacebookUtils.PREFS_KEY_EXPIRATION,
									mFacebook.getAccessExpires());
							edit.putString(FacebookUtils.PREFS_KEY_ACCESS_TOKEN,
									mFacebook.getAccessToken());
							edit.commit();

							// Restarts the activity so the tabs are built again with the valid
							// session now in place.
							finish();
							startActivity(new Intent(MainActivity.this,
									MainActivity.class));
						}

						@Override
						public void onError(DialogError e) {
							Log.e("Facebook Photos", "Error", e);
							Toast.makeText(
									MainActivity.this,
									getString(R.string.error,
											e.getLocalizedMessage()),
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFacebookError(FacebookError e) {
							Log.e("Facebook Photos", "Facebook Error", e);
							Toast.makeText(
									MainActivity.this,
									getString(R.string.error,
											e.getLocalizedMessage()),
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCancel() {
							Log.d("Facebook Photos", "onCancel()");
							// Cancelling the login moves the user to the first tab.
							getTabHost().setCurrentTab(0);
						}

					});
		}

		// The session check runs before the tabs are built, so the tab activities are created
		// while the login may still be in progress.
		setupTabs();

		helper = (FrameLayout) findViewById(R.id.helper_frame_wrapper);
		helper.setBackgroundColor(Color.TRANSPARENT);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ImageView cross = (ImageView) findViewById(R.id.helper_cross);

		helper.setVisibility(View.GONE);

		cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helper.setVisibility(View.GONE);
				// Clearing the shared flag stops onResume from forcing the first tab again.
				State.isFinishEdit = false;

			}
		});

	}

	/**
	 * Adds five tabs in a fixed order: 0 canvas, 1 me, 2 friends, 3 device and 4 settings. Calls
	 * such as setCurrentTab(0) therefore always mean the canvas tab, and reordering these blocks
	 * changes what they select.
	 */
	private void setupTabs() {

		Intent intent = new Intent(MainActivity.this, CoverArtFragmentActivity.class);
		TabSpec spec = getTabHost().newTabSpec("canvas");
		spec.setIndicator(getString(R.string.tab_to_choose),
				getResources().getDrawable(R.drawable.icon_choose1));
		spec.setContent(intent);
		getTabHost().addTab(spec);

		intent = new Intent(MainActivity.this, MeFragment.class);
		spec = getTabHost().newTabSpec("me");
		spec.setIndicator(getString(R.string.me),
				getResources().getDrawable(R.drawable.icon_feeds1));
		spec.setContent(intent);
		getTabHost().addTab(spec);

		intent = new Intent(MainActivity.this, FriendsFragment.class);
		spec = getTabHost().newTabSpec("friends");
		spec.setIndicator(getString(R.string.friends), getResources()
				.getDrawable(R.drawable.icon_friends1));
		spec.setContent(intent);
		getTabHost().addTab(spec);

		intent = new Intent(MainActivity.this, DeviceActivity.class);
		spec = getTabHost().newTabSpec("device");
		spec.setIndicator(getString(R.string.my_photos),
				getResources().getDrawable(R.drawable.icon_cam1));
		spec.setContent(intent);
		getTabHost().addTab(spec);

		intent = new Intent(MainActivity.this, OurCoverFragmentActivity.class);
		spec = getTabHost().newTabSpec("settings");
		spec.setIndicator(getString(R.string.cover_art), getResources()
				.getDrawable(R.drawable.icon_art1));
		spec.setContent(intent);
		getTabHost().addTab(spec);

		// Set design background + change tab view
		for (int i = 0; i < getTabWidget().getChildCount(); i++) {
			// The casts below assume the default tab indicator layout: a child in LinearLayout
			// params with a title TextView inside a RelativeLayout. A different indicator layout
			// would throw ClassCastException.
			getTabWidget().getChildAt(i).setBackgroundResource(
					R.drawable.tab_button);
			((TextView) getTabWidget().getChildAt(i).findViewById(
					android.R.id.title)).setTextSize(10);

			LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) getTabWidget()
					.getChildAt(i).getLayoutParams();

			tabParams.gravity = Gravity.CENTER;
			tabParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Converts 100 dp to pixels; for example, at a display density of 2.0 this gives 200
			// px.
			tabParams.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
							.getDisplayMetrics());
			getTabWidget().getChildAt(i).setLayoutParams(tabParams);

			TextView tv = (TextView) getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);

			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(Color.WHITE);
			tv.setSingleLine(false);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(5, 15, 5, 5);

			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) tv
					.getLayoutParams();
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			tv.setLayoutParams(titleParams);
		}

		// open the first tab unless the EDIT_PHOTO extra is false
		if (getIntent().getBooleanExtra("EDIT_PHOTO", true))
			getTabHost().setCurrentTab(0);

		helper = (FrameLayout) findViewById(R.id.helper_frame_wrapper);
		helper.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onResume() {
		// State.isFinishEdit is shared static state; while it stays true, every resume returns to
		// the first tab.
		if (State.isFinishEdit) {
			getTabHost().setCurrentTab(0);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Stops the free build's self-rescheduling ad refresh.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (cover.exists())
			cover.delete();
		if (profile.exists())
			profile.delete();
	}

	// catch the back menu key
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed here. If the current tab's activity has fragments on its back
		// stack, the key is forwarded so the tab pops one. Otherwise the quit dialog is shown,
		// unless the helper overlay is visible, in which case nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getLocalActivityManager().getCurrentActivity() instanceof FragmentActivity) {
				FragmentActivity f = (FragmentActivity) getLocalActivityManager()
						.getCurrentActivity();
				if (f.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					if (!helper.isShown())
						showQuitDialog();
					return true;
				} else {
					// The forwarded call goes to the tab's own onKeyDown, which calls
					// onBackPressed because its stack is non-empty.
					f.onKeyDown(keyCode, event);
					return true;
				}
			} else {
				if (!helper.isShown())
					showQuitDialog();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Yes deletes both temporary edit images and finishes the tab host; No only dismisses the
	 * dialog.
	 */
	private void showQuitDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(MainActivity.this);
		d.setMessage(R.string.quit_confirm);
		d.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int i) {
				if (cover.exists())
					cover.delete();
				if (profile.exists())
					profile.delete();
				finish();
			}
		});
		d.setNegativeButton(R.string.no, null);
		d.show();
	}

	/**
	 * These listener callbacks stay empty because the login in onCreate passes its own anonymous
	 * listener.
	 */
	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(Bundle values) {

	}

	@Override
	public void onError(com.facebook.android.DialogError e) {

	}

	@Override
	public void onFacebookError(FacebookError e) {

	}

}
