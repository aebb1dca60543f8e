/*
 * Drives the tabs that read from Facebook end to end under Robolectric: the News Feed wall into
 * the photo gallery and on to the edit screen, the friends list down through albums to one photo,
 * load failures, and rebuilding a visited tab after a new login. The static helpers find the
 * fragment on top of a screen's container, wait until given texts appear, click adapter rows and
 * swipe a view. The click and swipe helpers idle the main looper afterwards, so the fragment
 * transactions and loads they post have run before the test asserts. Tests rest on AppTest's
 * startMain, currentTab, waitFor, texts, idle and facebookDown, and on fixed data counts: four
 * wall photos, five people, two albums.
 */
package com.cydenex.d33p.coverart;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.helper.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookTabsTest extends AppTest {

	/**
	 * Answers the fragment now in the screen's R.id.fragment_container; after a push or a pop it
	 * changes, so tests call it again instead of keeping the result.
	 */
	static Fragment top(FragmentActivity tab) {
		return tab.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static void waitForShown(final View root, final String... shown) throws Exception {
		// The label is the printed array, such as "[A, B]", so a timeout names what was awaited;
		// the wait ends once every given text is among root's texts, in any order and among
		// others.
		waitFor(java.util.Arrays.toString(shown), () -> texts(root).containsAll(java.util.Arrays.asList(shown)));
	}

	static void clickItem(AdapterView<?> list, int position) {
		// getChildAt takes an index among the rows on screen, not an adapter position, so the
		// first visible position is subtracted; with position 1 and nothing scrolled, the row is
		// child 1.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Lets the fragment transaction and any load posted by the click run before the caller
		// looks at the new top fragment.
		idle();
	}

	/**
	 * Drags a finger along y 20 from fromX to toX over 200 ms; 300 to 150 moves left and selects
	 * the next item, 150 to 300 the previous one.
	 */
	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 20, 0));
		// The fragment's listener takes the move and the up, so the gallery's own detector still
		// waits to call the down a long press: end that wait, as the lifted finger means.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_CANCEL, toX, 20, 0));
		// The gallery's fling reposts itself at once until its scroller ends: let the clock run
		// between its steps, as a device's does.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The 1000-step bound keeps a fling that never settles from hanging the test; at 5 ms a
		// step that is at most 5 seconds of clock.
		for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
			looper.runOneTask();
		}
		idle();
	}

	@Test
	public void newsFeedShowsTheStreamPhotosAndOpensThemInTheGallery() throws Exception {
		MainActivity main = startMain();
		// Tab 1 is News Feed, in the title order MainActivityTest checks.
		main.getTabHost().setCurrentTab(1);
		final MeFragment feed = currentTab(main);
		final AdapterView<?> grid = (AdapterView<?>) feed.findViewById(R.id.grid);
		waitFor("the wall photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

		// The gallery opens at the position clicked in the grid, and the left arrow shows because
		// this is not the first photo.
		clickItem(grid, 1);
		final View photo = top(feed).getView();
		final Gallery gallery = (Gallery) photo.findViewById(R.id.image_gallery);
		assertEquals(1, gallery.getSelectedItemPosition());
		waitForShown(photo, "Liam Kowalski", "Bike Tour", "Day one: 80 km");
		assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_arror_left).getVisibility());

		// The right arrow moves to position 2; the leftward swipe then moves to 3 and the
		// rightward one back to 2.
		photo.findViewById(R.id.photo_arror_right).performClick();
		waitForShown(photo, "Liam Kowalski", "Bike Tour", "Flat tyre stop");
		swipe(gallery, 300, 150);
		assertEquals(3, gallery.getSelectedItemPosition());
		waitForShown(photo, "Grace Davenport", "Beach Day", "Sandcastle");
		swipe(gallery, 150, 300);
		assertEquals(2, gallery.getSelectedItemPosition());

		// Download and beautify: the option list, then the edit screen with this photo.
		photo.findViewById(R.id.download).performClick();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The download dialog offers three options; item 0 starts the edit screen for the photo at
		// the gallery's current position.
		assertEquals(3, options.getListView().getAdapter().getCount());
		shadowOf(options.getListView()).performItemClick(0);
		Intent edit = shadowOf(feed).getNextStartedActivity();
		assertEquals(CoverArtActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen's extra is keyed "Photo", while PhotoFragmentActivity in other tests
		// reads "photo".
		Photo chosen = (Photo) edit.getSerializableExtra("Photo");
		assertTrue(chosen.srcBig.endsWith("photo402_big.png"));
		assertTrue(chosen.editable);

		// Back pops the photo view and shows the wall again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back only queues the pop; idling runs it before the wall is checked.
		idle();
		assertTrue(top(feed) instanceof WallFragment);
		assertTrue(top(feed).isVisible());
	}

	/** Opens Me & Friends and waits for its five people; returns the list. */
	static ListView friendsList(MainActivity main) throws Exception {
		// Tab 2 is Me & Friends; its FriendsFragment holds FriendListFragment on top of its own
		// container, so two top() lookups are needed.
		main.getTabHost().setCurrentTab(2);
		final ListView list = ((FriendListFragment) top((FriendsFragment) currentTab(main))).getListView();
		waitFor("the friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		return list;
	}

	@Test
	public void friendsListYouFirstThenFriendsByLastNameDownToAPhoto() throws Exception {
		MainActivity main = startMain();
		final ListView list = friendsList(main);
		final FriendsFragment friends = currentTab(main);
		waitForShown(list, "Nora", "Whitfield", "Hana", "Abe", "Grace", "Davenport", "Liam", "Kowalski", "Oscar", "Pellegrini");
		List<String> shown = texts(list);
		// The signed-in user comes first with first and last name, so index 1 is the user's last
		// name; friends follow ordered by last name.
		assertEquals("Whitfield", shown.get(1));
		assertTrue(shown.indexOf("Abe") < shown.indexOf("Davenport") && shown.indexOf("Davenport") < shown.indexOf("Kowalski")
				&& shown.indexOf("Kowalski") < shown.indexOf("Pellegrini"));

		// Position 1 is the first friend after the user; album labels carry the photo count in
		// parentheses.
		clickItem(list, 1);
		final ListView albums = ((AlbumsFragment) top(friends)).getListView();
		waitFor("Hana's albums", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
		waitForShown(albums, "Garden (2)", "City Lights (2)");

		clickItem(albums, 0);
		final AdapterView<?> grid = (AdapterView<?>) top(friends).getView().findViewById(R.id.grid);
		waitFor("the album's photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		clickItem(grid, 1);
		assertTrue(top(friends) instanceof PhotoFragment);
		waitForShown(top(friends).getView(), "Hana Abe", "Garden", "Tomato seedlings");
	}

	@Test
	public void albumsThatFailToLoadAreToldOrDroppedOnceLeft() throws Exception {
		MainActivity main = startMain();
		final ListView list = friendsList(main);
		final FriendsFragment friends = currentTab(main);
		clickItem(list, 1);
		final ListView albums = ((AlbumsFragment) top(friends)).getListView();
		waitFor("Hana's albums", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);

		// facebookDown makes the Facebook requests fail and returns the Runnable that brings them
		// back; finally runs it even when an assertion fails, so later tests load normally.
		Runnable facebookUp = facebookDown();
		try {
			// An album's photos can't be read: the error is told.
			clickItem(albums, 0);
			waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
			// Two Back presses bring the friends list back on top before the next row is clicked.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();

			// A friend's albums can't be read, and the user has gone back before that is known.
			ShadowToast.reset();
			// Clicked without clickItem's idle, so the failing load has not answered yet; only the
			// pending transaction runs, putting AlbumsFragment on top.
			list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
			friends.getSupportFragmentManager().executePendingTransactions();
			assertTrue(top(friends) instanceof AlbumsFragment);
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
			assertTrue(top(friends) instanceof FriendListFragment);
			// The failure that lands after the user has gone back shows no toast.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			facebookUp.run();
		}
	}

	@Test
	public void aVisitedFriendsTabIsRebuiltAfterLoggingInAgainInSettings() throws Exception {
		MainActivity main = startMain();
		main.getTabHost().setCurrentTab(2);
		idle();
		Fragment before = top((FriendsFragment) currentTab(main));
		main.getTabHost().setCurrentTab(0);
		idle();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Two clicks on the toggle: the first logs out, the second logs in again, as
		// SettingsActivityTest shows.
		settings.findViewById(R.id.facebook_login).performClick();
		settings.findViewById(R.id.facebook_login).performClick();

		main.getTabHost().setCurrentTab(2);
		idle();
		FriendsFragment friends = currentTab(main);
		// Returning to the tab builds a new list fragment instead of showing the old one, and the
		// FriendsFragment refresh flag is cleared once that is done.
		assertNotSame(before, top(friends));
		assertFalse(RefreshState.isNeedtoUpdateFragment("FriendsFragment"));
		final ListView list = ((FriendListFragment) top(friends)).getListView();
		waitFor("the friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
	}
}
