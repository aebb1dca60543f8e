/*
 * Builds the main editing screen, where a cover photo and a profile picture are previewed at sizes
 * taken from an 850-pixel-wide template and scaled to the display width. Two temp files on disk
 * hold the chosen images. Whether each file exists decides whether onResume reloads the preview
 * (once shared State marks editing finished), whether start over asks first, and what is uploaded.
 * Taps on the slots or the toolbar open list dialogs that switch tabs of the parent TabActivity,
 * open settings or show HTML help pages. Sharing checks the Facebook session, asks for
 * confirmation, uploads on a worker thread and reports back on the UI thread. onCreateView must
 * run first because it sets every view and file field the other methods use.
 */
package com.cydenex.d33p.coverart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.State;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.view.CoverArtLayer;
import com.cydenex.d33p.coverart.view.HelpDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The fragment is its own View.OnClickListener, so one onClick switch on view IDs serves both
 * image slots, the share button and all four toolbar icons.
 */
public class CoverArtFragment extends Fragment implements View.OnClickListener {

	private String TAG = "CoverArtFragment";

	private LayoutInflater mLayoutInflater;
	private ProgressDialog mProgressDialog;
	private CoverArtLayer mCoverArtLayer;
	private ImageView imgCover;
	private ImageView imgProfile;
	private ImageView setting;
	private ImageView tutorial;
	private ImageView seamless;
	private ImageView startOver;

	private TextView settingTextView;
	private TextView tutorialTextView;
	private TextView seamlessTextView;
	private TextView startOverTextView;

	/**
	 * Display width divided by the 850px template width. Every preview size and margin is its
	 * template value times this, truncated to int.
	 */
	private float scale;
	private Matrix matrix;
	private Button share;
	private Bitmap coverBitmap;
	private Bitmap profileBitmap;
	private FrameLayout mFrameLayout;

	/**
	 * Temp image files for the cover and the profile picture. Whether each one exists drives
	 * reloading, the start over confirmation and the choice of what to upload.
	 */
	File	cover;
	File	profile;

	private SharedPreferences prefs;
	/**
	 * Found in the parent activity's layout rather than this fragment's view, so hiding it affects
	 * the whole tab host screen.
	 */
	private FrameLayout mHelperWrapper;
	private Facebook mFacebook;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView");

		setmLayoutInflater(inflater);

		// The fragment returns this ScrollView, not the inflated layout, so the preview and
		// toolbar can scroll when they are taller than the screen.
		ScrollView mScrollView = new ScrollView(getActivity());

		// Inflated with no parent; it is attached only later, through mScrollView.addView.
		final View v = inflater.inflate(R.layout.cover_art_fragment, null,
				false);
		mCoverArtLayer = (CoverArtLayer) v
				.findViewById(R.id.cover_art_fragment_layer);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// layout is designed for an 850px wide template
		scale = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 850.0F;
		// Example: on a 480px wide display scale is about 0.5647, giving a 202px high wrapper, a
		// 480 by 177px cover and a 76px square profile slot at margins of 12 and 125px.
		mCoverArtLayer.setScale(scale);

