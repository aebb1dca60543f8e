/*
 * Recreates MainActivity with all five tabs visited, and a PhotoFragmentActivity, and counts the
 * views under each screen's fragment container. Exactly one child there means the fragment
 * restored from saved state is shown alone, without a second copy beside it.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.cydenex.d33p.coverart.data.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** Screens recreated after a configuration change hold the fragment they had, once. */
public class RecreateTest extends AppTest {

	private static int fragmentViews(Activity screen) {
		// Counts child views, not fragments: each fragment added to the container contributes its
		// root view, so a duplicate fragment shows as 2.
		return ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildCount();
	}

	@Test
	public void tabsOfARecreatedMainActivityHoldOneFragmentEach() throws Exception {
		ActivityController<MainActivity> controller = startMainController();
		// Every tab is visited first so each child activity has built its fragment before
		// recreate; an unvisited tab would have nothing to restore.
		for (int tab = 0; tab < 5; tab++) {
			controller.get().getTabHost().setCurrentTab(tab);
			idle();
		}

		controller.recreate();
		idle();
		for (int tab = 0; tab < 5; tab++) {
			controller.get().getTabHost().setCurrentTab(tab);
			idle();
			FragmentActivity screen = currentTab(controller.get());
			// The message names the tab's screen class when the count is wrong.
			assertEquals(screen.getClass().getSimpleName(), 1, fragmentViews(screen));
		}
	}

	@Test
	public void aRecreatedPhotoScreenShowsOnePhoto() {
		// A stored token keeps MainActivity's sign-in from running; the photo travels under the
		// "photo" extra the screen reads.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("fb_token", "token").commit();
		Photo photo = new Photo();
		photo.filename = new File(SDCARD, "beach.jpg").getPath();
		ActivityController<PhotoFragmentActivity> controller = Robolectric
				.buildActivity(PhotoFragmentActivity.class, new Intent().putExtra("photo", photo)).setup();
		controller.recreate();
		assertEquals(1, fragmentViews(controller.get()));
	}
}
