/*
 * Exercises the My photos tab through the host MainActivity. Gallery picks and camera requests are
 * read from the host's started-for-result queue, answered through deliver, and their effects
 * checked in the app folder and the photo view. The MediaStore shadow lets camera starts complete,
 * and openTab, galleryPicture and deliver are shared with CoverArtActivityTest. Whether the take
 * button asks first depends on a temp cover file existing, and the chosen option is recorded in
 * static State.SELECT_WHICH_PHOTO.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My photos tab (tab 3): gallery pick and camera, from the launcher as a user goes. */
@Config(shadows = DeviceTabTest.UnscannedFile.class)
public class DeviceTabTest extends AppTest {

	/**
	 * On API 30+ the framework swaps an old app's file: EXTRA_OUTPUT for the Uri that the media
	 * provider's scan_file call gives. Robolectric's media provider does not answer that call (the
	 * start would throw); here the scan gives the file's own Uri, as the app's request has it.
	 */
	@Implements(MediaStore.class)
	public static class UnscannedFile extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returning the file's own Uri keeps EXTRA_OUTPUT pointing at take.jpg, which
			// assertAsksCamera checks and the camera test writes to.
			return Uri.fromFile(file);
		}
	}

	@Test
	public void pickFromAlbumsCopiesAndShowsThePhotoThenBackReturns() throws Exception {
		MainActivity main = startMain();
		DeviceActivity device = openTab(main);
		device.findViewById(R.id.beautify_in_albums).performClick();
		// The tab's start goes through its host, so the request is read from MainActivity; the
		// started intent carries the pick intent in EXTRA_INTENT.
		IntentForResult request = shadowOf((Activity) main).getNextStartedActivityForResult();
		Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri uri = galleryPicture(device.getContentResolver(), "beach.jpg", picture());
		// The row lands in SDCARD/DCIM/Camera; the photo view is later expected to show Camera
		// among its texts.
		File picture = pathOf(device.getContentResolver(), uri);
		assertEquals(new File(SDCARD, "DCIM/Camera"), picture.getParentFile());
		deliver(device, request, new Intent().setData(uri));

		// The pick is copied into the app folder under a numeric name, and the copy must match the
		// gallery file byte for byte.
		File copy = onlyCopy();
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
		assertShown(device, "Local Device", "Camera");

		// Back pops the photo view fragment: no back stack entries remain and the tab's buttons
		// show again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(0, device.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(device.findViewById(R.id.beautify_in_albums).isShown());
		assertNull(device.findViewById(R.id.dPPhotoDetailView1));
	}

	@Test
	public void takePhotoWithoutTempImageAsksTheSystemCameraAndShowsTheShot() throws Exception {
		// With the camera feature on and no temp cover file, the take button goes straight to the
		// system camera.
		camera(true);
		MainActivity main = startMain();
		DeviceActivity device = openTab(main);
		device.findViewById(R.id.beautified_by_date).performClick();
		IntentForResult request = shadowOf((Activity) main).getNextStartedActivityForResult();
		File take = assertAsksCamera(request);

		// Writes the shot as the camera would; the result comes back with null data, since the
		// image is already at EXTRA_OUTPUT.
		Files.write(take.toPath(), picture());
		deliver(device, request, null);
		assertArrayEquals(Files.readAllBytes(take.toPath()), Files.readAllBytes(onlyCopy().toPath()));
		assertShown(device, "Local Device");
	}

	@Test
	public void takePhotoWithTempImageOffersTheOptionsUntilSeamlessIsChosen() throws Exception {
		camera(true);
		// An existing temp cover file is what makes the take button offer the options first.
		File temp = new File(Constants.TEMP_COVER_PHOTO_PATH);
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), picture());
		MainActivity main = startMain();
		View take = openTab(main).findViewById(R.id.beautified_by_date);

		take.performClick();
		ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("Choose as cover photo", "Choose as profile pic", "Seamless mode"),
				texts(options.getAdapter()));
		// Options 0 and 1 store the target in State.SELECT_WHICH_PHOTO and start
		// CameraWithFrameActivity, checked through the application's start queue rather than the
		// host's for-result queue.
		options.clickOnItem(1);
		assertEquals(State.PROFILE_PIC, State.SELECT_WHICH_PHOTO);
		assertStarted(CameraWithFrameActivity.class);

		take.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(State.COVER_PHOTO, State.SELECT_WHICH_PHOTO);
		assertStarted(CameraWithFrameActivity.class);

		take.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Seamless mode goes to the system camera instead.
		assertAsksCamera(shadowOf((Activity) main).getNextStartedActivityForResult());

		// Reset clears the last dialog, so the null below shows the next tap opens no dialog and
		// asks the camera directly.
		ShadowAlertDialog.reset();
		take.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertAsksCamera(shadowOf((Activity) main).getNextStartedActivityForResult());
	}

	@Test
	public void takePhotoWithoutCameraSaysSo() {
		camera(false);
		MainActivity main = startMain();
		openTab(main).findViewById(R.id.beautified_by_date).performClick();
		// Without the feature the tap only shows this message and starts nothing for a result.
		assertEquals("Your device do not support camera",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf((Activity) main).getNextStartedActivityForResult());
	}

	static void camera(boolean present) {
		// Sets whether the package manager reports FEATURE_CAMERA.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, present);
	}

	/** Opens My photos by tapping its tab indicator. */
	static DeviceActivity openTab(MainActivity main) {
		// Tab index 3 is My photos; starts made while opening the tab are cleared, so
		// assertStarted sees only the test's own.
		main.getTabWidget().getChildAt(3).performClick();
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return currentTab(main);
	}

	/** The system camera is asked to write take.jpg in the app folder; returns that file. */
	static File assertAsksCamera(IntentForResult request) {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Compared by path: the Uri must name take.jpg in Constants.APP_FOLDER.
		assertEquals(new File(Constants.APP_FOLDER, "take.jpg").getAbsolutePath(), output.getPath());
		return new File(output.getPath());
	}

	static void assertStarted(Class<? extends Activity> activity) {
		// Reads the application's queue, the one openTab clears.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), started.getComponent().getClassName());
	}

	/**
	 * As on a device: a tab's result comes back to the tab host, whose
	 * ActivityGroup.dispatchActivityResult hands it, request code as sent (fragment index in the
	 * upper bits), to the child's onActivityResult; FragmentActivity passes it to the fragment.
	 */
	static void deliver(FragmentActivity tab, IntentForResult request, Intent data) {
		// Always RESULT_OK; data may be null, as for a camera shot, and idle runs posted work
		// before the caller checks.
		shadowOf(tab).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
		idle();
	}

	/** A picture as the device's gallery holds it: a MediaStore row in DCIM/Camera, written through its Uri. */
	static Uri galleryPicture(ContentResolver resolver, String name, byte[] jpeg) throws IOException {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		// Insert creates the row and its Uri; the bytes are then written through that Uri, so the
		// file is complete only after close. An empty array gives a zero-byte picture.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		OutputStream out = resolver.openOutputStream(uri);
		out.write(jpeg);
		out.close();
		return uri;
	}

	static File pathOf(ContentResolver resolver, Uri uri) {
		// Reads the DATA column, the row's file path, from the first row.
		Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		return file;
	}

	static byte[] picture() {
		// A 64x48 all-blue bitmap passed through jpeg, enough to compare copies byte for byte.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		return jpeg(b);
	}

	/** The one time-named copy in the app folder. */
	static File onlyCopy() {
		// Only names of digits ending in .jpg count, so take.jpg is ignored; exactly one must
		// exist.
		File[] copies = Constants.APP_FOLDER.listFiles((d, n) -> n.matches("\\d+\\.jpg"));
		assertEquals(1, copies.length);
		return copies[0];
	}

	/** The photo view is on top, with the picture and the given texts (author, album). */
	static void assertShown(Activity a, String... texts) {
		View photo = a.findViewById(R.id.dPPhotoDetailView1);
		assertTrue(photo.isShown());
		// On failure the message lists every text found.
		assertTrue(texts(photo).toString(), texts(photo).containsAll(Arrays.asList(texts)));
		assertTrue(((ImageView) a.findViewById(R.id.gallery_image)).getDrawable() != null);
	}

	static List<String> texts(Adapter a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// Each option row is a Map whose TextView01 value is the label; String.valueOf turns a
			// missing one into the text null.
			out.add(String.valueOf(((Map<?, ?>) a.getItem(i)).get("TextView01")));
		}
		return out;
	}
}
