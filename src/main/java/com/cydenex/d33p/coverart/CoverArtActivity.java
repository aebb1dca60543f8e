/*
 * Lets the user drag a photo under the cover/profile frame and crops what lies under it into the
 * temp JPEGs. onCreate loads the bitmap of the Photo extra on a worker thread. showBitmap then
 * either saves a non-editable cover at once or fits the photo to the edited area and shows it
 * through mMatrix. Drags add translations to mMatrix, and Finish hands that same matrix to
 * saveArea, so the saved crop matches the screen. getArea and saveArea are static and take scale
 * as an argument, so CameraWithFrameActivity can reuse them with its own matrix.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.data.State;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.helper.ImageCache;
import com.cydenex.d33p.coverart.view.CoverArtLayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Edit screen: the photo of the extra "Photo" under the cover/profile frame. The user drags it
 * into place and Finish saves what lies under the frame as the temp cover and/or profile JPEG.
 */
public class CoverArtActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private ImageView mImage;
	private CoverArtLayer mCoverArtLayer;
	private Button mFinish;
	private Photo mPhoto;
	/**
	 * Null until showBitmap accepts a loaded bitmap; onClick treats it as the ready flag.
	 */
	private Bitmap mBitmap;
	// places the photo on screen; dragging translates it
	private Matrix mMatrix = new Matrix();
	private float scale;
	/**
	 * Previous touch position; each move translates the photo by the change since the last event.
	 */
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_art);

		mImage = (ImageView) findViewById(R.id.target_image);
		mImage.setOnTouchListener(this);
		mFinish = (Button) findViewById(R.id.edit_finish);
		mFinish.setOnClickListener(this);

		mCoverArtLayer = (CoverArtLayer) findViewById(R.id.coverArtLayer1);
		// the frame is designed for an 850px wide template, as in CoverArtFragment
		scale = getWindowManager().getDefaultDisplay().getWidth() / 850.0F;
		mCoverArtLayer.setScale(scale);
		mCoverArtLayer.setUnselectedAreaAlpha();

		mPhoto = (Photo) getIntent().getSerializableExtra("Photo");

		// decoding reads a file or the network, so it runs off the UI thread
		new Thread(new Runnable() {
			public void run() {
				// loadBitmap never throws: any failure comes back as null, which showBitmap turns
				// into a toast and finish.
				final Bitmap bitmap = loadBitmap();
				runOnUiThread(new Runnable() {
					public void run() {
						showBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	// the picture: bundled cover, else local file, else Facebook URL, else Facebook photo id
	private Bitmap loadBitmap() {
		try {
			// The first source that is set wins; resImg 0 means no bundled resource.
			if (mPhoto.resImg != 0) {
				InputStream is = getResources().openRawResource(mPhoto.resImg);
				Bitmap bitmap = ImageCache.getBitmapFromRes(mPhoto.resImg, is);
				is.close();
				return bitmap;
			} else if (!TextUtils.isEmpty(mPhoto.filename)) {
				return Helper.getScaledBitmapByMemorySize(mPhoto.filename, Constants.MAX_DECODED_FILE_SIZE);
			} else if (!TextUtils.isEmpty(mPhoto.srcBig)) {
				return ImageCache.getBitmapByURL(this, mPhoto.srcBig);
			}
			return ImageCache.getBigBitmapByPID(this, mPhoto.id);
		} catch (Exception e) {
			Log.e("CoverArtActivity", "Error loading photo", e);
			return null;
		}
	}

	private void showBitmap(Bitmap bitmap) {
		// left with Back while loading
		if (isFinishing()) {
			return;
		}
		if (bitmap == null) {
			Toast.makeText(this, "Cannot load this photo", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mBitmap = bitmap;

		if (!mPhoto.editable) {
			// a bundled cover is the cover as it is: the whole picture fills the cover area
			mMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					getArea(true, scale), Matrix.ScaleToFit.FILL);
			// The cover is saved as a plain stretch of the whole picture, and the screen closes
			// without showing it.
			finishEdit(true, false);
			return;
		}

		// the photo starts centred on the edited area, just covering it
		RectF area = State.isSeamlessMode ? new RectF(0, 0, 850 * scale, 358 * scale)
				: getArea(State.SELECT_WHICH_PHOTO, scale);
		// Seamless mode uses template rows 0..358, the cover band plus the lower part of the
		// profile square. The larger ratio makes the photo cover the area both ways: a 1000x500
		// photo on a 480x178 area gives s = max(0.48, 0.356) = 0.48, so it shows 480x240 and
		// overflows 31 px above and below.
		float s = Math.max(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
		mMatrix.setScale(s, s);
		mMatrix.postTranslate(area.centerX() - bitmap.getWidth() * s / 2,
				area.centerY() - bitmap.getHeight() * s / 2);
		mImage.setImageBitmap(bitmap);
		mImage.setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// postTranslate applies after the existing scale, so a drag of n screen px moves the
			// photo n screen px whatever s is.
			mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			mImage.setImageMatrix(mMatrix);
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true claims ACTION_DOWN, which the view needs in order to keep receiving the
		// ACTION_MOVE events of the drag.
		return true;
	}

	@Override
	public void onClick(View v) {
		// nothing to save until the photo is shown
		if (mBitmap == null) {
			return;
		}
		// Seamless saves both areas; otherwise SELECT_WHICH_PHOTO true saves only the cover and
		// false only the profile.
		finishEdit(State.isSeamlessMode || State.SELECT_WHICH_PHOTO,
				State.isSeamlessMode || !State.SELECT_WHICH_PHOTO);
	}

	// saves the cover and/or profile picture, records them and goes back to the canvas tab
	private void finishEdit(boolean isCover, boolean isProfile) {
		try {
			if (isCover) {
				// Both crops use the same matrix, so in seamless mode the cover and the profile
				// line up as they do on the frame.
				saveArea(mBitmap, mMatrix, scale, true);
			}
			if (isProfile) {
				saveArea(mBitmap, mMatrix, scale, false);
			}
		} catch (IOException e) {
			Log.e("CoverArtActivity", "Error saving photo", e);
			Toast.makeText(this, "Cannot save the photo", Toast.LENGTH_LONG).show();
			// On failure the screen stays open and nothing is tracked; a cover written before a
			// failing profile save stays on disk.
			return;
		}
		if (isCover) {
			trackEvent(Constants.EVENT_EDIT_PHOTO_CHOOSE_AS_COVER);
		}
		if (isProfile) {
			trackEvent(Constants.EVENT_EDIT_PHOTO_CHOOSE_AS_PROFILE);
		}
		State.isFinishEdit = true;
		setResult(RESULT_OK);
		finish();
	}

	private void trackEvent(String event) {
		ActivityTracker.getTracker(this).trackEvent(Constants.EDIT_PHOTO_CATAGORY, event, "", 0);
		Helper.GALOG("track event:" + event);
	}

	/**
	 * The cover area (850x315 template px) or the profile square (22..157 x 223..358) in screen
	 * px, for a frame drawn at scale screen px per template px.
	 */
	static RectF getArea(boolean isCover, float scale) {
		if (isCover) {
			return new RectF(0, 0, 850 * scale, 315 * scale);
		}
		// At scale 0.565 the cover is 480x178 screen px and the profile square spans about 12..89
		// x 126..202, 135 template px a side.
		return new RectF(22 * scale, 223 * scale, 157 * scale, 358 * scale);
	}

	/**
	 * Cuts the cover (isCover) or profile area from a picture drawn on screen with matrix, under a
	 * frame drawn at scale, and saves it as the temp cover or profile JPEG. Both are saved at the
	 * cover's px per template px (COVER_WIDTH / 850), so they line up as on the frame: the cover
	 * 840x311, the profile 133x133. Also used by CameraWithFrameActivity.
	 */
	static void saveArea(Bitmap picture, Matrix matrix, float scale, boolean isCover) throws IOException {
		RectF area = getArea(isCover, scale);
		float px = Constants.COVER_WIDTH / 850.0F;
		int width = isCover ? Constants.COVER_WIDTH : Math.round(135 * px);
		int height = Math.round((isCover ? 315 : 135) * px);

		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Scale and translate act on drawing in reverse order, so a screen point is first shifted
		// by the area's top-left and then scaled: at scale 0.565 the 480 px cover width maps onto
		// 840 output px, a factor of 1.75.
		canvas.scale(width / area.width(), height / area.height());
		canvas.translate(-area.left, -area.top);
		// The picture is drawn with the same matrix used on screen; the bitmap filter smooths the
		// rescaling.
		canvas.drawBitmap(picture, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

		if (!Constants.APP_FOLDER.exists()) {
			Constants.APP_FOLDER.mkdirs();
		}
		// Each save overwrites the previous temp file of that kind.
		FileOutputStream fos = new FileOutputStream(isCover ? Constants.TEMP_COVER_PHOTO_PATH
				: Constants.TEMP_PROFILE_PICTURE_PATH);
		try {
			out.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} finally {
			fos.close();
		}
		out.recycle();
	}
}
