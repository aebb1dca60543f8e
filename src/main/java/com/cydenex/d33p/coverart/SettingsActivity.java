/*
 * Runs the settings screen, which shows the app version, a checkbox stored as the
 * disable_fb_helper preference, a button that logs the Facebook session in or out, a dialog for
 * the full version and a menu of help pages. onCreate sets up analytics, the version label and the
 * checkbox. onResume and each login or logout click relabel the Facebook button from the current
 * session. On a completed login the token and expiry go into the default shared preferences under
 * FacebookUtils keys, and logout removes them. onActivityResult forwards the login result to the
 * same Facebook object kept in mFacebook.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.helper.RefreshState;
import com.cydenex.d33p.coverart.view.HelpDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Mirrors the disable_fb_helper preference; its listener writes every change straight back.
	 */
	private CheckBox mCheckBox;
	/**
	 * Set on each login or logout click, so that onComplete reads the token from the instance that
	 * ran authorize().
	 */
	private Facebook mFacebook;
	// Google Analytics
	GoogleAnalyticsTracker tracker;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login result to the Facebook object that called authorize(), so its
		// DialogListener callbacks run. mFacebook is assigned only when the login button is
		// clicked, so a screen recreated since then has none and the result is dropped.
		if (mFacebook != null)
			mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// initialize Google Analytics
		tracker = ActivityTracker.getTracker(this);
		tracker.trackPageView(Constants.PAGE_SETTING);
		Helper.GALOG("track page view:Settings");
		// set version text
		TextView versionText = (TextView) findViewById(R.id.ver_num);
		// Stays null if the package lookup fails, so the label then reads "Version null".
		String versionNum = null;
		try {
			versionNum = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText("Version " + versionNum);
		versionText.setTextColor(Color.BLACK);

		// Declared final so the checkbox listener below can capture it.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mCheckBox = (CheckBox) findViewById(R.id.disable_helper_checkbox);
		// The flag defaults to false when never stored. The box is set before the listener is
		// attached, so this initial setChecked does not trigger a write.
		if (prefs.getBoolean("disable_fb_helper", false)) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit() writes synchronously, so the stored flag always equals isChecked once
				// this returns.
				if (isChecked) {
					prefs.edit().putBoolean("disable_fb_helper", true).commit();
				} else {
					prefs.edit().putBoolean("disable_fb_helper", false).commit();
				}
			}
		});

	}

	/**
	 * Relabels the button each time the screen returns to the front, for example after the login
	 * screen closes.
	 */
	protected void onResume() {
		super.onResume();
		refreshFBButton();
	}

	/**
	 * Dispatches clicks by view id; any id not listed falls to default and is ignored.
	 */
	public void onViewClicked(View v) {
		switch (v.getId()) {
		case R.id.facebook_login:
			mFacebook = FacebookUtils.getFacebook(this);
			// A valid session takes the logout path; any other state starts a login.
			if (mFacebook.isSessionValid()) {
				Log.i("Setting", "Clearing stored facebook token");
				// The stored token and expiry are removed before logout is attempted, so they are
				// gone even if logout throws.
				PreferenceManager.getDefaultSharedPreferences(this).edit().remove(FacebookUtils.PREFS_KEY_ACCESS_TOKEN).remove(FacebookUtils.PREFS_KEY_EXPIRATION).commit();

				// Logout errors are only logged, and the finally block shows the toast whether or
				// not logout succeeded.
				try {
					FacebookUtils.getFacebook(this).logout(this);
				} catch (Exception e) {
					Log.e("Facebook Photos", "Error logging out from facebook", e);
				} finally {

					Toast.makeText(this, "You have logout facebook!", Toast.LENGTH_LONG).show();

				}

				// Facebook disconnect
				tracker.trackEvent(Constants.FB_CATAGORY, Constants.EVENT_FB_DISCONNECT, "", 0);
				Helper.GALOG("track event:fb disconnect");
			} else {
				// authorize() returns at once; the outcome arrives later through these callbacks,
				// and only onComplete saves anything or updates the screen.
				mFacebook.authorize(this, FacebookUtils.PERMISSIONS, new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError e) {
						Log.e("Facebook Photos", "Facebook Error", e);
					}

					@Override
					public void onError(DialogError e) {
						Log.e("Facebook Photos", "Error", e);
					}

					@Override
					public void onComplete(Bundle values) {
						Log.d("Facebook Photos", "onComplete()");

						// Stores the expiry and token under the same two keys that the logout
						// branch removes.
						PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putLong(FacebookUtils.PREFS_KEY_EXPIRATION, mFacebook.getAccessExpires()).putString(FacebookUtils.PREFS_KEY_ACCESS_TOKEN, mFacebook.getAccessToken())
								.commit();

						Toast.makeText(SettingsActivity.this, "Login Successful!", Toast.LENGTH_LONG).show();
						// Runs again here because the call after this branch happens before login
						// has finished.
						refreshFBButton();
					}

					@Override
					public void onCancel() {
						Log.d("Facebook Photos", "onCancel()");
					}
				});
				// Facebook connect
				tracker.trackEvent(Constants.FB_CATAGORY, Constants.EVENT_FB_CONNECT, "", 0);
				Helper.GALOG("track event:fb connect");
			}

			RefreshState.changeState(true);
			// After a logout this shows the login label at once; after authorize the session may
			// not be valid yet, so the label can stay unchanged until onComplete refreshes it.
			refreshFBButton();
			break;

		case R.id.get_full_version_button:
			// Builds the dialog body in code as a vertical layout, with the long description above
			// a full-width bold button.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			LinearLayout mLinearLayout = new LinearLayout(this);
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);
			mLinearLayout.setPadding(10, 10, 10, 10);
			TextView mTextView = new TextView(this, null, R.style.Title);

			mTextView.setText(R.string.get_full_version_text_long);
			mTextView.setPadding(0, 10, 0, 10);
			Button mButton = new Button(this, null, R.style.Button);
			mButton.setBackgroundResource(R.drawable.button_background);
			mButton.setText(R.string.get_full_version_button);
			mButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mButton.setGravity(Gravity.CENTER);
			mButton.setTextSize(20);
			mButton.setTypeface(Typeface.DEFAULT_BOLD);
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Get full version of D33P
					tracker.trackEvent(Constants.AD_CATAGORY, Constants.EVENT_AD_DOWNLOAD_D33P, "", 0);
					Helper.GALOG("track event: download d33p");
					// Opened with ACTION_VIEW, so whichever installed app handles this URL shows
					// it.
					String url = "https://market.android.com/details?id=com.cydenex.d33p#?t=W251bGwsMSwxLDIxMiwiY29tLmpveWFldGhlci5kMzNwIl0.";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			mLinearLayout.addView(mTextView);
			mLinearLayout.addView(mButton);
			alert.setView(mLinearLayout);
			alert.show();
			break;

		case R.id.setting_help:
			setHelpList();
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the button text to logout when the session is valid and to login otherwise.
	 */
	private void refreshFBButton() {
		Facebook facebook = FacebookUtils.getFacebook(this);
		if (facebook.isSessionValid()) {
			((TextView) findViewById(R.id.facebook_login)).setText(R.string.fb_logout);
		} else {
			((TextView) findViewById(R.id.facebook_login)).setText(R.string.fb_login);
		}
	}

	@Override
	public void onClick(View view) {
	}

	// 按下键盘时触发
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes this activity and consumes the event; every other key gets the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a dialog listing three help titles; the position tapped selects which help page and
	 * analytics page view follow.
	 */
	private void setHelpList() {
		String text[] = new String[] { "Activate Facebook Timeline", "Switch Your Cover Photo", "Switch Your Profile Picture" };
		// 文字列表
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < text.length; i++) { // 所有项目个数
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The key "TextView01" must match the from-array passed to SimpleAdapter, which binds
			// it to R.id.share_text in each row.
			map.put("TextView01", text[i]); // 帮助项目标题
			listItem.add(map); // 将一个项目加入ListItem表内
		}
		SimpleAdapter listAdapter = new SimpleAdapter(this, listItem, R.layout.share_list,// List数据，显示样式与项目样式
				new String[] { "TextView01" }, new int[] { R.id.share_text });// 需要显示数据列在项目中的编号

		AlertDialog.Builder selectList = new AlertDialog.Builder(this);// 设置列表的属性
		selectList.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row index, in the same order as the text array, so reordering the
				// titles means reordering these cases.
				switch (which)
				// 根据用户所点击的标题，显示出相应的详细help
				{
				case 0:
					initActivateTimelineHelp();
					// track page view
					ActivityTracker.getTracker(SettingsActivity.this).trackPageView(Constants.PAGE_SETTING_HELP_ACTIVATE_FB_TIMELINE);
					Helper.GALOG("track page view:ActivateTimelineHelp");
					break;
				case 1:
					initSwitchCoverHelp();
					// track page view
					ActivityTracker.getTracker(SettingsActivity.this).trackPageView(Constants.PAGE_SETTING_HELP_SWITCH_COVER_PHOTO);
					Helper.GALOG("track page view:SwitchCoverHelp");
					break;
				case 2:
					initSwitchProfilePicHelp();
					// track page view
					ActivityTracker.getTracker(SettingsActivity.this).trackPageView(Constants.PAGE_SETTING_HELP_SWITCH_PROFILE_PIC);
					Helper.GALOG("track page view:SwitchProfilePicHelp");
					break;

				default:
					break;
				}
			}
		});
		selectList.show();
	}

	/**
	 * Each help method creates a new HelpDialog pointed at a different HTML page bundled in the
	 * app's assets.
	 */
	private void initActivateTimelineHelp() {
		HelpDialog mHelpDialog = new HelpDialog(this);
		mHelpDialog.setUrl("file:///android_asset/activate_timeline/main.html");
		mHelpDialog.show();
	}

	private void initSwitchCoverHelp() {
		HelpDialog mHelpDialog = new HelpDialog(this);
		mHelpDialog.setUrl("file:///android_asset/html/main.html");
		mHelpDialog.show();
	}
	
	private void initSwitchProfilePicHelp(){
		
		HelpDialog mHelpDialog = new HelpDialog(this);
		mHelpDialog.setUrl("file:///android_asset/switch_profile_pic/main.html");
		mHelpDialog.show();
		
	}
}
