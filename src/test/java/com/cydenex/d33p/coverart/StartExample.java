/*
 * Starts MainActivity as the launcher would, lets its posted work run for about two seconds, draws
 * its window into a bitmap and writes that to target/start.png. The NATIVE graphics mode makes
 * drawing produce real pixels. There are no assertions: the run fails only if a step throws.
 */
package com.cydenex.d33p.coverart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the host's part only. Launches the launcher activity through its
 * lifecycle, as a device would, and saves a screenshot of its window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		// Sign-in restarts MainActivity; a device would then start the new one.
		if (controller.get().isFinishing()) {
			// Sign-in has stored the token by now, so the second instance stays open.
			controller = Robolectric.buildActivity(MainActivity.class).setup();
		}
		// Twenty rounds of 100 ms of looper time and 50 ms of real sleep: the first lets delayed
		// posts run, the second gives other threads real time to deliver their results.
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View window = controller.get().getWindow().getDecorView();
		// The decor view's size after layout sets the bitmap size; ARGB_8888 keeps full colour and
		// alpha.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File png = new File("target/start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot of MainActivity: " + png);
	}
}
