/*
 * Checks MainActivity's start-up, its ad refresh timer and the quit dialog shown for Back on an
 * empty stack. The first test follows the path with no stored session, where sign-in stores
 * "fb_token", finishes the activity and starts it again through a new intent; the others store a
 * session first, directly or through AppTest's startMain. Ad requests are counted from lines
 * logged under the "AdView" tag.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cydenex.d33p.coverart.data.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

	@Test
	public void startSignsInThenShowsFiveTabsTheCanvasAndTheAd() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// No stored session: sign-in stores the token and restarts MainActivity.
		assertTrue(first.get().isFinishing());
		// The restart is only recorded by Robolectric, so the second instance is built below from
		// that same intent, as a device would start it.
		Intent restart = shadowOf((Activity) first.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(first.get()).getString("fb_token", null));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertFalse(main.isFinishing());
		String[] titles = { "Canvas", "News Feed", "Me & Friends", "My Photos", "Cover Art" };
		// One tab indicator per title, in this order; each indicator's android.R.id.title text is
		// its label.
		assertEquals(titles.length, main.getTabWidget().getChildCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) main.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}
		assertEquals(0, main.getTabHost().getCurrentTab());
		CoverArtFragmentActivity canvas = currentTab(main);
		assertNotNull(canvas.findViewById(R.id.cover_art_fragment_layer));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_ad).getVisibility());
	}

	@Test
	public void adIsRefreshedEveryTenSecondsAndOnEachTabSwitch() {
		// A stored session, so that only one MainActivity runs its refresh.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("fb_token", "token").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		int before = adRequests();
		// Ten seconds of looper time run the delayed refresh once; the tab switch then requests at
		// once, without idling.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(before + 1, adRequests());
		main.getTabHost().setCurrentTab(4);
		assertEquals(before + 2, adRequests());
		// A destroyed MainActivity refreshes no more.
		controller.pause().stop().destroy();
		// Thirty more seconds would be three more refreshes if the timer were still posted after
		// destroy.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(before + 2, adRequests());
	}

	private static int adRequests() {
		// Each ad request logs one line under "AdView", so the count grows by one per request;
		// tests compare against a count taken earlier, since setup may already have logged.
		return ShadowLog.getLogsForTag("AdView").size();
	}

	@Test
	public void backOnAnEmptyStackAsksToQuitAndYesDeletesTheScratchImages() throws Exception {
		MainActivity main = startMain();
		File cover = new File(Constants.TEMP_COVER_PHOTO_PATH);
		File profile = new File(Constants.TEMP_PROFILE_PICTURE_PATH);
		// The parent directory may not exist in a fresh test run; both createNewFile calls must
		// return true, so neither file existed before.
		cover.getParentFile().mkdirs();
		assertTrue(cover.createNewFile() && profile.createNewFile());

		// True means MainActivity took the Back press and asked instead of finishing at once.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.quit_confirm), shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the Yes button run before the files and finishing are checked.
		idle();

		assertFalse(cover.exists() || profile.exists());
		assertTrue(main.isFinishing());
	}
}
