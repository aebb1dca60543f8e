/*
 * Shadows for the tab host, tab specs, activity groups and tab activities that override nothing,
 * so the framework code behind tabs runs as on a device. Only Activity.getParent and one SDK
 * sandbox check are replaced.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of the tab classes are fakes (no indicators, no child activity);
 * these empty shadows let the real Android code run, as on a device.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * No ShadowViewGroup base here, since a TabSpec is not a View.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab's child activity gets its real parent, which Robolectric's ShadowActivity hides. */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads the framework's mParent field by reflection: a tab's child activity holds its
			// TabActivity there, and a top-level activity holds null.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * Extends RealActivityGroup because TabActivity is an ActivityGroup; the shadow classes follow
	 * the same hierarchy.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** SDK 35 asks about the SDK sandbox through a system context that Robolectric leaves null. */
	@Implements(value = android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class,
			isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			// Answers false for every intent, so no activity start is treated as a sandbox one and
			// the null context is never reached.
			return false;
		}
	}
}
