/*
 * Robolectric tests of the swap screen, opened through MainActivity's pick so that it gets the
 * intent the app builds. faces() draws a known picture, write() stores it as PNG or JPEG in the
 * cache directory, and openSwap picks that file and builds the swap screen that the pick starts.
 * The tests then press buttons or send touches and read pixels from swapView's result bitmap,
 * checking plain and mirrored swaps, dragging a selection, the size and rotation applied when
 * loading, and the back dialog.
 */
package com.milavia.faceswitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwapFacesActivityTest {
	/**
	 * These colours are all opaque; assertPixels compares them as hex strings so that a failure
	 * shows each channel.
	 */
	static final int GRAY = 0xFF808080, DARK = 0xFF404040, RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

	/** 300x180, gray left and dark right: a face at (100,90), red left and blue right, a green one at (200,90) */
	static Bitmap faces() {
		int[] p = new int[300 * 180];
		for (int y = 0; y < 180; y++)
			for (int x = 0; x < 300; x++)
				p[y * 300 + x] = Math.hypot(x - 100, y - 90) < 20 ? (x < 100 ? RED : BLUE)
						: Math.hypot(x - 200, y - 90) < 20 ? GREEN : x < 150 ? GRAY : DARK;
		return Bitmap.createBitmap(p, 300, 180, Bitmap.Config.ARGB_8888);
	}

	static File write(Bitmap photo, Bitmap.CompressFormat format) throws Exception {
		// Every call writes the same file name, so each write replaces the last photo.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG keeps the colours exact for the pixel asserts; JPEG is used only where sizes are
			// checked.
			photo.compress(format, 100, out);
		}
		return file;
	}

	/** Picks the file on the main screen and opens the swap screen that it starts */
	static SwapFacesActivity openSwap(File file) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.pick_btn).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return Robolectric.buildActivity(SwapFacesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static SwapFacesActivity openFaces() throws Exception {
		return openSwap(write(faces(), Bitmap.CompressFormat.PNG));
	}

	static void assertPixels(Bitmap result, int y, int... xColours) {
		for (int i = 0; i < xColours.length; i += 2)
			assertEquals("x " + xColours[i], Integer.toHexString(xColours[i + 1]),
					Integer.toHexString(result.getPixel(xColours[i], y)));
	}

	@Test
	public void swapExchangesTheFaces() throws Exception {
		SwapFacesActivity swap = openFaces();
		swap.findViewById(R.id.swap_btn).performClick();
		Bitmap result = swap.swapView.getResultBitmap();
		// Traced: (90,90) receives the pixel 10 left of (200,90), which is green; (190,90) and
		// (210,90) receive (90,90) red and (110,90) blue; x 140 and 160 lie more than 30 from both
		// centres and keep their background.
		assertPixels(result, 90, 90, GREEN, 110, GREEN, 190, RED, 210, BLUE, 140, GRAY, 160, DARK, 5, GRAY);
		assertPixels(result, 5, 100, GRAY);
		// at the rim the gray pasted from beside the first face fades into the dark
		int rim = Color.red(result.getPixel(229, 90));
		// A red value strictly between dark 0x40 and gray 0x80 shows a partial blend rather than
		// either colour alone.
		assertTrue(rim > 0x40 && rim < 0x80);
	}

	@Test
	public void mirrorSwapFlipsTheFaces() throws Exception {
		SwapFacesActivity swap = openFaces();
		swap.findViewById(R.id.swap_mirrorimg_btn).performClick();
		// Mirroring reads column r - dx, so (190,90) takes the pixel 10 right of (100,90), which
		// is blue, and (210,90) takes red; the centre column is unchanged, so (100,90) is still
		// green.
		assertPixels(swap.swapView.getResultBitmap(), 90, 100, GREEN, 190, BLUE, 210, RED);
	}

	@Test
	public void dragMovesTheSelection() throws Exception {
		SwapFacesActivity swap = openFaces();
		View view = swap.swapView;
		// This repeats MySwapView.fit() so that image coordinates can be turned into touch
		// coordinates.
		float scale = Math.min(view.getWidth() / 300f, view.getHeight() / 180f);
		float left = (view.getWidth() - 300 * scale) / 2, top = (view.getHeight() - 180 * scale) / 2;
		// Down at image x 195 is nearer the second centre (200), so that selection is dragged. The
		// move to 255 shifts it by 60, to (260,90).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + 195 * scale, top + 90 * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + 255 * scale, top + 90 * scale, 0));
		swap.findViewById(R.id.swap_btn).performClick();
		// The first circle then gets dark background from around x 260, (200,90) is left out of
		// both circles and stays green, and x 250 and 270 get red and blue from x 90 and 110.
		assertPixels(swap.swapView.getResultBitmap(), 90, 100, DARK, 200, GREEN, 250, RED, 270, BLUE);
	}

	@Test
	public void largePhotoIsSampledDownAndExifRotationTurnsIt() throws Exception {
		Bitmap large = openSwap(write(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888),
				Bitmap.CompressFormat.PNG)).swapView.getResultBitmap();
		// A 2000x1000 photo is loaded at half size, keeping its aspect.
		assertEquals(1000, large.getWidth());
		assertEquals(500, large.getHeight());

		// JPEG is used because ExifInterface saves the orientation tag into a JPEG file.
		File file = write(faces(), Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Bitmap turned = openSwap(file).swapView.getResultBitmap();
		// A 90 degree rotation swaps the sides, so the 300x180 picture loads as 180x300.
		assertEquals(180, turned.getWidth());
		assertEquals(300, turned.getHeight());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		SwapFacesActivity swap = openFaces();
		AlertDialog dialog = ShareActivityTest.back(swap);
		assertEquals("All changes will be lost,continue?", shadowOf(dialog).getMessage());
		// The negative button dismisses the dialog and keeps the screen; a second back press
		// followed by the positive button finishes it.
		ShareActivityTest.click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(swap.isFinishing());
		ShareActivityTest.click(ShareActivityTest.back(swap), DialogInterface.BUTTON_POSITIVE);
		assertTrue(swap.isFinishing());
	}
}
