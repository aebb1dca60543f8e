/*
 * Runs the home screen, whose four image buttons open the Facebook screen, a gallery picker, the
 * camera or settings. A picked or captured image is copied into a new timestamped JPEG in the
 * hidden .D33P_Timeline folder on external storage. It is then recorded with
 * DatabaseHelper.savePhoto and passed as the "photo" extra to PhotoFragmentActivity. The camera
 * writes to a fixed take.jpg in that folder, which onClick prepares before the capture and
 * onActivityResult copies afterwards.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.helper.DatabaseHelper;
import com.cydenex.d33p.coverart.helper.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class TimelineActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int REQUEST_PICK_PHOTO = 1;
	private static final int REQUEST_TAKE_PHOTO = 2;

	/**
	 * Opened for each save and closed right after it, so it is not held between results.
	 */
	private SQLiteDatabase mSqLiteDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ImageView fb = (ImageView) findViewById(R.id.fb_button);
		fb.setOnClickListener(this);

		ImageView gallery_button = (ImageView) findViewById(R.id.gallery_button);
		gallery_button.setOnClickListener(this);

		ImageView camera_button = (ImageView) findViewById(R.id.camera_button);
		camera_button.setOnClickListener(this);

		ImageView setting = (ImageView) findViewById(R.id.setting_button);
		setting.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Facebook Photos", "onActivityResult");
		// The folder and target name are prepared for every result, including cancelled ones. The
		// name is the current time in milliseconds, for example 1234567890123.jpg.
		File outDir = new File(Environment.getExternalStorageDirectory() + "/.D33P_Timeline/");
		outDir.mkdir();

		File outFile = new File(Environment.getExternalStorageDirectory() + "/.D33P_Timeline/" + new Date().getTime() + ".jpg");

		Intent intent = new Intent();
		// Only RESULT_OK with one of the two request codes goes further; any other result leaves
		// the folder in place and does nothing else.
		if ((resultCode == RESULT_OK) && (requestCode == REQUEST_PICK_PHOTO)) {
			Log.d("Facebook Photos", "Selected photo: " + data.getDataString());
			try {
				// Copies the picked content URI in 1024-byte chunks until read() returns -1.
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = null;
				try {
					out = new FileOutputStream(outFile);
					byte[] buffer = new byte[1024];
					while (true) {
						int count = in.read(buffer);
						if (count == -1) {
							break;
						}
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
					// out can be null if opening the target failed; the finally block still closes
					// the input.
					if (out != null) {
						out.close();
					}
				}

				Photo photo = new Photo();
				photo.filename = outFile.getAbsolutePath();
				// src, album name (the parent folder's name) and create_time come from the
				// original file at the path that Helper.getRealPathFromURI resolves, not from the
				// copy.
				final String path = Helper.getRealPathFromURI(data.getData(), this);
				photo.src = path;
				File file = new File(path);
				File parent = new File(file.getParent());
				photo.albumname = parent.getName();
				photo.ownerName = "Local Device";
				photo.create_time = new Date(file.lastModified());
				mSqLiteDatabase = (new DatabaseHelper(this)).getWritableDatabase();

				DatabaseHelper.savePhoto(mSqLiteDatabase, photo);

				mSqLiteDatabase.close();
				intent.putExtra("photo", photo);
				intent.setClass(this, PhotoFragmentActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				Log.e("Facebook Photos", "Error copying selected photo", e);
			}

		} else if ((resultCode == RESULT_OK) && (requestCode == REQUEST_TAKE_PHOTO)) {
			try {
				// The captured image is read from take.jpg, where EXTRA_OUTPUT told the camera to
				// write it, not from data.
				InputStream in = new FileInputStream(Environment.getExternalStorageDirectory() + "/.D33P_Timeline/take.jpg");
				OutputStream out = null;
				try {
					out = new FileOutputStream(outFile);
					byte[] buffer = new byte[1024];
					while (true) {
						int count = in.read(buffer);
						if (count == -1) {
							break;
						}
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}

				// the camera may return no intent when an output file was given
				Log.d("Facebook Photos", (data != null ? data.getDataString() : null) + "");

				Photo photo = new Photo();
				photo.filename = outFile.getAbsolutePath();
				// Here albumname is the full folder path, while the gallery branch stores only the
				// folder's name.
				photo.albumname = outFile.getParent();
				photo.ownerName = "Local Device";
				// The date comes from the copy just written, so it is the copy time.
				photo.create_time = new Date(outFile.lastModified());
				mSqLiteDatabase = (new DatabaseHelper(this)).getWritableDatabase();

				DatabaseHelper.savePhoto(mSqLiteDatabase, photo);

				mSqLiteDatabase.close();
				intent.putExtra("photo", photo);
				intent.setClass(this, PhotoFragmentActivity.class);
				startActivity(intent);

			} catch (Exception e) {
				Log.e("Facebook Photos", "Error saving captured photo", e);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fb_button:

			startActivity(new Intent().setClass(this, FBFeaturedTabActivity.class));
			break;
		case R.id.gallery_button:

			final Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// The chooser has no title, and its result comes back under REQUEST_PICK_PHOTO.
			startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_PHOTO);
			break;
		case R.id.camera_button:
			File outFile = new File(Environment.getExternalStorageDirectory() + "/.D33P_Timeline/take.jpg");
			try {
				// Creates the folder and an empty take.jpg if they are missing; errors are
				// swallowed and the capture still starts.
				if (!outFile.exists()) {
					outFile.getParentFile().mkdirs();
					outFile.createNewFile();
				}
			} catch (Exception e) {}
			final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Points the camera at take.jpg, which onActivityResult later copies.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			startActivityForResult(i, REQUEST_TAKE_PHOTO);

			break;
		case R.id.setting_button:
			startActivity(new Intent().setClass(this, SettingsActivity.class));
			break;

		default:
			break;
		}

	}

}
