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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

import static com.cydenex.d33p.coverart.DeviceTabTest.deliver;
import static com.cydenex.d33p.coverart.DeviceTabTest.galleryPicture;
import static com.cydenex.d33p.coverart.DeviceTabTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens recreated after a configuration change keep the fragments they had, once each. */
public class RecreateTest extends AppTest {

	private static int fragmentViews(Activity screen) {
		return ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildCount();
	}

	@Test
	public void tabsOfARecreatedMainActivityKeepTheirFragments() throws Exception {
		ActivityController<MainActivity> controller = startMainController();
		// My photos: a picked photo is shown over the tab.
		DeviceActivity device = DeviceTabTest.openTab(controller.get());
		device.findViewById(R.id.beautify_in_albums).performClick();
		IntentForResult request = shadowOf((Activity) controller.get()).getNextStartedActivityForResult();
		deliver(device, request, new Intent().setData(galleryPicture(device.getContentResolver(), "beach.jpg", picture())));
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
			// My photos holds the photo and, hidden under it, the tab's own fragment.
			assertEquals(screen.getClass().getSimpleName(), tab == 3 ? 2 : 1, fragmentViews(screen));
		}
		assertTrue(FacebookTabsTest.top((FragmentActivity) currentTab(controller.get())) instanceof OurCoverFragment);
		controller.get().getTabHost().setCurrentTab(3);
		assertTrue(FacebookTabsTest.top((FragmentActivity) currentTab(controller.get())) instanceof PhotoFragment);
	}

	@Test
	public void aRecreatedPhotoScreenShowsOnePhoto() {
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
