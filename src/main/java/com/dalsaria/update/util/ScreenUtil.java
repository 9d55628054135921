/*
 * Keeps the display size and density in static fields set by setScreenMetrics. It converts sizes
 * from a 1920x1080 design to this screen by proportion. Every scale method returns 0 until
 * setScreenMetrics has run.
 */
package com.dalsaria.update.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	private static int screenWidth;

	private static int screenHeight;
	private static float screenDensity;
	
	public static void setScreenMetrics(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();

		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		screenDensity = metric.scaledDensity;

		if (screenHeight == 672) {
			screenHeight = 720;
		} else if (screenHeight == 1008) {
			screenHeight = 1080;
		}
	}

	public static int scaleWidth(int width) {
		// Multiplying before dividing keeps precision in integer math: on a 1280-wide screen, 300
		// becomes 1280*300/1920 = 200.
		return screenWidth * width / 1920;
	}

	public static int scaleHeight(int height) {
		return screenHeight * height / 1080;
	}
	
	private static float getDensity() {
		return screenDensity;
	}
	
	static int scaleMin(int size) {
		// Math.min(1920,1080) is 1080, so on a 1280x720 screen a size of 540 scales to
		// 720*540/1080 = 360.
		return Math.min(screenWidth,screenHeight) * size / Math.min(1920,1080);
	}
	
	public static int scaleDp(int size) {
		// The integer division runs before the float division by density. For example,
		// 720*100/1080 truncates to 66, and at density 2.0 the result is 33.
		return (int) (Math.min(screenWidth,screenHeight) * size / Math.min(1920,1080)/getDensity());
	}
}
