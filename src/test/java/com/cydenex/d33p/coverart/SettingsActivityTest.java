/*
 * Covers SettingsActivity: the version label, the helper checkbox kept in preferences, the login
 * and logout toggle, a login result reaching a recreated screen, the full-version dialog and the
 * three help pages. openSettings reaches the screen through the canvas tab's Settings button and
 * then builds it from the captured intent, since Robolectric only records started activities.
 * label reads the toggle's text, which names the action the next click takes.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTest {

	private static SettingsActivity openSettings(MainActivity main) {
		// The canvas tab's Settings button, as a user reaches the screen.
		CoverArtFragmentActivity canvas = currentTab(main);
		canvas.findViewById(R.id.cover_art_fragment_setting).performClick();
		Intent intent = shadowOf(canvas).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the recorded intent, so the screen starts with whatever extras the canvas tab
		// put in it.
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private static String label(SettingsActivity settings) {
		return ((TextView) settings.findViewById(R.id.facebook_login)).getText().toString();
	}

	@Test
	public void showsTheVersionAndKeepsTheHelperCheckboxAcrossARestart() {
		SettingsActivity settings = openSettings(startMain());
		assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.ver_num)).getText().toString());

		((CheckBox) settings.findViewById(R.id.disable_helper_checkbox)).setChecked(true);
		// The checkbox writes "disable_fb_helper" as soon as it changes; the fresh instance below
		// reads it back to set itself checked.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("disable_fb_helper", false));
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.disable_helper_checkbox)).isChecked());
	}

	@Test
	public void logoutClearsTheTokenAndLoginStoresANewOne() {
		SettingsActivity settings = openSettings(startMain());
		// startMain left a session stored, so the toggle offers logout first.
		assertEquals(settings.getString(R.string.fb_logout), label(settings));

		// Each click flips the state: the first removes the token and offers login, the second
		// stores a new token, shows a toast and offers logout again.
		settings.findViewById(R.id.facebook_login).performClick();
		assertNull(PreferenceManager.getDefaultSharedPreferences(settings).getString("fb_token", null));
		assertEquals(settings.getString(R.string.fb_login), label(settings));

		settings.findViewById(R.id.facebook_login).performClick();
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(settings).getString("fb_token", null));
		assertEquals("Login Successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(settings.getString(R.string.fb_logout), label(settings));
	}

	@Test
	public void aLoginResultReachingARecreatedScreenIsDropped() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		controller.recreate();
		// The result goes to the instance made by recreate; the toggle still offers login
		// afterwards.
		controller.get().onActivityResult(32665, Activity.RESULT_OK, new Intent());
		assertEquals(controller.get().getString(R.string.fb_login), label(controller.get()));
	}

	@Test
	public void fullVersionDialogOpensTheStorePage() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.get_full_version_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's own view holds the long text at child 0 and the button that opens the store
		// at child 1.
		ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
		assertEquals(settings.getString(R.string.get_full_version_text_long),
				((TextView) content.getChildAt(0)).getText().toString());
		((Button) content.getChildAt(1)).performClick();

		Intent store = shadowOf(settings).getNextStartedActivity();
		// The store page is opened with ACTION_VIEW, and the whole URI is compared, fragment
		// included.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://market.android.com/details?id=com.cydenex.d33p#?t=W251bGwsMSwxLDIxMiwiY29tLmpveWFldGhlci5kMzNwIl0."),
				store.getData());
	}

	@Test
	public void helpListsThreePagesEachOpeningItsAsset() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		String[] pages = { "activate_timeline", "html", "switch_profile_pic" };
		// The help list is opened again for each page; item i must load the i-th folder's
		// main.html from the assets.
		for (int i = 0; i < pages.length; i++) {
			settings.findViewById(R.id.setting_help).performClick();
			AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			ListView items = list.getListView();
			assertEquals(3, items.getAdapter().getCount());
			shadowOf(items).performItemClick(i);
			AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			WebView page = (WebView) shadowOf(help).getView();
			assertEquals("file:///android_asset/" + pages[i] + "/main.html", shadowOf(page).getLastLoadedUrl());
			// Opening the asset proves the file is packaged; a missing page throws and fails the
			// test.
			settings.getAssets().open(pages[i] + "/main.html").close();
		}
	}
}
