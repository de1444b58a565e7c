/*
 * Gives the pixel height of an activity's default display, read once when the object is built.
 */
package com.dalvinia.travel.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size of an activity's display.
 */
public class ScreenInfo {
	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		// The metrics are filled once here, so a later rotation or resize is not reflected.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getHeight() {
		return dm.heightPixels;
	}
}
