/*
 * Robolectric tests of saving on the swap screen and of the share screen that the save opens.
 * swapAndSave opens the swap screen with the test picture, swaps, then saves under the storage
 * state it is given. openShare builds ShareActivity from the intent that a mounted save starts, so
 * every share test begins from a photo that was really written. The tests check the saved JPEG,
 * the toast when storage is missing, the intent each share button sends, and the back-press
 * dialog, which asks for a rating until "rated" is stored in the "add" preferences.
 */
package com.milavia.faceswitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/** Swaps and saves a photo on the swap screen; @return the started share screen's intent */
	static Intent swapAndSave(String storageState) throws Exception {
		// The state must be set before the save button is pressed, because it decides whether the
		// save writes a file or shows a toast.
		ShadowEnvironment.setExternalStorageState(storageState);
		SwapFacesActivity swap = SwapFacesActivityTest.openFaces();
		swap.findViewById(R.id.swap_btn).performClick();
		swap.findViewById(R.id.saveimage_btn).performClick();
		// The swap screen is expected to finish only when storage is mounted; with it removed, the
		// screen stays open.
		assertEquals(storageState.equals(Environment.MEDIA_MOUNTED), swap.isFinishing());
		// This returns null when nothing was started, which the no-storage test asserts.
		return shadowOf(swap).getNextStartedActivity();
	}

	static ShareActivity openShare() throws Exception {
		return Robolectric.buildActivity(ShareActivity.class, swapAndSave(Environment.MEDIA_MOUNTED)).setup().get();
	}

	@Test
	public void saveWritesJpegAndOpensShareScreen() throws Exception {
		Intent share = swapAndSave(Environment.MEDIA_MOUNTED);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		File saved = new File(share.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Swap Faces"), saved.getParentFile());
		assertTrue(saved.getName().endsWith(".jpg"));
		byte[] bytes = Files.readAllBytes(saved.toPath());
		// A JPEG file begins with the start-of-image marker FF D8, so the first two bytes are
		// joined into one number and compared with it.
		assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
		// 300 is the width of faces(), so the photo is saved at its working size.
		assertEquals(300, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void saveWithoutStorageToastsAndStays() throws Exception {
		assertNull(swapAndSave(Environment.MEDIA_REMOVED));
		assertEquals("You Dont have SD card!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareButtonsSendThePhoto() throws Exception {
		ShareActivity share = openShare();
		assertNotNull(((ImageView) share.findViewById(R.id.finalImage)).getDrawable());
		int[] buttons = { R.id.btnFacebook, R.id.btnWhatsapp, R.id.btnEmail, R.id.btnOthers };
		// These are the package names expected for each button, in button order; email and the
		// last button name no package.
		String[] packages = { "com.facebook.katana", "com.whatsapp", null, null };
		for (int i = 0; i < buttons.length; i++) {
			share.findViewById(buttons[i]).performClick();
			Intent sent = shadowOf(share).getNextStartedActivity();
			// The last button wraps the send in a chooser, so the inner intent is taken out before
			// the checks shared by all buttons.
			if (buttons[i] == R.id.btnOthers) {
				assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
				sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(packages[i], sent.getPackage());
			assertEquals(buttons[i] == R.id.btnEmail ? "message/rfc822" : "image/*", sent.getType());
			// Each send must carry the same Uri as the screen's imageUri field, which the test
			// reads directly.
			assertEquals(share.imageUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		share.findViewById(R.id.btnAgain).performClick();
		assertTrue(share.isFinishing());
	}

	static AlertDialog back(Activity activity) {
		activity.onBackPressed();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The dialog's button listener runs through a message on the main looper, so idling it
		// lets the click take effect before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backAsksForRatingUntilRated() throws Exception {
		ShareActivity share = openShare();
		AlertDialog dialog = back(share);
		// The first dialog's positive button declines: it finishes the screen and leaves "rated"
		// unset.
		assertEquals("No Thanks!", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(share.isFinishing());
		assertFalse(share.getSharedPreferences("add", Context.MODE_PRIVATE).contains("rated"));

		// A new screen is built with the same intent; the preferences stay across screens, so the
		// dialog is shown again.
		share = Robolectric.buildActivity(ShareActivity.class, share.getIntent()).setup().get();
		dialog = back(share);
		assertEquals("Rate 5 stars!", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// The negative button rates: it stores rated = 1, opens the store page for the app's
		// package, and finishes.
		assertEquals(1, share.getSharedPreferences("add", Context.MODE_PRIVATE).getInt("rated", 0));
		assertEquals(Uri.parse("market://details?id=com.milavia.faceswitch"),
				shadowOf(share).getNextStartedActivity().getData());
		assertTrue(share.isFinishing());

		share = Robolectric.buildActivity(ShareActivity.class, share.getIntent()).setup().get();
		share.onBackPressed();
		assertTrue(share.isFinishing());
		// After rating, back finishes at once: the latest dialog is still the previous screen's,
		// so no new one was shown.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
