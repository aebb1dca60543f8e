/*
 * Drives the edit screen end to end under Robolectric. A photo is reached through a host tab (My
 * photos, the news feed or the bundled covers), and the option list under Download starts
 * CoverArtActivity. edit then builds that activity, drags the photo and presses Finish, and the
 * saved temp cover and profile files are decoded and checked pixel by pixel. assertCanvasShows
 * closes each path by resuming the host and comparing the canvas preview with those same files.
 * The tests share the temp file paths and the static State.isFinishEdit flag, so a file that must
 * be absent shows the other target was not saved.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.data.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit screen, reached from the photo view as a user does. The screen is 480 px wide,
 * so the frame is drawn at 480/850 px per template px.
 */
public class CoverArtActivityTest extends AppTest {

	/**
	 * Short aliases for the quadrant colours, so each quads call and colour check fits on one
	 * line.
	 */
	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

	@Test
	public void localPhotoDraggedAndSavedAsCover() throws Exception {
		ActivityController<MainActivity> host = startMainController();
		// Option 0 saves the photo as cover only, and the drag of (-40, -50) moves it left and up
		// from where it was first laid out.
		edit(fromMyPhotos(host.get(), quads(1000, 1000, 0.5f, 0.5f, RED, GREEN, BLUE, YELLOW), 0), -40, -50);
		// shown 480 px wide, centred on the cover area, then dragged: its middle lies at (350, 68)
		Bitmap cover = BitmapFactory.decodeFile(Constants.TEMP_COVER_PHOTO_PATH);
		assertEquals(840, cover.getWidth());
		assertEquals(311, cover.getHeight());
		// The probes straddle the meeting point (350, 68): x 200 lies left of it and 600 right, y
		// 20 above and 110 and 200 below, so each lands in exactly one quadrant.
		assertColor(RED, cover.getPixel(200, 20));
		assertColor(GREEN, cover.getPixel(600, 20));
		assertColor(BLUE, cover.getPixel(200, 110));
		assertColor(YELLOW, cover.getPixel(385, 200));
		// Choosing the cover must leave the profile file unwritten.
		assertFalse(new File(Constants.TEMP_PROFILE_PICTURE_PATH).exists());
		assertCanvasShows(host, true, false);
	}

