/*
 * Exercises the helper classes directly: DatabaseHelper's photo table and upgrade, ImageCache's
 * two caches, Helper's scaled decoding, orientation and watermark, FragmentState,
 * ActivityTracker's session timeout, RefreshState's flags and FacebookUtils' stored session. Each
 * test builds only the data it needs, such as a table row from photo(), a raw drawable from raw()
 * or a PNG in external storage. It then checks the helper's answer against numbers worked out
 * beside the assertions.
 */
package com.cydenex.d33p.coverart.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cydenex.d33p.coverart.AppTest;
import com.cydenex.d33p.coverart.R;
import com.cydenex.d33p.coverart.TimelineActivity;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.Photo;
import com.facebook.android.Facebook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on, through the helpers' own calls. */
public class HelpersTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void photoTableKeepsSavedPhotosAndAnswersTheCachedLookups() {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM photo", null);
		// Column names and their order must match exactly, and COLUMN_COUNT must equal their
		// number.
		assertEquals(Arrays.asList("_id", "pid", "filename", "filename_beautified", "owner", "src", "srcBig",
				"timestamp", "owner_name", "owner_first_name", "owner_last_name", "album_name", "create_time",
				"photoId", "caption", "filename_beautified_with_frame", "cover_photo", "photo_pic"),
				Arrays.asList(c.getColumnNames()));
		assertEquals(DatabaseHelper.COLUMN_COUNT, c.getColumnCount());
		c.close();
		DatabaseHelper.updateDBTOV2(db); // already the latest table: left as it is

		// savePhoto answers the new row id, which is positive on success.
		assertTrue(DatabaseHelper.savePhoto(db, photo("9001")) > 0);
		assertTrue(DatabaseHelper.isCachedPhoto(db, "9001"));
		assertFalse(DatabaseHelper.isCachedPhoto(db, "9002"));
		// isCachedMoreOne only turns true when two rows share a photoId; one saved row leaves it
		// false.
		assertFalse(DatabaseHelper.isCachedMoreOne(db, "9001"));
		assertFalse(DatabaseHelper.isCachedPhotoWithD33Pified(db, "9001"));
		assertFalse(DatabaseHelper.isCachedPhotoWithFrame(db, "9001"));
		Photo back = DatabaseHelper.copyFromCursor(db, "9001");
		assertEquals(Arrays.asList("p1", "/sd/1.jpg", "Trips", "p.jpg"),
				Arrays.asList(back.id, back.filename, back.albumname, back.profile_pic));

