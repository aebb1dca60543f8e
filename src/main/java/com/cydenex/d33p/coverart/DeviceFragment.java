/*
 * Brings a local image into the editor, either from the system image picker or from the camera.
 * onClick starts the picker or a capture activity. For the camera it may instead start
 * CameraWithFrameActivity or show an option dialog, depending on the static State flags and on
 * whether temporary cover or profile files exist. onActivityResult copies the returned image to a
 * new millisecond-named .jpg in a hidden folder on external storage and wraps it in a Photo. It
 * then pushes a PhotoFragment over this fragment on the back stack. onCreate opens a readable
 * database, which onDestroy closes.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.data.State;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.DatabaseHelper;
import com.cydenex.d33p.coverart.helper.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DeviceFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the two flows apart
	 * by these values, so they must differ.
	 */
	private static final int REQUEST_PICK_PHOTO = 1;
	private static final int REQUEST_TAKE_PHOTO = 2;

	private LayoutInflater mLayoutInflater;

	private List<Photo> mPhotosList;

	/**
	 * Opened in onCreate and closed in onDestroy, so it is only valid between those two callbacks.
	 */
	private SQLiteDatabase mSqLiteDatabase;
	private Cursor mCursor;

	GoogleAnalyticsTracker tracker;

	public DeviceFragment(GoogleAnalyticsTracker t) {
		tracker = t;
	}

	/**
	 * The framework needs the public no-argument constructor to recreate the fragment after a
	 * configuration change; that path leaves tracker null.
	 */
	public DeviceFragment() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("DeviceFragment", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		// The folder and target file are prepared for every result, cancelled ones included. mkdir
		// creates only the last directory level. The file name is the current time in
		// milliseconds, so two results within the same millisecond would share a name.
		File outDir = new File(Environment.getExternalStorageDirectory()
				+ "/.D33P_Timeline/");
		outDir.mkdir();
		File outFile = new File(Environment.getExternalStorageDirectory()
				+ "/.D33P_Timeline/" + new Date().getTime() + ".jpg");
		// The pick branch reads the content Uri from the returned intent.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_PHOTO) {
			Log.d("Facebook Photos", "Selected photo: "
					+ data.getDataString());
			try {
				InputStream is = getActivity().getContentResolver()
						.openInputStream(data.getData());
				OutputStream os = null;
				// Copies in 1024-byte chunks until read returns -1. The finally block closes both
				// streams even when a write throws; os stays null if opening the output failed.
				try {
					os = new FileOutputStream(outFile);
					byte[] buffer = new byte[1024];
					int count = 0;
					while (true) {
						count = is.read(buffer);
						if (count == -1) {
							break;
						}
						os.write(buffer, 0, count);
					}
				} finally {
					is.close();
					if (os != null) {
						os.close();
					}
				}

				// filename points at the copy, while src is the original's file-system path
				// resolved from the Uri. albumname is the original's parent directory name, so
				// /sdcard/DCIM/Camera/a.jpg gives "Camera".
				Photo item = new Photo();
				item.filename = outFile.getAbsolutePath();
				String selectedImgPath = Helper.getRealPathFromURI(
						data.getData(), getActivity());
				item.src = selectedImgPath;
				File img = new File(selectedImgPath);
				File parent = new File(img.getParent());
				item.albumname = parent.getName();
				item.ownerName = "Local Device";
				item.create_time = new Date(img.lastModified());

				// The photo view is added over this fragment and this one is hidden. Adding it to
				// the back stack lets Back pop it and show this fragment again.
				// commitAllowingStateLoss avoids the exception a plain commit throws when state
				// has already been saved, as can happen when a result arrives.
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.add(R.id.fragment_container, new PhotoFragment(item));
				ft.hide(this);
				ft.addToBackStack(null);
				ft.hide(this);
				ft.commitAllowingStateLoss();

			} catch (Exception ex) {
				Log.e("Facebook Photos", "Error copying selected photo", ex);
			}

		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_TAKE_PHOTO) {

			// The camera branch reads the fixed take.jpg and copies it to the timestamped file, so
			// a later capture overwriting take.jpg does not change this photo.
			String fileplace = Environment.getExternalStorageDirectory()
					+ "/.D33P_Timeline/take.jpg";
			try {

				InputStream is = new FileInputStream(fileplace);

				OutputStream os = null;
				try {
					os = new FileOutputStream(outFile);
					byte[] buffer = new byte[1024];
					int count = 0;
					while (true) {
						count = is.read(buffer);
						if (count == -1) {
							break;
						}
						os.write(buffer, 0, count);
					}
				} finally {
					is.close();
					if (os != null) {
						os.close();
					}
				}

				Photo item = new Photo();

				item.filename = outFile.getAbsolutePath();

				Log.w("Camera", "take photo:" + outFile.getAbsolutePath());

				// Unlike the pick branch, albumname here is the full parent path of the copy,
				// create_time is the copy's modification time, and src is not set.
				item.albumname = outFile.getParent();
				item.ownerName = "Local Device";
				item.create_time = new Date(outFile.lastModified());

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.add(R.id.fragment_container, new PhotoFragment(item));
				ft.hide(this);
				ft.addToBackStack(null);
				ft.hide(this);
				ft.commitAllowingStateLoss();

			} catch (Exception ex) {
				Log.e("Facebook Photos", "Error saving captured photo", ex);
			}

		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSqLiteDatabase = new DatabaseHelper(getActivity())
				.getReadableDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setmLayoutInflater(inflater);
		// The view is inflated with a null root; the fragment manager attaches it to the container
		// itself.
		View v = inflater.inflate(R.layout.device, null, false);


		// Both buttons are handled by onClick below, which switches on the view id.
		v.findViewById(R.id.beautify_in_albums).setOnClickListener(this);
		v.findViewById(R.id.beautified_by_date).setOnClickListener(this);

		return v;
	}


	public void setmLayoutInflater(LayoutInflater mLayoutInflater) {
		this.mLayoutInflater = mLayoutInflater;
	}

	public LayoutInflater getmLayoutInflater() {
		return mLayoutInflater;
	}

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Releases the cursor and database when they were opened; each is null-checked because either
	 * may never have been assigned.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}

		if (mSqLiteDatabase != null) {
			mSqLiteDatabase.close();
		}
	}

	/**
	 * Opens the photo viewer over this fragment at the position reported by getPositionForView,
	 * reading from mPhotosList.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(
				R.id.fragment_container,
				new PhotoFragment(mPhotosList, parent.getPositionForView(view),
						false));
		ft.hide(this);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Both branches reset State.isFinishEdit before leaving the screen. The album button opens a
	 * chooser over ACTION_PICK for any image type, and its result comes back as
	 * REQUEST_PICK_PHOTO.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beautify_in_albums:

			ActivityTracker.getTracker(getActivity()).trackPageView(
					Constants.PAGE_MY_PHOTO_LOCAL_ALBUMS);
			Helper.GALOG("track page view:"
					+ Constants.PAGE_MY_PHOTO_LOCAL_ALBUMS);
			State.isFinishEdit = false;
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, null),
					REQUEST_PICK_PHOTO);

			break;
		case R.id.beautified_by_date:

			PackageManager packageManager = getActivity().getPackageManager();
			boolean isSupportCamera = packageManager
					.hasSystemFeature(PackageManager.FEATURE_CAMERA);
			if (isSupportCamera) {

				ActivityTracker.getTracker(getActivity()).trackPageView(
						Constants.PAGE_MY_PHOTO_TAKE_PHOTO);
				Helper.GALOG("track page view:"
						+ Constants.PAGE_MY_PHOTO_TAKE_PHOTO);
				State.isFinishEdit = false;

				// take.jpg must exist before its Uri is handed to the camera as EXTRA_OUTPUT. A
				// failure to create it is only logged, and the launch still goes ahead.
				File outFile = new File(Constants.APP_FOLDER.getAbsolutePath()
						+ "/" + "take.jpg");

				try {
					if (!outFile.exists()) {

						outFile.getParentFile().mkdirs();
						outFile.createNewFile();
					}
				} catch (Exception ex) {
					Log.e("Facebook Photos", "Error creating output file", ex);
				}

				File tempCover = new File(Constants.TEMP_COVER_PHOTO_PATH);
				File tempProfile = new File(Constants.TEMP_PROFILE_PICTURE_PATH);
				// If neither temp file exists, the plain camera is used with a result. If either
				// exists and an option was already chosen, seamless mode captures with a result
				// and otherwise CameraWithFrameActivity starts without one. If no option was
				// chosen yet, the dialog is shown.
				if (tempCover.exists() || tempProfile.exists()) {
					if (State.isChoseOptionOfPhoto) {

						if (State.isSeamlessMode) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(outFile));
							startActivityForResult(intent, REQUEST_TAKE_PHOTO);

						} else {

							Intent intent = new Intent();
							intent.setClass(getActivity(),
									CameraWithFrameActivity.class);
							startActivity(intent);
						}
					} else {
						chooseOptionList();
					}
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(outFile));
					startActivityForResult(intent, REQUEST_TAKE_PHOTO);

				}
			} else {
				// Without a camera feature only an alert is shown and nothing is launched.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setMessage("Your device do not support camera");
				alert.show();
			}

			break;
		}

	}

	/**
	 * Builds a three-row dialog whose rows map the key "TextView01" onto R.id.share_text, and
	 * makes sure take.jpg exists for the seamless capture.
	 */
	private void chooseOptionList() {
		final String[] text = { "Choose as cover photo",
				"Choose as profile pic", "Seamless mode" };
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < text.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TextView01", text[i]);

			listItem.add(map);
		}

		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), listItem,
				R.layout.share_list, new String[] { "TextView01" },
				new int[] { R.id.share_text });

		AlertDialog.Builder selectList = new AlertDialog.Builder(getActivity());

		// One Intent is shared by the listener; rows 0 and 1 only set its target class before
		// starting it.
		final Intent intent = new Intent();
		final File outFile = new File(Constants.APP_FOLDER.getAbsolutePath() + "/"
				+ "take.jpg");

		try {
			if (!outFile.exists()) {

				outFile.getParentFile().mkdirs();
				outFile.createNewFile();
			}
		} catch (Exception ex) {
			Log.e("Facebook Photos", "Error creating output file", ex);
		}
		selectList.setAdapter(listAdapter,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface nsdialog, int which) {
						// which is the row index, matching the order of text. Rows 0 and 1 set
						// only SELECT_WHICH_PHOTO, so the dialog appears again on the next tap.
						// Row 2 also sets isChoseOptionOfPhoto and isSeamlessMode, so later taps
						// in onClick go straight to the capture.
						switch (which) {
						case 0:
							State.SELECT_WHICH_PHOTO = State.COVER_PHOTO;

							intent.setClass(getActivity(),
									CameraWithFrameActivity.class);
							startActivity(intent);
							break;
						case 1:
							State.SELECT_WHICH_PHOTO = State.PROFILE_PIC;

							intent.setClass(getActivity(),
									CameraWithFrameActivity.class);
							startActivity(intent);
							break;
						case 2:
							State.isSeamlessMode = true;
							State.isChoseOptionOfPhoto = true;
							Intent intentCamera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(outFile));
							startActivityForResult(intentCamera,
									REQUEST_TAKE_PHOTO);

							break;
						}
					}
				});
		selectList.show();

	}
}
