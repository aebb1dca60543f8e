/*
 * Drives CameraWithFrameActivity as a user reaches it from the My photos tab, over a camera shadow
 * that adds zoom. openCamera writes a blue temp cover, makes the device report a camera, picks the
 * cover choice and builds the activity. It then calls surfaceCreated itself, since the fake
 * surface holder never does. One test checks the overlay, a failed shot, a crafted shot saved as
 * the cover and the release on pause; the other checks that the flash buttons and zoom bar reach
 * the camera parameters.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.cydenex.d33p.coverart.CoverArtActivityTest.BLUE;
import static com.cydenex.d33p.coverart.CoverArtActivityTest.GREEN;
import static com.cydenex.d33p.coverart.CoverArtActivityTest.RED;
import static com.cydenex.d33p.coverart.CoverArtActivityTest.assertCanvasShows;
import static com.cydenex.d33p.coverart.CoverArtActivityTest.assertColor;
import static com.cydenex.d33p.coverart.CoverArtActivityTest.jpeg;
import static com.cydenex.d33p.coverart.CoverArtActivityTest.quads;
import static com.cydenex.d33p.coverart.CoverArtActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Framed camera, opened from the My photos tab with a temp cover present.
 */
@Config(shadows = CameraWithFrameActivityTest.ZoomCamera.class)
public class CameraWithFrameActivityTest extends AppTest {

	/** The device's camera: Robolectric's (flash auto/on/off), with a zoom. */
	@Implements(Camera.class)
	public static class ZoomCamera extends ShadowCamera {
		/**
		 * Camera from the latest open(), so tests can read the parameters the activity set.
		 */
		static Camera last;

		@Implementation
		protected static Camera open() {
			last = ShadowCamera.open();
			Camera.Parameters params = last.getParameters();
			// These make isZoomSupported() true and getMaxZoom() 10, so the activity shows the
			// seek bar with a max of 10.
			params.set("zoom-supported", "true");
			params.set("max-zoom", "10");
			return last;
		}
	}

	@Test
	public void shutterSavesFramedShotAsCover() throws Exception {
		ActivityController<MainActivity> host = startMainController();
		ActivityController<CameraWithFrameActivity> controller = openCamera(host.get());
		final CameraWithFrameActivity a = controller.get();
		Camera camera = ZoomCamera.last;
		// The surfaceCreated call in openCamera has already started the preview.
		assertTrue(shadowOf(camera).isPreviewing());

		// the temp cover shows see-through (alpha 100) over the cover area
		View layer = a.findViewById(R.id.coverArtLayer1);
		Bitmap overlay = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(overlay));
		// Middle column at template row 100 scaled to the screen, inside the 315-row cover band.
		int shown = overlay.getPixel(layer.getWidth() / 2, layer.getWidth() * 100 / 850);
		assertEquals(100, Color.alpha(shown), 5);
		assertColor(BLUE, shown);

		// Robolectric's camera hands back an empty JPEG: nothing is saved, the screen stays
		a.findViewById(R.id.imageButton1).performClick();
		// The save runs on a worker thread, so the toast appears only after waiting.
		waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		assertFalse(a.isFinishing());

		// the same callback with a shot made here, half the surface's size (it fills the surface):
		// red and green left and right where the cover area is, blue below
		SurfaceView surface = (SurfaceView) a.findViewById(R.id.previewsurface);
		// Bottom of the cover band as a fraction of surface height: on a 480x800 surface, 315 ×
		// 480 / 850 / 800 ≈ 0.222.
		float coverBottom = 315f * surface.getWidth() / 850 / surface.getHeight();
		// Whatever size the shot decodes to, onPictureTaken's matrix stretches it over the
		// surface, so this fraction lands on the cover's bottom edge.
		a.onPictureTaken(jpeg(quads(surface.getWidth() / 2, surface.getHeight() / 2, 0.5f, coverBottom,
				RED, GREEN, BLUE, BLUE)), camera);
		waitFor("saved", () -> a.isFinishing());
		assertTrue(State.isFinishEdit);
		Bitmap cover = BitmapFactory.decodeFile(Constants.TEMP_COVER_PHOTO_PATH);
		assertEquals(840, cover.getWidth());
		assertEquals(311, cover.getHeight());
		// (100, 280) lies in the left half near the cover's bottom and (740, 10) in the right half
		// at the top, so the whole cover band came from the red and green quarters.
		assertColor(RED, cover.getPixel(100, 280));
		assertColor(GREEN, cover.getPixel(740, 10));

		controller.pause();
		// onPause stops and releases the camera.
		assertTrue(shadowOf(camera).isReleased());
		assertCanvasShows(host, true, false);
	}

	@Test
	public void flashButtonsAndZoomBarSetCamera() throws Exception {
		CameraWithFrameActivity a = openCamera(startMain()).get();
		a.findViewById(R.id.camera_flash_fill).performClick();
		// The fill button maps to FLASH_MODE_ON, whose value is "on".
		assertEquals("on", ZoomCamera.last.getParameters().getFlashMode());
		a.findViewById(R.id.camera_flash_off).performClick();
		assertEquals("off", ZoomCamera.last.getParameters().getFlashMode());
		a.findViewById(R.id.camera_flash_auto).performClick();
		assertEquals("auto", ZoomCamera.last.getParameters().getFlashMode());
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(4);
		// setProgress called onProgressChanged, which passed 4 straight to setZoom.
		assertEquals(4, ZoomCamera.last.getParameters().getZoom());
	}

	/** My photos tab with a blue temp cover: take photo, "Choose as cover photo"; the surface is created. */
	static ActivityController<CameraWithFrameActivity> openCamera(MainActivity main) throws Exception {
		Constants.APP_FOLDER.mkdirs();
		Files.write(new File(Constants.TEMP_COVER_PHOTO_PATH).toPath(),
				jpeg(quads(840, 311, 0.5f, 0.5f, BLUE, BLUE, BLUE, BLUE)));
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		main.getTabHost().setCurrentTab(3);
		idle();
		Activity device = currentTab(main);
		device.findViewById(R.id.beautified_by_date).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ActivityController<CameraWithFrameActivity> controller = Robolectric.buildActivity(
				CameraWithFrameActivity.class, started(main, CameraWithFrameActivity.class.getName())).setup();
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.previewsurface);
		// The fake holder stores registered callbacks without calling them; calling surfaceCreated
		// sets hasSurface and, with the camera already open from onResume, starts the preview.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		idle();
		return controller;
	}
}
