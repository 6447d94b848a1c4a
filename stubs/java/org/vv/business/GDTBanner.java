package org.vv.business;

import android.app.Activity;

/**
 * Stand-in for the ad banner: no ad SDK can be had here, so every screen makes one and it shows
 * nothing.
 */
public class GDTBanner {

	public GDTBanner(Activity activity) {
	}
}
