package com.ads.manager;

import android.app.Activity;

/**
 * Stand-in for the outside ad service, which is not rebuilt here: it shows no ad and calls no
 * network.
 */
public class AdsManager {

	public AdsManager(Activity activity) {
	}

	public void init(Activity activity) {
	}

	public void show() {
	}
}
