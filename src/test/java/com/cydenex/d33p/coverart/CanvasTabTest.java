/*
 * Exercises the canvas tab, CoverArtFragmentActivity as tab 0 of MainActivity, on a 480 px wide
 * screen. It covers preview sizing, the reload after an edit, the source lists' tab switches and
 * State flags, Start over and the tutorial pages. It also covers the Facebook upload and the
 * profile-picture fetch, including runs where the service fails. Temp images are written as
 * single-colour JPEGs with saveJpeg and checked by colour within AppTest's tolerance, and uploads
 * are read back through the app's FQL helper.
 */
package com.cydenex.d33p.coverart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.State;
import com.cydenex.d33p.coverart.helper.FacebookUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CanvasTabTest extends AppTest {

	/**
	 * Parent folders are made because cleanState wiped the sdcard before the test.
	 */
	private static void saveJpeg(String path, int width, int height, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), jpeg(b));
	}

	/** The colour the canvas's frame layer draws in its profile square, on the 480 px wide screen. */
	private static int shownInProfileSquare(CoverArtFragmentActivity canvas) {
		float scale = 480 / 850.0F;
		Bitmap drawn = Bitmap.createBitmap(480, 210, Bitmap.Config.ARGB_8888);
		canvas.findViewById(R.id.cover_art_fragment_layer).draw(new Canvas(drawn));
		// Template point (90, 330) lies inside the profile square 22..157 x 223..358; at scale
		// 0.565 it becomes screen px (50, 186), and the 210 px tall bitmap reaches past the
		// frame's 202 px bottom.
		return drawn.getPixel((int) (90 * scale), (int) (330 * scale));
	}

		private static AlertDialog clickAndGetDialog(CoverArtFragmentActivity canvas, int id) {
		canvas.findViewById(id).performClick();
		// The dialog the click just showed is the latest one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void previewIsScaledToTheScreenAndShowsTheSavedImagesAfterAnEdit() throws Exception {
		ActivityController<MainActivity> controller = startMainController();
		CoverArtFragmentActivity canvas = currentTab(controller.get());
		float scale = 480 / 850.0F;
		ImageView cover = (ImageView) canvas.findViewById(R.id.cover_art_photo);
		// Both sides truncate the same float product, so float rounding cannot make them differ;
		// the cover is about 480 by 178 px.
		assertEquals((int) (850 * scale), cover.getLayoutParams().width);
		assertEquals((int) (315 * scale), cover.getLayoutParams().height);
		// No temp image exists yet, so nothing is drawn.
		assertNull(cover.getDrawable());

		// An edit finishes elsewhere; back on MainActivity the canvas tab shows its images.
		saveJpeg(Constants.TEMP_COVER_PHOTO_PATH, 840, 311, Color.RED);
		saveJpeg(Constants.TEMP_PROFILE_PICTURE_PATH, 180, 180, Color.BLUE);
		State.isFinishEdit = true;
		controller.get().getTabHost().setCurrentTab(3);
		// A pause and resume on another tab with isFinishEdit set mimics returning from an edit
		// screen.
		controller.pause().resume();
		idle();

		// Resuming after an edit brings the canvas tab back to the front.
		assertEquals(0, controller.get().getTabHost().getCurrentTab());
		Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		assertEquals(210, shown.getWidth());
		assertColor(Color.RED, shown.getPixel(100, 40));
		assertColor(Color.BLUE, shownInProfileSquare(canvas));
	}

	@Test
	public void sourceListsSwitchToTheNamedTabAndSetTheState() {
		MainActivity main = startMain();
		// Each row is the view to click, then the expected tab for each list item in order; -1
		// marks an item that is skipped. The cover list's first item leads to tab 4, the seamless
		// list's first to tab 1.
		int[][] lists = { { R.id.cover_art_photo, 4, 1, 2, 3 }, { R.id.cover_art_profile_pic, -1, 1, 2, 3 },
				{ R.id.cover_art_fragment_seamless, 1, 2, 3 } };
		for (int[] list : lists) {
			for (int item = 0; item < list.length - 1; item++) {
				// Profile item 0 loads the existing picture instead of switching tab; the last two
				// tests cover it.
				if (list[item + 1] < 0) {
					continue;
				}
				// State is reset for every item so the flags checked below come from this click
				// alone.
				State.resetState();
				State.SELECT_WHICH_PHOTO = State.COVER_PHOTO;
				main.getTabHost().setCurrentTab(0);
				AlertDialog dialog = clickAndGetDialog((CoverArtFragmentActivity) currentTab(main), list[0]);
				shadowOf(dialog.getListView()).performItemClick(item);
				assertEquals(list[item + 1], main.getTabHost().getCurrentTab());
				assertTrue(State.isChoseOptionOfPhoto);
				assertEquals(list[0] == R.id.cover_art_fragment_seamless, State.isSeamlessMode);
				// Every list but the profile one leaves the cover selected.
				assertEquals(list[0] != R.id.cover_art_profile_pic, State.SELECT_WHICH_PHOTO);
			}
		}
	}

	@Test
	public void startOverAsksWhenATempImageExistsAndClearsEverything() throws Exception {
		CoverArtFragmentActivity canvas = currentTab(startMain());
		saveJpeg(Constants.TEMP_COVER_PHOTO_PATH, 840, 311, Color.RED);
		State.isChoseOptionOfPhoto = true;
		State.isFinishEdit = true;

		// A temp cover exists, so Start over asks first.
		AlertDialog ask = clickAndGetDialog(canvas, R.id.cover_art_fragment_startover);
		assertEquals(canvas.getString(R.string.confirm_startover), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(Constants.TEMP_COVER_PHOTO_PATH).exists());
		assertFalse(State.isChoseOptionOfPhoto || State.isFinishEdit);

		// With nothing saved it clears at once, without asking.
		State.isChoseOptionOfPhoto = true;
		canvas.findViewById(R.id.cover_art_fragment_startover).performClick();
		// The latest dialog is still the earlier one, so no new question was shown.
		assertEquals(ask, ShadowAlertDialog.getLatestDialog());
		assertFalse(State.isChoseOptionOfPhoto);
	}

	@Test
	public void tutorialListsThreeHelpPagesEachOnItsAsset() throws Exception {
		CoverArtFragmentActivity canvas = currentTab(startMain());
		String[] pages = { "activate_timeline", "html", "switch_profile_pic" };
		for (int i = 0; i < pages.length; i++) {
			AlertDialog list = clickAndGetDialog(canvas, R.id.cover_art_fragment_tutorial);
			// The list holds exactly the three pages checked below.
			assertEquals(3, list.getListView().getAdapter().getCount());
			shadowOf(list.getListView()).performItemClick(i);
			WebView page = (WebView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
			assertEquals("file:///android_asset/" + pages[i] + "/main.html", shadowOf(page).getLastLoadedUrl());
			// open() throws if the asset is missing, so this proves the loaded page exists in the
			// assets.
			canvas.getAssets().open(pages[i] + "/main.html").close();
		}
	}

	@Test
	public void uploadWithoutASessionAsksToLogin() {
		MainActivity main = startMain();
		// Removing the stored token leaves no Facebook session.
		PreferenceManager.getDefaultSharedPreferences(main).edit().remove("fb_token").commit();
		AlertDialog login = clickAndGetDialog((CoverArtFragmentActivity) currentTab(main), R.id.upload_and_share);
		assertEquals("Please login your facebook account", shadowOf(login).getMessage().toString());
	}

	@Test
	public void uploadSendsTheWatermarkedCoverAndTheProfileToTheirAlbums() throws Exception {
		final CoverArtFragmentActivity canvas = currentTab(startMain());
		saveJpeg(Constants.TEMP_COVER_PHOTO_PATH, 840, 311, Color.RED);
		saveJpeg(Constants.TEMP_PROFILE_PICTURE_PATH, 180, 180, Color.BLUE);

		AlertDialog confirm = clickAndGetDialog(canvas, R.id.upload_and_share);
		assertEquals(canvas.getString(R.string.confirm_share), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The upload runs in the background; its success toast marks the end.
		waitFor("the upload", () -> "upload successful".equals(ShadowToast.getTextOfLatestToast()));

		Bitmap cover = newestPhotoOf(canvas, canvas.getString(R.string.fb_cover_album_name));
		assertEquals(840, cover.getWidth());
		assertColor(Color.RED, cover.getPixel(10, 10));
		// The free build's watermark sits 20 px from the right and 10 px from the bottom.
		Bitmap mark = BitmapFactory.decodeResource(canvas.getResources(), R.drawable.deep_watermark_logo);
		// Samples the centre of where the watermark sits, which should read light grey.
		assertColor(0xFFE0E0E0, cover.getPixel(840 - 20 - mark.getWidth() / 2, 311 - 10 - mark.getHeight() / 2));
		Bitmap profile = newestPhotoOf(canvas, canvas.getString(R.string.fb_profile_album_name));
		// Centre of the 180 px profile image written above.
		assertColor(Color.BLUE, profile.getPixel(90, 90));
		// The switch-cover help follows, unless it is disabled in Settings.
		WebView help = (WebView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		// The help shown is the html asset, the second tutorial page.
		assertEquals("file:///android_asset/html/main.html", shadowOf(help).getLastLoadedUrl());

		PreferenceManager.getDefaultSharedPreferences(canvas).edit().putBoolean("disable_fb_helper", true).commit();
		AlertDialog again = clickAndGetDialog(canvas, R.id.upload_and_share);
		// Cleared so waitFor cannot match the first upload's toast.
		ShadowToast.reset();
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		waitFor("the second upload", () -> "upload successful".equals(ShadowToast.getTextOfLatestToast()));
		// With the help disabled, the latest dialog is still the upload's progress dialog rather
		// than a help page.
		assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void uploadThatFailsIsToldAndNotMarkedFinished() throws Exception {
		final CoverArtFragmentActivity canvas = currentTab(startMain());
		// A cover that can't be decoded.
		new File(Constants.TEMP_COVER_PHOTO_PATH).getParentFile().mkdirs();
		// Three bytes that are not a valid JPEG.
		Files.write(new File(Constants.TEMP_COVER_PHOTO_PATH).toPath(), new byte[] { 1, 2, 3 });
		assertUploadFails(canvas);

		// A post that Facebook can't store: its uploads folder can't be made.
		saveJpeg(Constants.TEMP_COVER_PHOTO_PATH, 840, 311, Color.RED);
		File notAFolder = new File(SDCARD, "uploads");
		// A plain file where the uploads folder should be makes the photos folder below it
		// impossible to create.
		assertTrue(notAFolder.createNewFile());
		System.setProperty("facebook.uploads", new File(notAFolder, "photos").getPath());
		try {
			assertUploadFails(canvas);
		} finally {
			// Cleared in finally so later tests upload normally.
			System.clearProperty("facebook.uploads");
		}
	}

	private static void assertUploadFails(CoverArtFragmentActivity canvas) throws Exception {
		ShadowToast.reset();
		clickAndGetDialog(canvas, R.id.upload_and_share).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the upload to end", () -> ShadowToast.getTextOfLatestToast() != null);
		// The toast text doubles as the failure message if it does not start with "Error: ".
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		assertFalse(State.isFinishEdit);
	}

	/** The newest photo of the signed-in user's album of that name, read back through the app's FQL helper. */
	private static Bitmap newestPhotoOf(CoverArtFragmentActivity canvas, String album) throws Exception {
		JSONArray albums = FacebookUtils.fqlQuery(FacebookUtils.getFacebook(canvas),
				"SELECT object_id FROM album WHERE owner=me() AND name='" + album + "'");
		assertEquals(1, albums.length());
		// Sorted newest first by modified time, with pid breaking ties, and limited to one row.
		JSONArray photos = FacebookUtils.fqlQuery(FacebookUtils.getFacebook(canvas),
				"SELECT src_big FROM photo WHERE album_object_id=\"" + albums.getJSONObject(0).getString("object_id")
						+ "\" ORDER BY modified DESC, pid DESC LIMIT 1");
		JSONObject photo = photos.getJSONObject(0);
		// src_big is a URL, read and decoded directly.
		return BitmapFactory.decodeStream(new URL(photo.getString("src_big")).openStream());
	}

	@Test
	public void existingProfilePicIsTheSignedInUsersGraphPicture() throws Exception {
		CoverArtFragmentActivity canvas = currentTab(startMain());
		AlertDialog list = clickAndGetDialog(canvas, R.id.cover_art_profile_pic);
		shadowOf(list.getListView()).performItemClick(0);
		final AlertDialog spinner = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A new dialog, the spinner, replaces the list while the picture is fetched.
		assertNotSame(list, spinner);
		waitFor("the spinner to close", () -> !spinner.isShowing());

		JSONArray me = FacebookUtils.fqlQuery(FacebookUtils.getFacebook(canvas),
				"SELECT pic_square FROM user WHERE uid=me()");
		Bitmap graph = BitmapFactory.decodeStream(new URL(me.getJSONObject(0).getString("pic_square")).openStream());
		Bitmap saved = BitmapFactory.decodeFile(Constants.TEMP_PROFILE_PICTURE_PATH);
		// Equal widths show that the graph picture is saved without resizing.
		assertEquals(graph.getWidth(), saved.getWidth());
		int color = graph.getPixel(graph.getWidth() / 2, graph.getHeight() / 2);
		assertColor(color, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		assertColor(color, shownInProfileSquare(canvas));
	}

	@Test
	public void existingProfilePicThatCantBeFetchedKeepsTheSavedOne() throws Exception {
		CoverArtFragmentActivity canvas = currentTab(startMain());
		saveJpeg(Constants.TEMP_PROFILE_PICTURE_PATH, 180, 180, Color.BLUE);
		// facebookDown returns the restoring task, run in finally so a failure cannot leave
		// Facebook unreachable for later tests.
		Runnable facebookUp = facebookDown();
		try {
			shadowOf(clickAndGetDialog(canvas, R.id.cover_art_profile_pic).getListView()).performItemClick(0);
			final AlertDialog spinner = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			waitFor("the spinner to close", () -> !spinner.isShowing());
		} finally {
			facebookUp.run();
		}
		// The earlier blue image is neither overwritten nor hidden when the fetch fails.
		assertColor(Color.BLUE, BitmapFactory.decodeFile(Constants.TEMP_PROFILE_PICTURE_PATH).getPixel(90, 90));
		assertColor(Color.BLUE, shownInProfileSquare(canvas));
	}
}
