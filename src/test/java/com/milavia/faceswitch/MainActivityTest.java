/*
 * Robolectric tests of the start screen and the swap screen's entry guard. The first test clicks
 * the pick button, answers the started pick once cancelled and once with a content Uri, and checks
 * which screen each answer starts and what it carries. The second opens SwapFacesActivity directly
 * and checks that it sends the user back and finishes.
 */
package com.milavia.faceswitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void pickOpensSwapScreenAndCancelStays() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.pick_btn).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A cancelled result with null data fails the RESULT_OK and non-null data checks in
		// onActivityResult, so nothing is started.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent swap = shadow.getNextStartedActivity();
		assertEquals(SwapFacesActivity.class.getName(), swap.getComponent().getClassName());
		assertEquals(photo, swap.getData());
		// The extra is the Uri's path, the part after the "media" authority.
		assertEquals("/external/images/media/7", swap.getStringExtra("image-path"));
	}

	@Test
	public void swapScreenWithoutPhotoReturnsToMainAndFinishes() {
		// setupActivity gives the screen a default intent, with no data and no "image-path" extra.
		SwapFacesActivity swap = Robolectric.setupActivity(SwapFacesActivity.class);
		Intent next = shadowOf(swap).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(swap.isFinishing());
	}
}
