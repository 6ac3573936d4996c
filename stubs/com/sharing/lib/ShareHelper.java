package com.sharing.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the outside sharing library, written from its callers: share() sends the photo
 * with ACTION_SEND to the target app (3 email, 4 Facebook, 5 WhatsApp), or through the chooser to
 * any app for another target or when the target app isn't installed.
 */
public class ShareHelper {
	private final Context context;
	private final String appName;
	private int target;
	private Uri imageUri;

	public ShareHelper(Context context, String appName) {
		this.context = context;
		this.appName = appName;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND).setType(target == 3 ? "message/rfc822" : "image/*");
		send.putExtra(Intent.EXTRA_SUBJECT, appName);
		if (imageUri != null)
			send.putExtra(Intent.EXTRA_STREAM, imageUri);
		if (target >= 3 && target <= 5) {
			try {
				context.startActivity(new Intent(send)
						.setPackage(target == 4 ? "com.facebook.katana" : target == 5 ? "com.whatsapp" : null));
				return;
			} catch (ActivityNotFoundException e) {
				// not installed: any app below
			}
		}
		context.startActivity(Intent.createChooser(send, appName));
	}
}