	@Test
	public void newsFeedPhotoDraggedAndSavedAsProfilePic() throws Exception {
		ActivityController<MainActivity> host = startMainController();
		// Tab 1 is the news feed, whose grid fills asynchronously, hence the waits before clicking
		// and before choosing.
		host.get().getTabHost().setCurrentTab(1);
		final Activity feed = currentTab(host.get());
		final GridView grid = (GridView) feed.findViewById(R.id.grid);
		waitFor("wall photos", () -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor("photo loaded", () -> feed.findViewById(R.id.dPPhotoDetailView1).getVisibility() == View.VISIBLE);
		// Option 1 saves as profile picture; whatever part of the one-colour photo lands in the
		// square, its centre (66, 66) must carry that colour.
		Intent intent = choose(feed, 1);
		edit(intent, 5, 0);
		// the seed graph's photos are one colour each, read here from the photo's own URL
		Photo photo = (Photo) intent.getSerializableExtra("Photo");
		int colour = BitmapFactory.decodeStream(new URL(photo.srcBig).openStream()).getPixel(0, 0);
		Bitmap profile = BitmapFactory.decodeFile(Constants.TEMP_PROFILE_PICTURE_PATH);
		assertEquals(133, profile.getWidth());
		assertEquals(133, profile.getHeight());
		assertColor(colour, profile.getPixel(66, 66));
		assertFalse(new File(Constants.TEMP_COVER_PHOTO_PATH).exists());
		assertCanvasShows(host, false, true);
	}

	@Test
	public void seamlessModeSavesCoverAndProfileFromOnePhoto() throws Exception {
		ActivityController<MainActivity> host = startMainController();
		// quads puts the colour boundary at (100, 630) of the 1000 px picture; option 2 is
		// seamless mode and no drag is made, so placement comes from centring alone.
		edit(fromMyPhotos(host.get(), quads(1000, 1000, 0.1f, 0.63f, RED, GREEN, BLUE, YELLOW), 2), 0, 0);
		// shown 480 px wide, centred on cover and profile (850x358 template px): its colours meet
		// at (48, 163) px, i.e. at (84, 286) of the cover and (62, 66) of the profile square
		Bitmap cover = BitmapFactory.decodeFile(Constants.TEMP_COVER_PHOTO_PATH);
		Bitmap profile = BitmapFactory.decodeFile(Constants.TEMP_PROFILE_PICTURE_PATH);
		assertEquals(840, cover.getWidth());
		assertEquals(133, profile.getWidth());
		// Cover x 40 < 84 with y 150 < 286 gives red, x 400 gives green, and y 300 > 286 gives
		// yellow; in the profile, (30, 30) lies above-left of (62, 66) and (100, 100) below-right.
		assertColor(RED, cover.getPixel(40, 150));
		assertColor(GREEN, cover.getPixel(400, 150));
		assertColor(YELLOW, cover.getPixel(400, 300));
		assertColor(RED, profile.getPixel(30, 30));
		assertColor(YELLOW, profile.getPixel(100, 100));
		assertCanvasShows(host, true, true);
	}

	@Test
	public void bundledCoverIsSavedWithoutEditing() throws Exception {
		ActivityController<MainActivity> host = startMainController();
		// Tab 4 holds the bundled covers; clicking item 0 opens its photo view, from which option
		// 0 starts the edit screen.
		host.get().getTabHost().setCurrentTab(4);
		idle();
		Activity covers = currentTab(host.get());
		((GridView) covers.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		idle();
		// Bundled covers carry editable false (see CoverArtTabTest), so setup alone leads to the
		// save and finish; the test only waits, with no drag or Finish click.
		final CoverArtActivity a = Robolectric.buildActivity(CoverArtActivity.class, choose(covers, 0)).setup().get();
		waitFor("saved", () -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(State.isFinishEdit);
		// frame_01 is one colour; all of it is the cover
		int colour = BitmapFactory.decodeResource(a.getResources(), R.drawable.frame_01).getPixel(425, 157);
		Bitmap cover = BitmapFactory.decodeFile(Constants.TEMP_COVER_PHOTO_PATH);
		assertEquals(840, cover.getWidth());
		assertEquals(311, cover.getHeight());
		// The probes sit one pixel in from opposite corners of the 840x311 file, so the frame
		// colour is checked across the whole cover.
		assertColor(colour, cover.getPixel(1, 1));
		assertColor(colour, cover.getPixel(838, 309));
		assertCanvasShows(host, true, false);
	}

	@Test
	public void emptyPhotoFileClosesEditScreenWithoutSaving() throws Exception {
		// the picked photo is an empty file
		final CoverArtActivity a = Robolectric.buildActivity(CoverArtActivity.class, fromMyPhotos(startMain(), null, 0))
				.setup().get();
		// An empty file cannot be decoded, so the screen closes on its own; RESULT_CANCELED, a
		// cleared flag and no cover file together show nothing was saved.
		waitFor("closed", () -> a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(State.isFinishEdit);
		assertFalse(new File(Constants.TEMP_COVER_PHOTO_PATH).exists());
	}

	/** My photos tab: a photo picked from the device's gallery, then an option. */
	static Intent fromMyPhotos(MainActivity main, Bitmap photo, int option) throws Exception {
		// A null photo becomes a zero-byte gallery file, used by the cancel test; any other bitmap
		// is JPEG-encoded.
		DeviceActivity device = DeviceTabTest.openTab(main);
		Uri uri = DeviceTabTest.galleryPicture(device.getContentResolver(), "photo.jpg",
				photo == null ? new byte[0] : jpeg(photo));
		device.findViewById(R.id.beautify_in_albums).performClick();
		// The pick is started from MainActivity, the tab host, so the request is read there and
		// its result handed to the device tab.
		DeviceTabTest.deliver(device, shadowOf((Activity) main).getNextStartedActivityForResult(),
				new Intent().setData(uri));
		return choose(device, option);
	}

	/** Photo view: Download and beautify, then the option list's item. */
	static Intent choose(Activity tab, int option) {
		tab.findViewById(R.id.download).performClick();
		// The tests use option 0 for cover, 1 for profile picture and 2 for seamless mode.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		return started(tab, CoverArtActivity.class.getName());
	}

	/** The next started intent with this action or class. */
	static Intent started(Activity a, String what) {
		Intent i;
		// Drains the shadow's queue of started intents: every non-matching intent is consumed, so
		// a later call only sees starts after the match. An intent without a component is matched
		// by action alone, the null check keeping getClassName from running on it.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		fail("not started: " + what);
		// fail throws, so this is never reached, but Java still needs a return here.
		return null;
	}

	/** Opens the edit screen, drags the photo by (dx, dy) and presses Finish. */
	static void edit(Intent intent, float dx, float dy) throws Exception {
		CoverArtActivity a = Robolectric.buildActivity(CoverArtActivity.class, intent).setup().get();
		final ImageView image = (ImageView) a.findViewById(R.id.target_image);
		waitFor("photo shown", () -> image.getDrawable() != null);
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp and the move and up share one point, so the gesture
		// is a pure translation; e.g. dx -40, dy -50 ends at (160, 250).
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200 + dx, 300 + dy, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 300 + dy, 0));
		a.findViewById(R.id.edit_finish).performClick();
		// Finish must end the screen at once with RESULT_OK and set the shared State.isFinishEdit
		// flag.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(State.isFinishEdit);
	}

	/**
	 * The host resumes MainActivity: the canvas tab is current and its preview shows the saved
	 * cover (stretched over 850x315 template px) and profile picture (over 27..152 x 228..353).
	 */
	static void assertCanvasShows(ActivityController<MainActivity> host, boolean cover, boolean profile) {
		// Pause then resume replays the host's return from the edit screen; afterwards tab 0, the
		// canvas, must be current.
		host.pause().resume();
		idle();
		assertEquals(0, host.get().getTabHost().getCurrentTab());
		View preview = currentTab(host.get()).findViewById(R.id.cover_art_fragment_preview_wrapper);
		// The preview is drawn into an ARGB bitmap of its laid-out size, so pixels are read as
		// shown on screen.
		Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
		preview.draw(new Canvas(shown));
		// s maps template px to preview px: on the 480 px screen s = 0.565, so template (600, 150)
		// is read at (338, 84).
		float s = preview.getWidth() / 850f;
		if (cover) {
			Bitmap saved = BitmapFactory.decodeFile(Constants.TEMP_COVER_PHOTO_PATH);
			// Saved pixel (593, 148) of the 840x311 file, stretched over 850x315 template px,
			// lands at (593*850/840, 148*315/311) = (600.1, 149.9), hence template (600, 150).
			assertColor(saved.getPixel(593, 148), shown.getPixel((int) (600 * s), (int) (150 * s)));
		}
		if (profile) {
			Bitmap saved = BitmapFactory.decodeFile(Constants.TEMP_PROFILE_PICTURE_PATH);
			// Saved pixel (48, 40) of the 133 px square, stretched over 125 template px from (27,
			// 228), lands at (27 + 48*125/133, 228 + 40*125/133) = (72.1, 265.6).
			assertColor(saved.getPixel(48, 40), shown.getPixel((int) (72 * s), (int) (265.6f * s)));
		}
	}

	/** A picture in four colours meeting at (fx, fy) of its size. */
	static Bitmap quads(int w, int h, float fx, float fy, int topLeft, int topRight, int bottomLeft, int bottomRight) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		int[] colours = { topLeft, topRight, bottomLeft, bottomRight };
		for (int i = 0; i < 4; i++) {
			p.setColor(colours[i]);
			// Even i is a left rectangle and i < 2 a top one; e.g. w = h = 1000, fx = 0.1, fy =
			// 0.63, i = 3 fills (100, 630) to (1000, 1000) with the bottom-right colour.
			c.drawRect(i % 2 == 0 ? 0 : w * fx, i < 2 ? 0 : h * fy, i % 2 == 0 ? w * fx : w, i < 2 ? h * fy : h, p);
		}
		return b;
	}
}