		mFrameLayout = (FrameLayout) v.findViewById(R.id.cover_art_fragment_preview_wrapper);
		// These params assume the wrapper sits in a LinearLayout. Its height is 358 template
		// pixels, 43 more than the 315 of the cover, which leaves room for the profile slot
		// hanging below it.
		mFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (358.0F * scale)));

		imgCover = (ImageView) v.findViewById(R.id.cover_art_photo);
		imgCover.setLayoutParams(new FrameLayout.LayoutParams(
				(int)(850.0F * scale), (int)(315.0F * scale)));
		imgCover.setOnClickListener(this);
		// Starts as an identity matrix; in this class it is only read back through getMatrix.
		setMatrix(new Matrix());

		imgProfile = (ImageView) v.findViewById(R.id.cover_art_profile_pic);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (135.0F * scale),
				(int) (135.0F * scale), Gravity.TOP);

		// The top margin of 223 plus the height of 135 equals the 358 wrapper height. The profile
		// slot therefore sits flush with the wrapper's bottom edge and overlaps the lower 92
		// template pixels of the cover.
		params.setMargins((int)(22.0F * scale),
				(int)(223.0F * scale), 0, 0);

		imgProfile.setLayoutParams(params);

		// mkdirs also creates any missing parent directories.
		if (!Constants.APP_FOLDER.exists()){
			Constants.APP_FOLDER.mkdirs();
		}

		// Only File handles are made here; the files may not exist until an image is picked or
		// fetched.
		cover = new File(Constants.TEMP_COVER_PHOTO_PATH);
		profile = new File(Constants.TEMP_PROFILE_PICTURE_PATH);
		imgProfile.setOnClickListener(this);

		startOver = (ImageView) v.findViewById(R.id.cover_art_fragment_startover);
		startOver.setOnClickListener(this);
		
		startOverTextView = (TextView) v.findViewById(R.id.cover_art_fragment_startover_title);
		// Each of the four toolbar captions gets the same 10sp bold styling in the same blue.
		startOverTextView.setText("Start Over");
		startOverTextView.setTextSize(10);
		startOverTextView.setTextColor(Color.parseColor("#3B5998"));
		startOverTextView.setTypeface(Typeface.DEFAULT_BOLD);

		share = (Button) v.findViewById(R.id.upload_and_share);
		share.setOnClickListener(this);

		setting = (ImageView) v.findViewById(R.id.cover_art_fragment_setting);
		setting.setOnClickListener(this);

		settingTextView = (TextView) v.findViewById(R.id.cover_art_fragment_setting_title);
		settingTextView.setText("Settings");
		settingTextView.setTextSize(10);
		settingTextView.setTextColor(Color.parseColor("#3B5998"));
		settingTextView.setTypeface(Typeface.DEFAULT_BOLD);
		
		// getParent() is the activity that hosts this fragment's activity, so this lookup works
		// only when that activity is embedded, as the TabActivity casts elsewhere also require.
		mHelperWrapper = (FrameLayout) getActivity().getParent().findViewById(R.id.helper_frame_wrapper);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mScrollView.addView(v);
		// Fetched again before each share and each profile fetch, so a session opened after this
		// point is still seen.
		mFacebook =  FacebookUtils.getFacebook(getActivity());

		tutorial = (ImageView) v.findViewById(R.id.cover_art_fragment_tutorial);
		tutorial.setOnClickListener(this);

		tutorialTextView = (TextView) v.findViewById(R.id.cover_art_fragment_tutorial_text);
		tutorialTextView.setText("Tutorial");
		tutorialTextView.setTextSize(10);
		tutorialTextView.setTextColor(Color.parseColor("#3B5998"));
		tutorialTextView.setTypeface(Typeface.DEFAULT_BOLD);
		
		seamless = (ImageView) v.findViewById(R.id.cover_art_fragment_seamless);
		seamless.setOnClickListener(this);

		seamlessTextView = (TextView) v.findViewById(R.id.cover_art_fragment_seamless_title);
		seamlessTextView.setText("Seamless Mode");
		seamlessTextView.setTextSize(10);
		seamlessTextView.setTextColor(Color.parseColor("#3B5998"));
		seamlessTextView.setTypeface(Typeface.DEFAULT_BOLD);
		
		return mScrollView;

	}

	

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		
		// Each time the fragment returns to the foreground, a leftover progress dialog is
		// dismissed and the help overlay is hidden.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		if(mHelperWrapper != null && mHelperWrapper.isShown()){
			mHelperWrapper.setVisibility(View.GONE);
		}
		// Images are reloaded from disk only while shared State marks editing as finished; this
		// class sets that flag after an upload completes without error.
		if(State.isFinishEdit){
			try{
				Log.d(TAG,"");
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPurgeable = true;
				// The first pass decodes bounds only and its size is not used further. The second
				// pass, after inJustDecodeBounds is cleared, decodes the pixels.
				opts.inJustDecodeBounds = true;

				if(cover.exists()){
					BitmapFactory.decodeFile(cover.getAbsolutePath(), opts);

					opts.inJustDecodeBounds = false;
					opts.inPurgeable = true;
					coverBitmap = BitmapFactory.decodeFile(cover.getAbsolutePath(),  opts);
					Matrix  m    = new Matrix();
					// Shrinks the decoded cover to a quarter per side for the preview; for
					// example, a 1600 by 600 file becomes 400 by 150. The full-size file on disk
					// is untouched.
					m.setScale(0.25f, 0.25f);
					coverBitmap = Bitmap.createBitmap(coverBitmap, 0, 0, coverBitmap.getWidth(), coverBitmap.getHeight(), m, true);

					imgCover.setImageBitmap(coverBitmap);
				}

				if(profile.exists()){
					BitmapFactory.decodeFile(profile.getAbsolutePath(), opts);
					// Decodes at a reduced sample size, then forces a 125 by 125 bitmap, so a
					// non-square picture is stretched to fit.
					opts.inSampleSize = 3;
					opts.inJustDecodeBounds = false;
					profileBitmap = BitmapFactory.decodeFile(profile.getAbsolutePath(),  opts);

					profileBitmap=Bitmap.createScaledBitmap(profileBitmap, 125, 125, true);

					// The profile picture is drawn by the custom layer, not set on imgProfile.
					mCoverArtLayer.updateProfilePic(profileBitmap, false);
				}

			}catch (Exception e){
				// Any decode failure, including a null result from decodeFile reaching
				// createBitmap, is only logged and leaves the preview as it was.
				Log.d(TAG,"error---------------------");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Same cleanup as onResume, done before super.onDestroy so that neither the dialog nor the
		// overlay outlives the fragment.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		if(mHelperWrapper != null && mHelperWrapper.isShown()){
			mHelperWrapper.setVisibility(View.GONE);
		}
		super.onDestroy();
		Log.d(TAG, "onDestory");
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Asks for confirmation only when a saved image would be lost; otherwise the preview and
		// State are cleared at once.
		case R.id.cover_art_fragment_startover:
			if(cover.exists()||profile.exists()){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.confirm_startover);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						imgCover.invalidate();
						imgProfile.invalidate();

						// The views drop their bitmaps before those bitmaps are recycled below, so
						// nothing tries to draw a recycled bitmap.
						imgCover.setImageBitmap(null);
						imgProfile.setImageBitmap(null);

						mCoverArtLayer.updateProfilePic(null, false);

						if(cover.exists()){
							cover.delete();
							if(coverBitmap != null){
								coverBitmap.recycle();
								System.gc();
							}
						}

						if(profile.exists()){
							profile.delete();
							if(profileBitmap != null){
								profileBitmap.recycle();
								System.gc();
							}
						}

						// Shared State is reset last, after both files and bitmaps are gone.
						State.resetState();
					}
				});
				builder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}else{
				// Neither file exists here, so the deletes below do nothing and no bitmap is
				// recycled; the views and layer are still cleared.
				imgCover.invalidate();
				imgProfile.invalidate();

				imgCover.setImageBitmap(null);
				imgProfile.setImageBitmap(null);

				mCoverArtLayer.updateProfilePic(null, false);

				if(cover.exists()){
					cover.delete();
				}

				if(profile.exists()){
					profile.delete();
				}

				State.resetState();

			}
			break;

		case R.id.cover_art_fragment_setting:
			startActivity(new Intent().setClass(getActivity(),
					SettingsActivity.class));
			break;

		case R.id.cover_art_fragment_tutorial:
			setHelpList();
			break;

		case R.id.cover_art_fragment_seamless:
			SeamlessModeList();
			break;

		// Share flow: session check, confirmation dialog, then a worker thread that uploads and
		// reports back on the UI thread.
		case R.id.upload_and_share:
			mFacebook =  FacebookUtils.getFacebook(getActivity());
			if(mFacebook.isSessionValid()){
				// Built before confirming because the No and cancel handlers in
				// showConfirmationDialog dismiss mProgressDialog. The runnable replaces it with a
				// new dialog once uploading starts.
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage("Please wait");

				showConfirmationDialog(new Runnable(){
					public void run() {
						// The runnable runs on a worker thread, so showing the dialog is posted to
						// the UI thread.
						getActivity().runOnUiThread(new Runnable(){
							public void run() {
								mProgressDialog = new ProgressDialog(getActivity());
								mProgressDialog.setCancelable(false);
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								mProgressDialog.setMessage("Please wait");
								mProgressDialog.setOnKeyListener(
										new DialogInterface.OnKeyListener(){
											public boolean onKey(DialogInterface dialog,
													int keyCode, KeyEvent event) {
												// Returning true for Back consumes the key, so the
												// spinner stays up until the upload block dismisses
												// it.
												return keyCode == KeyEvent.KEYCODE_BACK;
											}

								});
								mProgressDialog.show();
							}
						});

						Exception failure = null;
						try{
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inPurgeable = true;
							if(cover.exists()){
								Bitmap share_cover = BitmapFactory.decodeFile(cover.getAbsolutePath(), opt);
								// Free builds upload the cover with the watermark drawable added;
								// other builds upload the decoded file unchanged.
								if(Constants.isFree){
									Helper.uploadImageToFB(getActivity(), Helper.addWaterMark(getActivity(), share_cover, R.drawable.deep_watermark_logo, 20), State.COVER_PHOTO);
								}else{
									Helper.uploadImageToFB(getActivity(), share_cover, State.COVER_PHOTO);
								}
								// Each decoded bitmap is recycled right after its upload, so the
								// cover and profile pixels are never decoded at the same time.
								share_cover.recycle();
								System.gc();
							}

							// Runs after the cover upload; if the cover upload throws, the profile
							// is not uploaded.
							if(profile.exists()){
								Bitmap share_profile = BitmapFactory.decodeFile(profile.getAbsolutePath(), opt);
								Helper.uploadImageToFB(getActivity(), share_profile, State.PROFILE_PIC);
								share_profile.recycle();
								System.gc();
							}


						}catch (Exception e){
							// The error is kept for the finally block instead of being rethrown.
							failure = e;

						}finally{
							// Copied into a final local so the UI runnable can read it.
							final Exception error = failure;
							// update the photo will be seen on main activity if user share to Fb
							if (error == null)
								State.isFinishEdit = true;

							// This block runs whether or not the uploads succeeded; a failure is told
							// instead of the success.
							getActivity().runOnUiThread(new Runnable(){
								public void run() {
									// Posted after the show runnable on the same main thread
									// queue, so this dismiss always runs after the dialog was
									// shown.
									mProgressDialog.dismiss();
									// show switch cover help page

									if(prefs.getBoolean("disable_fb_helper", false)){
										// The disable_fb_helper preference, false by default,
										// hides the overlay. Otherwise the cover help page opens
										// after every share attempt, successful or not.
										mHelperWrapper.setVisibility(View.GONE);
									}else{
										initSwitchCoverHelp();
									}

									// getActivity() is null if the fragment was detached during
									// the upload; the toast is skipped in that case.
									if(getActivity() != null)
										Toast.makeText(getActivity(), error == null ? "upload successful"
												: getString(R.string.error, error.getLocalizedMessage()), Toast.LENGTH_LONG).show();
								}
							});

						}
					}
				});

			}else{
				// Without a valid session only a message is shown and nothing is uploaded.
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
				alert_confirm.setMessage("Please login your facebook account");
				alert_confirm.show();
			}
			break;

		case R.id.cover_art_profile_pic:
			// Records in shared State which slot was tapped, before the source list is shown.
			State.SELECT_WHICH_PHOTO = State.PROFILE_PIC;
			selectProfilePhotoList();
			Log.i("onClick", "Profile");
			break;

		case R.id.cover_art_photo:
			State.SELECT_WHICH_PHOTO = State.COVER_PHOTO;
			selectCoverPhotoList();
			Log.i("onClick", "Cover");
			break;

		}

	}

	/**
	 * Shows a Yes/No dialog. Yes starts the runnable on a new thread and logs an upload tracking
	 * event. No or cancel only dismisses mProgressDialog, so the caller must set that field first.
	 */
	private void showConfirmationDialog(final Runnable runnable){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.confirm_share);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				// The runnable runs off the UI thread, so the network uploads do not block it.
				new Thread(runnable).start();
				ActivityTracker.getTracker(getActivity()).trackEvent(Constants.FB_CATAGORY, Constants.EVENT_FB_UPLOAD, "", 0);
				Helper.GALOG("track event:"+Constants.EVENT_FB_UPLOAD);
			}
		});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				mProgressDialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				mProgressDialog.dismiss();
			}

		});
		builder.show();
	}

	/**
	 * Offers three photo sources and switches the parent tab host to tab 1, 2 or 3: News Feed, Me
	 * & Friends, or album and camera.
	 */
	private void SeamlessModeList() {
		String[] text = {"choose photos from News Feed", "choose photos from Me & Friends", "choose photos from album or take photo" };
		int[] icon = {R.drawable.icon_feeds1, R.drawable.icon_friends1, R.drawable.icon_cam1};

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < text.length; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TextView01", text[i]);
			map.put("ImageView01", icon[i]);
			listItem.add(map);
		}

		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.share_list,
				new String[] {"TextView01", "ImageView01"}, new int[] {R.id.share_text, R.id.share_icon});

		AlertDialog.Builder selectList = new AlertDialog.Builder(getActivity());
		selectList.setAdapter(listAdapter, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					// News Feeds
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(1);
					break;
				case 1:
					//	me & friends
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(2);
					break;
				case 2:
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(3);
					break;
				}

				// Both flags are set after the tab switch for whichever item is chosen; in this
				// class seamless mode is set only from this list.
				State.isChoseOptionOfPhoto = true;
				State.isSeamlessMode = true;
				ActivityTracker.getTracker(getActivity()).trackEvent(Constants.EDIT_PHOTO_CATAGORY, Constants.EVENT_EDIT_PHOTO_SEAMLESS_MODE, "", 0);

			}

		});
		selectList.show();
	}

	/**
	 * Same pattern as the seamless list with an extra first entry. Item positions 0 to 3 map to
	 * tabs 4, 1, 2 and 3, so the text and icon arrays must keep that order.
	 */
	private void selectCoverPhotoList() {

		String[] text = {"choose our cover art", "choose photos from News Feed", "choose photos from Me & Friends", "choose photos from album or take photo" };
		int[] icon = {R.drawable.icon_art1, R.drawable.icon_feeds1, R.drawable.icon_friends1, R.drawable.icon_cam1};

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// text and icon are indexed together, so both arrays need the same length.
		for(int i = 0; i < text.length; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TextView01", text[i]);
			map.put("ImageView01", icon[i]);
			listItem.add(map);
		}

		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.share_list,
				new String[] {"TextView01", "ImageView01"}, new int[] {R.id.share_text, R.id.share_icon});

		AlertDialog.Builder selectList = new AlertDialog.Builder(getActivity());
		selectList.setAdapter(listAdapter, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					// cover art gallery
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(4);
					break;
				case 1:
					// News Feeds
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(1);
					break;
				case 2:
					//	me & friends
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(2);
					break;
				case 3:
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(3);
					break;
				}

				State.isChoseOptionOfPhoto = true;

			}

		});
		selectList.show();

	}

	/**
	 * Like the cover list, except that item 0 fetches the current Facebook profile picture into
	 * the temp profile file instead of switching tabs.
	 */
	private void selectProfilePhotoList() {

		String[] text = {"use existing profile pic", "choose photos from News Feed", "choose photos from Me & Friends", "choose photos from album or take photo" };
		int[] icon = {R.drawable.select_fb, R.drawable.icon_feeds1, R.drawable.icon_friends1, R.drawable.icon_cam1};

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < text.length; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TextView01", text[i]);
			map.put("ImageView01", icon[i]);
			listItem.add(map);
		}

		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.share_list,
				new String[] {"TextView01", "ImageView01"}, new int[] {R.id.share_text, R.id.share_icon});

		AlertDialog.Builder selectList = new AlertDialog.Builder(getActivity());
		selectList.setAdapter(listAdapter, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:

					mFacebook =  FacebookUtils.getFacebook(getActivity());
					if(mFacebook.isSessionValid()){

						// A local dialog that shadows the field; it is final so the UI runnable
						// below can dismiss it.
						final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
						mProgressDialog.setCancelable(false);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.setMessage("Please wait");
						mProgressDialog.show();

						// The network fetch and file write run on a worker thread; decoding and
						// updating the layer are posted back to the UI thread.
						new Thread(new Runnable(){
							public void run() {

								try{
									// Fetched before the temp file is opened, so a failed fetch (null)
									// leaves the saved picture as it was.
									Bitmap fbPic = getFBProfilePic();
									if (fbPic != null) {
										// Written as JPEG at quality 100, replacing any previous
										// temp profile picture.
										FileOutputStream out = new FileOutputStream(profile);
										fbPic.compress(Bitmap.CompressFormat.JPEG, 100, out);
										out.close();
									}
								}catch (FileNotFoundException e){
									e.printStackTrace();
								}catch (IOException e){
									e.printStackTrace();
								}catch (NullPointerException e){
									e.printStackTrace();
								}finally{
									// Runs even after a failed fetch. The file decoded is then
									// whatever was there before, or decodeFile gives null when no
									// file exists.
									getActivity().runOnUiThread(new Runnable(){
										public void run() {
											BitmapFactory.Options opt = new BitmapFactory.Options();
											Bitmap pic = BitmapFactory.decodeFile(profile.getAbsolutePath(), opt);
											mCoverArtLayer.updateProfilePic(pic, false);
											mProgressDialog.dismiss();
										}
									});
								}

							}

						}).start();

					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						alert.setMessage("Please login your facebook account");
						alert.show();
					}
					break;
					// choose photo from News Feeds,Me, gallery, camera
				case 1:
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(1);
					State.isChoseOptionOfPhoto = true;
					break;

				case 2:
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(2);
					State.isChoseOptionOfPhoto = true;
					break;

				case 3:
					((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(3);
					State.isChoseOptionOfPhoto = true;
					break;
				}

			}

		});
		selectList.show();

	}

	/**
	 * Makes two network calls: a Graph API request for the user's id, then a stream from the
	 * picture address built from that id, decoded into a bitmap. Must run off the UI thread; any
	 * failure is logged and null is returned.
	 */
	private Bitmap getFBProfilePic() {
		Bitmap pic = null;
		Facebook facebook = FacebookUtils.getFacebook(getActivity());

		try {
			JSONObject json = new JSONObject(facebook.request("me"));
			String id = json.getString("id");
			Log.i("Facebook get uid","uid:"+id);

			String profile_url = "https://graph.facebook.com/"+id+"/picture";
			Log.i("Facebook get Profile Pic","profile url:"+profile_url);
			InputStream is = new URL(profile_url).openStream();
			pic = BitmapFactory.decodeStream(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pic;

	}

	/**
	 * Text-only list of three tutorial topics. Each item opens its HTML help page from the app
	 * assets and records a page view.
	 */
	private void setHelpList() {
		String[] text = {"Activate Facebook Timeline","Switch Your Cover Photo", "Switch Your Profile Picture" };

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < text.length; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TextView01", text[i]);
			listItem.add(map);
		}

		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.share_list,
				new String[] {"TextView01"}, new int[] {R.id.share_text});

		AlertDialog.Builder selectList = new AlertDialog.Builder(getActivity());
		selectList.setAdapter(listAdapter, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					// activate timeline
					initActivateTimelineHelp();
					ActivityTracker.getTracker(getActivity()).trackPageView(Constants.PAGE_TUTOR_ACTIVATE_FB_TIMELINE);
					Helper.GALOG("track page view:"+Constants.PAGE_TUTOR_ACTIVATE_FB_TIMELINE);
					break;

				case 1:
					// switch cover photo
					initSwitchCoverHelp();
					ActivityTracker.getTracker(getActivity()).trackPageView(Constants.PAGE_TUTOR_SWITCH_COVER_PHOTO);
					Helper.GALOG("track page view:"+Constants.PAGE_TUTOR_SWITCH_COVER_PHOTO);
					break;

				case 2:
					// switch profile pic
					initSwitchProfilePicHelp();
					ActivityTracker.getTracker(getActivity()).trackPageView(Constants.PAGE_TUTOR_SWITCH_PROFILE_PIC);
					Helper.GALOG("track page view:"+Constants.PAGE_TUTOR_SWITCH_PROFILE_PIC);
					break;
				}

			}

		});
		selectList.show();
	}

	private void initActivateTimelineHelp(){
		HelpDialog mHelpDialog = new HelpDialog(getActivity());
		mHelpDialog.setUrl("file:///android_asset/activate_timeline/main.html");
		mHelpDialog.show();
	}

	/**
	 * Also opened after each share unless the disable_fb_helper preference is set.
	 */
	private void initSwitchCoverHelp(){
		HelpDialog mHelpDialog = new HelpDialog(getActivity());
		mHelpDialog.setUrl("file:///android_asset/html/main.html");
		mHelpDialog.show();
	}
	private void initSwitchProfilePicHelp(){
		HelpDialog mHelpDialog = new HelpDialog(getActivity());
		mHelpDialog.setUrl("file:///android_asset/switch_profile_pic/main.html");
		mHelpDialog.show();
	}

	/**
	 * Holds the matrix set to identity in onCreateView; nothing in this class changes it
	 * afterwards.
	 */
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * @param mLayoutInflater
	 *            the mLayoutInflater to set
	 */
	public void setmLayoutInflater(LayoutInflater mLayoutInflater) {
		this.mLayoutInflater = mLayoutInflater;
	}

	/**
	 * @return the mLayoutInflater
	 */
	public LayoutInflater getmLayoutInflater() {
		return mLayoutInflater;
	}

}
