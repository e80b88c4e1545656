/*
 * Captures the running activity as images: the test builds and shows Guess, draws its whole window
 * to a bitmap, clicks Play, runs pending main-thread work, then draws again.
 */
package com.ixlefen.GuessGeneral;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts Guess under Robolectric and saves its main view and, after Play, its puzzle screen as
 * target/main.png and target/puzzle.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Guess guess = Robolectric.buildActivity(Guess.class).setup().visible().get();
		save(guess, "target/main.png");
		guess.findViewById(R.id.btnPlay).performClick();
		// Runs the work the click posted to the main looper, so the second image shows its result.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		save(guess, "target/puzzle.png");
	}

	private static void save(Guess guess, String file) throws Exception {
		View view = guess.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		// The target directory must already exist, or opening the file fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
