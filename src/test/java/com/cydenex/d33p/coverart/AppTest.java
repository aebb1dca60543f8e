/*
 * Base class for the app's Robolectric tests. Before each test it wipes and recreates
 * target/sdcard as external storage and resets State and the image cache, so no file or static
 * flag leaks between tests. The static helpers start MainActivity, reach the shown tab's activity,
 * pump the main looper while worker threads post results, collect visible texts, encode JPEGs,
 * compare colours loosely and cut Facebook off for a while.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydenex.d33p.coverart.data.State;
import com.cydenex.d33p.coverart.helper.ImageCache;
import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app's static state starts clean, external storage is one fixed
 * folder, and helpers start the app as a user does and wait for its background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Resolved once against the working directory, so every test uses the same absolute folder.
	 */
	static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	@Before
	public void cleanState() {
		deleteAll(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		State.resetState();
		// Cover is the default target for every test unless the test picks the profile itself.
		State.SELECT_WHICH_PHOTO = State.COVER_PHOTO;
		ImageCache.removeAllCache();
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty folder; a missing path gives a
	 * null listing and a false delete, and both are ignored.
	 */
	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	/** Starts the launcher; with no stored session it signs in and restarts, as on a device. */
	static ActivityController<MainActivity> startMainController() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		if (controller.get().isFinishing()) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
		}
		idle();
		return controller;
	}

	static MainActivity startMain() {
		return startMainController().get();
	}

	/** The activity of the tab that is showing. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T currentTab(TabActivity host) {
		return (T) host.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs what the main thread has queued, giving background threads a moment. */
	static void idle() {
		// Five rounds of 50 ms looper time plus 20 ms real sleep: 250 ms of simulated time and
		// about 100 ms for worker threads.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(20);
		}
	}

	/** Idles until the condition holds (background loaders post their results to the UI). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds with 25 ms of real sleep each, about 5 s plus run time; the final
		// assert checks once more so a timeout names what was awaited.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			sleep(25);
		}
		assertTrue("timed out waiting for " + what, condition.call());
	}

	/** Every text shown under the view, in order. */
	static List<String> texts(View v) {
		List<String> all = new ArrayList<String>();
		// Hidden TextViews are skipped, and subclasses such as Button count as texts.
		if (v instanceof TextView && v.isShown()) {
			all.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}

	static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** Same colour give or take JPEG's error. */
	static void assertColor(int expected, int actual) {
		// Largest per-channel gap, with alpha ignored: #FF0000 against #D81010 gives max(39, 16,
		// 16) = 39, under 48, so it passes.
		int diff = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(
				Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
		assertTrue(String.format("expected #%06x, was #%06x", expected & 0xffffff, actual & 0xffffff), diff < 48);
	}

	/**
	 * Facebook can't be reached until the returned task runs: the stand-in's graph is set aside
	 * and the script it would load instead is missing, so every request fails.
	 */
	static Runnable facebookDown() {
		// The static field and the system property are both changed here, and the returned
		// Runnable restores them; callers run it in finally.
		final Object graph = ReflectionHelpers.getStaticField(Facebook.class, "sGraph");
		ReflectionHelpers.setStaticField(Facebook.class, "sGraph", null);
		System.setProperty("facebook.graph", "target/no-such-graph.sql");
		return () -> {
			System.clearProperty("facebook.graph");
			ReflectionHelpers.setStaticField(Facebook.class, "sGraph", graph);
		};
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
