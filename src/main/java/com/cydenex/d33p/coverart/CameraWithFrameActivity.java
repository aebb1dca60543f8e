/*
 * Shows a live camera preview beneath a see-through cover/profile frame and turns a shutter press
 * into a cropped temp image. onResume opens the camera and fits the flash buttons and zoom bar to
 * it, and onPause stops and releases it, so mCamera is non-null only in between and every handler
 * checks it. The preview starts from whichever of onResume or surfaceCreated runs second, with
 * hasSurface and mCamera as the flags they share. onPictureTaken writes and decodes the shot on a
 * worker thread and crops it through CoverArtActivity.saveArea. It then finishes on the UI thread,
 * or restarts the preview if nothing was saved.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.State;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.view.CoverArtLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Framed camera: the camera preview under a see-through frame showing the temp cover and profile
 * images. The shutter saves the part of the shot under the frame area being shot
 * (State.SELECT_WHICH_PHOTO) as the temp cover or profile picture.
 */
public class CameraWithFrameActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PictureCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to know whether the
	 * surface already exists and the preview must start from there.
	 */
	private boolean hasSurface = false;
	private CoverArtLayer mCoverArtLayer;
	private SeekBar mSeekBar;
	private View mFlashButtons;
	/**
	 * Screen px per frame template px, passed to saveArea so the crop rectangle matches the frame
	 * as drawn.
	 */
	private float scale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_with_frame);

		mSurfaceView = (SurfaceView) findViewById(R.id.previewsurface);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// needed for a camera preview before Android 3.0
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mCoverArtLayer = (CoverArtLayer) findViewById(R.id.coverArtLayer1);
		// the frame is designed for an 850px wide template, as in CoverArtFragment
		scale = getWindowManager().getDefaultDisplay().getWidth() / 850.0F;
		// On a 480 px wide display scale is 480 / 850 ≈ 0.565, so the 315 px cover band is drawn
		// about 178 px tall.
		mCoverArtLayer.setScale(scale);
		// the temp images that exist show through the frame (two small JPEGs)
		File cover = new File(Constants.TEMP_COVER_PHOTO_PATH);
		if (cover.exists()) {
			mCoverArtLayer.updateCoverPhoto(BitmapFactory.decodeFile(cover.getAbsolutePath()), true);
		}
		File profile = new File(Constants.TEMP_PROFILE_PICTURE_PATH);
		if (profile.exists()) {
			mCoverArtLayer.updateProfilePic(BitmapFactory.decodeFile(profile.getAbsolutePath()), true);
		}
		mCoverArtLayer.setUnselectedAreaAlpha();

		findViewById(R.id.imageButton1).setOnClickListener(this);
		findViewById(R.id.camera_flash_off).setOnClickListener(this);
		findViewById(R.id.camera_flash_fill).setOnClickListener(this);
		findViewById(R.id.camera_flash_auto).setOnClickListener(this);
		mFlashButtons = findViewById(R.id.frameLayout1);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With no id, Camera.open() returns null on a device without a back-facing camera and
			// throws RuntimeException when it cannot connect; both cases reach the null check
			// below.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			// in use by another app
			Log.e("CameraWithFrameActivity", "Error opening camera", e);
		}
		if (mCamera == null) {
			Toast.makeText(this, "Cannot open the camera", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// flash buttons and zoom bar only where the camera has them
		Camera.Parameters params = mCamera.getParameters();
		// getSupportedFlashModes() returns null when the camera has no flash, which hides the
		// three flash buttons.
		mFlashButtons.setVisibility(params.getSupportedFlashModes() != null ? View.VISIBLE : View.GONE);
		if (params.isZoomSupported()) {
			// Progress runs 0..getMaxZoom(), the same index range setZoom accepts, so
			// onProgressChanged passes it straight through; setProgress may itself call
			// onProgressChanged, which just reapplies the current zoom.
			mSeekBar.setMax(params.getMaxZoom());
			mSeekBar.setProgress(params.getZoom());
			mSeekBar.setVisibility(View.VISIBLE);
		} else {
			mSeekBar.setVisibility(View.INVISIBLE);
		}

		// after a pause the surface may still be there
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The preview is stopped before release, and clearing the field turns the click and
			// seek bar handlers into no-ops until onResume opens the camera again.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("CameraWithFrameActivity", "Error starting preview", e);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// If the surface arrives before onResume has opened the camera, onResume starts the
		// preview instead.
		if (mCamera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void onClick(View v) {
		if (mCamera == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.imageButton1:
			// Only the JPEG callback is given. The preview stops once the picture is taken, which
			// is why the failure path in onPictureTaken starts it again.
			mCamera.takePicture(null, null, this);
			break;
		case R.id.camera_flash_off:
			setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			break;
		case R.id.camera_flash_fill:
			setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			break;
		case R.id.camera_flash_auto:
			setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			break;
		}
	}

	private void setFlashMode(String mode) {
		Camera.Parameters params = mCamera.getParameters();
		if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(mode)) {
			params.setFlashMode(mode);
			mCamera.setParameters(params);
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		if (params.isZoomSupported()) {
			params.setZoom(progress);
			mCamera.setParameters(params);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onPictureTaken(final byte[] data, Camera camera) {
		// the shot is taken to fill the preview surface, so its px are stretched onto the surface's
		final Matrix matrix = new Matrix();
		// The surface size is read here on the UI thread before the worker starts; the matrix maps
		// shot px onto these surface px.
		final int width = mSurfaceView.getWidth();
		final int height = mSurfaceView.getHeight();

		new Thread(new Runnable() {
			public void run() {
				boolean saved = false;
				try {
					// kept as take.jpg like the system camera's shot, then decoded within the same
					// memory limit as local photos
					Constants.APP_FOLDER.mkdirs();
					// The JPEG goes to disk first because the decode helper takes a path; each
					// shot overwrites the last take.jpg.
					File shotFile = new File(Constants.APP_FOLDER, "take.jpg");
					FileOutputStream fos = new FileOutputStream(shotFile);
					fos.write(data);
					fos.close();
					Bitmap shot = Helper.getScaledBitmapByMemorySize(shotFile.getAbsolutePath(),
							Constants.MAX_DECODED_FILE_SIZE);
					if (shot != null) {
						// Each axis is stretched on its own, so aspect is not kept: a 640x480
						// decoded shot on a 480x800 surface gets scales 0.75 and 1.667.
						matrix.setScale((float) width / shot.getWidth(), (float) height / shot.getHeight());
						// SELECT_WHICH_PHOTO true crops the cover area, false the profile square.
						CoverArtActivity.saveArea(shot, matrix, scale, State.SELECT_WHICH_PHOTO);
						// Reached only if decoding gave a bitmap and saveArea returned; a null
						// decode or any exception leaves saved false.
						saved = true;
					}
				} catch (Exception e) {
					Log.e("CameraWithFrameActivity", "Error saving picture", e);
				}

				final boolean finished = saved;
				runOnUiThread(new Runnable() {
					public void run() {
						if (finished) {
							// The flag lets the canvas tab show the new temp image when it
							// resumes.
							State.isFinishEdit = true;
							finish();
						} else {
							// nothing usable: the preview goes on for another shot
							Toast.makeText(CameraWithFrameActivity.this, "Cannot save the picture",
									Toast.LENGTH_LONG).show();
							// The camera may have been released by onPause while the worker was
							// saving.
							if (mCamera != null) {
								mCamera.startPreview();
							}
						}
					}
				});
			}
		}).start();
	}
}