		// Each lookup turns true once the column it reads is filled: the D33Pified check reads
		// filename_beautified_with_frame, the frame check reads filename_beautified.
		db.execSQL("UPDATE photo SET filename_beautified_with_frame = '/sd/1f.jpg' WHERE photoId = '9001'");
		assertTrue(DatabaseHelper.isCachedPhotoWithD33Pified(db, "9001"));
		db.execSQL("UPDATE photo SET filename_beautified = '/sd/1b.jpg' WHERE photoId = '9001'");
		assertTrue(DatabaseHelper.isCachedPhotoWithFrame(db, "9001"));
		// Saving the same photoId again adds a second row instead of replacing the first, so
		// isCachedMoreOne turns true.
		DatabaseHelper.savePhoto(db, photo("9001"));
		assertTrue(DatabaseHelper.isCachedMoreOne(db, "9001"));
		db.close();
	}

	@Test
	public void updateToV2AddsTheNewColumnsToAnOldTable() {
		// A null path gives an in-memory database, so the old table starts empty and leaves
		// nothing behind.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// The old schema has 10 columns and lacks owner_name, album_name, create_time, photoId,
		// caption and the later file columns.
		db.execSQL("CREATE TABLE photo (_id INTEGER PRIMARY KEY, pid TEXT, filename TEXT, filename_beautified TEXT,"
				+ " owner TEXT, src TEXT, srcBig TEXT, timestamp LONG, owner_first_name TEXT, owner_last_name TEXT)");
		db.execSQL("INSERT INTO photo (pid, filename) VALUES ('old', '/sd/old.jpg')");

		DatabaseHelper.updateDBTOV2(db);
		// The upgrade keeps the existing row, and table_info answers one row per column
		// afterwards.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "photo", "filename = '/sd/old.jpg'"));
		Cursor c = db.rawQuery("PRAGMA table_info(photo)", null);
		assertEquals(DatabaseHelper.COLUMN_COUNT, c.getCount());
		c.close();
		DatabaseHelper.savePhoto(db, photo("9001"));
		assertTrue(DatabaseHelper.isCachedPhoto(db, "9001"));
		db.close();
	}

	@Test
	public void imageCacheHitsEvictsAndRemoveAllKeepsTheResourceIdCache() throws Exception {
		// The string-keyed cache decodes at half width, 850 to 425; the second lookup returns the
		// same bitmap from an empty stream, so the cache never read it.
		Bitmap cover = ImageCache.getBitmapFromRes("7", raw(R.drawable.frame_01));
		assertEquals(850 / 2, cover.getWidth());
		assertSame(cover, ImageCache.getBitmapFromRes("7", empty()));
		ImageCache.removeBitmap("7");
		// After removeBitmap, and again after recycle, a lookup decodes a new bitmap instead of
		// returning the old one.
		Bitmap again = ImageCache.getBitmapFromRes("7", raw(R.drawable.frame_01));
		assertNotSame(cover, again);
		again.recycle();
		assertNotSame(again, ImageCache.getBitmapFromRes("7", raw(R.drawable.frame_01)));

		// The resource-id overload keeps the full 850 width in its own cache, which removeAllCache
		// leaves; key "7" is gone, so its empty stream decodes to null.
		Bitmap full = ImageCache.getBitmapFromRes(R.drawable.frame_02, raw(R.drawable.frame_02));
		assertEquals(850, full.getWidth());
		ImageCache.removeAllCache();
		assertSame(full, ImageCache.getBitmapFromRes(R.drawable.frame_02, empty()));
		assertNull(ImageCache.getBitmapFromRes("7", empty()));
	}

	@Test
	public void thumbnailAndBigPhotoOfOneFacebookPhotoAreCachedApart() {
		Bitmap thumbnail = ImageCache.getBitmapByPID(app, "100000001_101");
		Bitmap big = ImageCache.getBigBitmapByPID(app, "100000001_101");
		// Thumbnail and big photo of one PID come back at 64 and 160 wide, so they are separate
		// entries; a repeat thumbnail lookup answers the cached object.
		assertEquals(Arrays.asList(64, 160), Arrays.asList(thumbnail.getWidth(), big.getWidth()));
		assertSame(thumbnail, ImageCache.getBitmapByPID(app, "100000001_101"));
	}

	@Test
	public void clearFragmentRemovesEveryFragmentSetForTheActivity() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		List<Fragment> added = new ArrayList<Fragment>();
		for (int i = 0; i < 3; i++) {
			Fragment f = new Fragment();
			// Added by tag with no container; setFragment records each fragment under the activity
			// for clearFragment to remove.
			activity.getSupportFragmentManager().beginTransaction().add(f, "f" + i).commit();
			FragmentState.setFragment(activity, f);
			added.add(f);
		}
		activity.getSupportFragmentManager().executePendingTransactions();

		FragmentState.clearFragment(activity);
		// The removal clearFragment commits is asynchronous, so pending transactions run before
		// isAdded is checked.
		activity.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : added) {
			assertFalse(f.isAdded());
		}
	}

	/** Robolectric's clock drives System.currentTimeMillis in an instrumented package. */
	@Test
	@Config(instrumentedPackages = "com.cydenex.d33p.coverart.helper")
	public void trackerStartsANewSessionAfterThirtyMinutesForEachActivity() {
		Activity a = Robolectric.setupActivity(TimelineActivity.class);
		Activity b = Robolectric.setupActivity(TimelineActivity.class);
		ActivityTracker.getTracker(a);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
		ActivityTracker.getTracker(b);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		// a's session began at 0 and b's at 20 minutes; at exactly 30 minutes a gets no new
		// session, since more than 30 minutes must pass.
		assertEquals(0, newSessions(a));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// At 30:01 a restarts; b, only 10:01 old, does not, and a's new session is seconds old on
		// the next call.
		assertEquals(1, newSessions(a));
		assertEquals(0, newSessions(b));
		assertEquals(0, newSessions(a));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
		// At 50:01 b's session is 30:01 old and restarts; checking did not reset its start, only a
		// new session does.
		assertEquals(1, newSessions(b));
	}

	/** Sessions restarted by one getTracker call for this activity. */
	private static int newSessions(Activity activity) {
		// Clears earlier logs so only the messages from this one call are counted.
		ShadowLog.reset();
		ActivityTracker.getTracker(activity);
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Google Analytics")) {
			n += "start new session".equals(item.msg) ? 1 : 0;
		}
		return n;
	}

	/** As the feed tabs use them: MainActivity clears both flags, Settings sets them, a tab clears its own. */
	@Test
	public void refreshFlagsAsTheFeedTabsUseThem() {
		RefreshState.changeState(false);
		assertFalse(RefreshState.isNeedtoUpdateFragment("MeFragment"));
		// changeState sets or clears every tab's flag at once; setFragmentUpdate then clears one,
		// leaving the others set.
		RefreshState.changeState(true);
		RefreshState.setFragmentUpdate("MeFragment", false);
		assertFalse(RefreshState.isNeedtoUpdateFragment("MeFragment"));
		assertTrue(RefreshState.isNeedtoUpdateFragment("FriendsFragment"));
	}

	@Test
	public void scaledDecodersTakeThePowerOfTwoThatFits() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "800x600.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// The file path decoder hits the requested width exactly: 800 wide is asked for 400 and
		// gives 400.
		assertEquals(400, Helper.getScaledBitmapByWidth(file.getPath(), 400).getWidth());
		// 850 px wide: halving three times is the first to fit the thumbnail width of 200.
		assertEquals(850 / 8, Helper.getScaledBitmapByWidth(app, R.drawable.frame_01, Constants.THUMBNAIL_WIDTH).getWidth());
		// 800x600x4 bytes = 1,920,000: a quarter of that fits 480,000 exactly.
		Bitmap fitted = Helper.getScaledBitmapByMemorySize(file.getPath(), 480000);
		// 800x600 at 4 bytes a pixel is 1,920,000 bytes; dividing each side by 2 gives 400x300 and
		// 480,000 bytes, which fits the limit.
		assertEquals(Arrays.asList(400, 300), Arrays.asList(fitted.getWidth(), fitted.getHeight()));
	}

	@Test
	public void orientationOfAFileThatCantBeReadIsNull() {
		// A missing file gives null instead of an exception.
		assertNull(Helper.getImageOrientation(new File(Environment.getExternalStorageDirectory(), "missing.jpg").getPath()));
	}

	@Test
	public void waterMarkSitsAtTheBottomRightWithTheLogoToItsLeft() throws Exception {
		// The source is all blue, so any pixel the watermark does not cover reads BLUE.
		Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLUE);
		Bitmap mark = BitmapFactory.decodeStream(raw(R.drawable.deep_watermark_logo));
		Bitmap logo = BitmapFactory.decodeStream(raw(R.drawable.avail_market_logo1));
		// The two drawables' sizes, mark 120x40 and logo 80x30, set the rectangles checked below.
		assertEquals(Arrays.asList(120, 40, 80, 30),
				Arrays.asList(mark.getWidth(), mark.getHeight(), logo.getWidth(), logo.getHeight()));

		// The 20 passed sets the mark's distance from the right edge: 400 - 20 - 120 = 260 as its
		// left.
		Bitmap out = Helper.addWaterMark(app, src, R.drawable.deep_watermark_logo, 20);
		// Mark: x 260..379 (20 from the right), y 150..189 (10 from the bottom).
		assertRect(out, 260, 150, 379, 189, mark.getPixel(0, 0));
		// Logo: 10 to the mark's left, x 170..249, y 165..194 (5 from the bottom).
		assertRect(out, 170, 165, 249, 194, logo.getPixel(0, 0));
		// The point (300, 170) lies inside the mark's rectangle yet the source is still blue, so
		// the marks are drawn onto another bitmap.
		assertEquals(Color.BLUE, src.getPixel(300, 170));
	}

	/** The rectangle's corners have this colour; just outside them is the source's blue. */
	private static void assertRect(Bitmap b, int left, int top, int right, int bottom, int color) {
		// Only the two corners are checked, with one pixel beyond on each side: left-1 and top-1
		// at the top-left, right+1 and bottom+1 at the bottom-right.
		assertEquals(Arrays.asList(color, color, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE),
				Arrays.asList(b.getPixel(left, top), b.getPixel(right, bottom), b.getPixel(left - 1, top),
						b.getPixel(left, top - 1), b.getPixel(right + 1, bottom), b.getPixel(right, bottom + 1)));
	}

	@Test
	public void getFacebookReadsTheTokenAndExpiryAsMainActivityStoresThem() {
		// With no token stored the session is not valid.
		assertFalse(FacebookUtils.getFacebook(app).isSessionValid());

		// An expiry one hour ahead in milliseconds; with a token and a future expiry the session
		// counts as valid.
		long expires = System.currentTimeMillis() + 3600000L;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("fb_exp", expires)
				.putString("fb_token", "token-1").commit();
		Facebook stored = FacebookUtils.getFacebook(app);
		assertEquals("token-1", stored.getAccessToken());
		assertEquals(expires, stored.getAccessExpires());
		assertTrue(stored.isSessionValid());
	}

	private static Photo photo(String photoId) {
		// Fills only the fields the lookups read back; id stays "p1" while photoId varies per
		// call.
		Photo p = new Photo();
		p.id = "p1";
		p.photoId = photoId;
		p.filename = "/sd/1.jpg";
		p.albumname = "Trips";
		p.profile_pic = "p.jpg";
		return p;
	}

	private InputStream raw(int id) {
		return app.getResources().openRawResource(id);
	}

	private static InputStream empty() {
		// An empty stream: a lookup served from the cache never reads it, and one that has to
		// decode gets nothing and answers null.
		return new ByteArrayInputStream(new byte[0]);
	}
}
