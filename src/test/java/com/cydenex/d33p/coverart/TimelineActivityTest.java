/*
 * Starts TimelineActivity on its own and checks that each of its four buttons starts the expected
 * screen or request. A photo returned from the gallery picker or from the camera must then be
 * copied, saved as one row of the photo table and opened in PhotoFragmentActivity. DeviceTabTest's
 * helpers make the gallery entry and the camera file and find the copy, and its UnscannedFile
 * shadow applies to the whole class. Results are fed back with receiveResult on the recorded
 * request, so onActivityResult runs as it would when the other app returns.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;

import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.helper.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;

import static com.cydenex.d33p.coverart.DeviceTabTest.assertAsksCamera;
import static com.cydenex.d33p.coverart.DeviceTabTest.assertShown;
import static com.cydenex.d33p.coverart.DeviceTabTest.galleryPicture;
import static com.cydenex.d33p.coverart.DeviceTabTest.onlyCopy;
import static com.cydenex.d33p.coverart.DeviceTabTest.pathOf;
import static com.cydenex.d33p.coverart.DeviceTabTest.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TimelineActivity, started directly: its four buttons, and a picked or shot photo kept and shown. */
@Config(shadows = DeviceTabTest.UnscannedFile.class)
public class TimelineActivityTest extends AppTest {

	@Test
	public void buttonsStartFacebookTabsGalleryCameraAndSettings() {
		TimelineActivity timeline = Robolectric.setupActivity(TimelineActivity.class);
		ShadowActivity shadow = shadowOf(timeline);

		timeline.findViewById(R.id.fb_button).performClick();
		Intent facebook = shadow.getNextStartedActivity();
		assertEquals(FBFeaturedTabActivity.class.getName(), facebook.getComponent().getClassName());
		// Built from the recorded intent, since Robolectric only records the start.
		FBFeaturedTabActivity tabs = Robolectric.buildActivity(FBFeaturedTabActivity.class, facebook)
				.setup().get();
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals("NEWS FEED", texts(tabs.getTabWidget().getChildAt(0)).get(0));
		assertEquals("FRIENDS", texts(tabs.getTabWidget().getChildAt(1)).get(0));
		// Nothing lies over the tab content: the helper overlay starts hidden here too.
		assertEquals(View.GONE, tabs.findViewById(R.id.helper_frame_wrapper).getVisibility());
		// isShown needs the content view and every ancestor visible, so the tab content is really
		// on screen.
		assertTrue(tabs.getTabHost().getTabContentView().isShown());

		timeline.findViewById(R.id.gallery_button).performClick();
		// The gallery button starts a chooser; the pick intent it wraps sits in EXTRA_INTENT and
		// is the one checked.
		Intent pick = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		timeline.findViewById(R.id.camera_button).performClick();
		assertAsksCamera(shadow.getNextStartedActivityForResult());

		timeline.findViewById(R.id.setting_button).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryPickIsCopiedSavedAndShown() throws Exception {
		TimelineActivity timeline = Robolectric.setupActivity(TimelineActivity.class);
		timeline.findViewById(R.id.gallery_button).performClick();
		IntentForResult request = shadowOf(timeline).getNextStartedActivityForResult();
		// Registers the picture in the gallery's provider; pathOf resolves the returned Uri to the
		// file behind it.
		Uri uri = galleryPicture(timeline.getContentResolver(), "beach.jpg", picture());
		File picture = pathOf(timeline.getContentResolver(), uri);
		// The result carries only the content Uri; the activity has to resolve it to the file it
		// copies.
		shadowOf(timeline).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));

		File copy = onlyCopy();
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
		Photo saved = assertSavedAndShown(timeline, copy);
		// src keeps the picked file's path, and the album is "Camera" even for a gallery pick.
		assertEquals(picture.getAbsolutePath(), saved.src);
		assertEquals("Camera", saved.albumname);
	}

	@Test
	public void cameraShotIsCopiedSavedAndShown() throws Exception {
		TimelineActivity timeline = Robolectric.setupActivity(TimelineActivity.class);
		timeline.findViewById(R.id.camera_button).performClick();
		IntentForResult request = shadowOf(timeline).getNextStartedActivityForResult();
		File take = assertAsksCamera(request);
		Files.write(take.toPath(), picture());
		// The camera writes to the file named in the request, so the result carries no data.
		shadowOf(timeline).receiveResult(request.intent, Activity.RESULT_OK, null);

		File copy = onlyCopy();
		assertArrayEquals(Files.readAllBytes(take.toPath()), Files.readAllBytes(copy.toPath()));
		assertSavedAndShown(timeline, copy);
	}

	/** One photo-table row holds the copy; PhotoFragmentActivity gets it and shows it. */
	static Photo assertSavedAndShown(TimelineActivity timeline, File copy) {
		// Exactly one row must exist, so one pick saves one photo; the row is read back through
		// the helper's own cursor mapping.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM photo", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Photo saved = DatabaseHelper.createFromCursor(c);
		c.close();
		db.close();
		assertEquals(copy.getAbsolutePath(), saved.filename);
		assertEquals("Local Device", saved.ownerName);

		Intent show = shadowOf(timeline).getNextStartedActivity();
		assertEquals(PhotoFragmentActivity.class.getName(), show.getComponent().getClassName());
		// PhotoFragmentActivity reads the photo from the "photo" extra; the saved copy's path must
		// reach it unchanged.
		Photo extra = (Photo) show.getSerializableExtra("photo");
		assertEquals(copy.getAbsolutePath(), extra.filename);
		PhotoFragmentActivity photo = Robolectric.buildActivity(PhotoFragmentActivity.class, show).setup().get();
		// Lets the screen's image load and text binding run before assertShown reads the view.
		idle();
		assertShown(photo, "Local Device", extra.albumname);
		return saved;
	}
}
