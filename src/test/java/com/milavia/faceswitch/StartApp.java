/*
 * Runs the app under Robolectric as a chain of screens. start() mounts storage, shows
 * MainActivity, and, when -Dimage is set, clicks the pick button and answers the pick with a file
 * Uri. Each intent a screen starts is then built into the next screen with that intent and
 * printed, until the newest screen has started nothing. print(Activity) names the screen, then
 * print(View) walks its view tree depth first and lists each view that has an id, adding the text
 * for TextViews.
 */
package com.milavia.faceswitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, kept out of the test run: under Robolectric it does the host's part, mounting the
 * external storage, launching MainActivity and answering its pick with the file -Dimage names, and
 * prints each screen the app reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = Robolectric.setupActivity(MainActivity.class);
		print(screen);
		String image = System.getProperty("image");
		// With no -Dimage property, only the start screen is printed.
		if (image == null)
			return;
		screen.findViewById(R.id.pick_btn).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(image).getAbsoluteFile())));
		// Each screen is polled right after its setup; the loop stops at the first screen that
		// started nothing.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			// The screen class is loaded by the component's name; asSubclass throws
			// ClassCastException if that class is not an Activity.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			print(screen);
		}
	}

	private static void print(Activity screen) {
		System.out.println("Screen " + screen.getClass().getSimpleName());
		print(screen.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// Views without an id have a negative id (View.NO_ID) and are skipped, as is the content
		// root this walk starts from.
		if (view.getId() > 0 && view.getId() != android.R.id.content)
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		// Children are printed in child order, each one's subtree before the next sibling.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
