/*
 * Walks the bundled-cover tab from grid to photo view to option list, using FacebookTabsTest
 * helpers for item clicks, the top fragment and text waits. The test checks thumbnail sizes,
 * gallery paging and captions, and that two gallery items loading together each keep their own
 * bitmap. It then checks that the chosen cover reaches CoverArtActivity as a non-editable resource
 * photo, and that Back returns to the grid fragment.
 */
package com.cydenex.d33p.coverart;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cydenex.d33p.coverart.data.Photo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.cydenex.d33p.coverart.FacebookTabsTest.clickItem;
import static com.cydenex.d33p.coverart.FacebookTabsTest.top;
import static com.cydenex.d33p.coverart.FacebookTabsTest.waitForShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoverArtTabTest extends AppTest {

	@Test
	public void bundledCoversOpenInTheGalleryAndAreChosenAsCoverWithoutEditing() throws Exception {
		MainActivity main = startMain();
		main.getTabHost().setCurrentTab(4);
		idle();
		OurCoverFragmentActivity tab = currentTab(main);
		final AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.grid);
		// The tab lists 60 covers; thumbnails must be at most half the 850 px template width.
		assertEquals(60, grid.getAdapter().getCount());
		final ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.image);
		waitFor("the first thumbnail", () -> first.getDrawable() != null);
		assertTrue(((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() <= 850 / 2);

		// Cover 35 is one of those with a credit caption (33 to 43).
		grid.setSelection(35);
		idle();
		clickItem(grid, 35);
		final View photo = top(tab).getView();
		Gallery gallery = (Gallery) photo.findViewById(R.id.image_gallery);
		// The photo view's gallery opens on the clicked position, and the right arrow steps it by
		// one.
		assertEquals(35, gallery.getSelectedItemPosition());
		waitForShown(photo, "Facebook Cover Art", "Our Cover Art", "By Cora Hale");
		photo.findViewById(R.id.photo_arror_right).performClick();
		assertEquals(36, gallery.getSelectedItemPosition());
		waitForShown(photo, "By Dina Ruiz");

		// Two items (both shown already) loading at once each show their own cover, whichever
		// loader ends last.
		final View a = gallery.getAdapter().getView(35, null, gallery);
		final View b = gallery.getAdapter().getView(36, null, gallery);
		sleep(300);
		waitFor("both covers", () -> imageOf(a) != null && imageOf(b) != null);
		assertNotSame(imageOf(a), imageOf(b));
		// Full images are exactly 425 px wide, half the template width, while thumbnails need only
		// stay at or under it.
		assertEquals(Arrays.asList(850 / 2, 850 / 2), Arrays.asList(imageOf(a).getWidth(), imageOf(b).getWidth()));

		photo.findViewById(R.id.download).performClick();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(options.getListView()).performItemClick(0);
		// After the arrow the selected item is 36, and the intent must carry frame_37 with
		// editable false.
		Intent edit = shadowOf(tab).getNextStartedActivity();
		assertEquals(CoverArtActivity.class.getName(), edit.getComponent().getClassName());
		Photo chosen = (Photo) edit.getSerializableExtra("Photo");
		assertEquals(R.drawable.frame_37, chosen.resImg);
		assertFalse(chosen.editable);

		// Back goes to the host's onKeyDown, which must pop the photo view and show the grid
		// fragment again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(top(tab) instanceof OurCoverFragment);
		assertTrue(top(tab).isVisible());
	}

	/**
	 * Null until the item's drawable is set, so waitFor can poll it.
	 */
	private static Bitmap imageOf(View item) {
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) item.findViewById(R.id.photo_gallery_image)).getDrawable();
		return shown == null ? null : shown.getBitmap();
	}
}
