/*
 * Builds RelativeLayout parameters from coordinates designed for a 1920x1080 screen. ScreenUtil
 * scales x and y into left and top margins, and scales width and height the same way unless they
 * are MATCH_PARENT or WRAP_CONTENT. ScreenUtil.setScreenMetrics must run first, or every scaled
 * value is zero.
 */
package com.dalsaria.update.util;

import android.widget.RelativeLayout;

public class LayoutUtil {
	
	
	public static RelativeLayout.LayoutParams createLayoutParams(int x, int y, int width, int height ) {
		return createLayoutParams( x, y, width, height, false);
	}
	
	public static RelativeLayout.LayoutParams createLayoutParams(int x, int y, int width, int height, boolean fillmin) {
		
		int marginLeft = ScreenUtil.scaleWidth(x);
		int marginTop = ScreenUtil.scaleHeight(y);
		
		int scaledWidth = width;
		// These constants are negative sentinels and must pass through unscaled: scaling -1 on a
		// 1280-wide screen would give 1280*-1/1920 = 0.
		if (scaledWidth == RelativeLayout.LayoutParams.MATCH_PARENT) {
			scaledWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		else if (scaledWidth == RelativeLayout.LayoutParams.WRAP_CONTENT) {
			scaledWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			// fillmin scales both axes by the shorter screen side, so a square design stays square
			// on screens with another aspect ratio.
			if (fillmin) {
				scaledWidth = ScreenUtil.scaleMin(width);
			} else {
				scaledWidth = ScreenUtil.scaleWidth(width);
			}
		}
		
		int scaledHeight = height;
		if (scaledHeight == RelativeLayout.LayoutParams.MATCH_PARENT) {
			scaledHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		else if (scaledHeight == RelativeLayout.LayoutParams.WRAP_CONTENT) {
			scaledHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		else {
			if (fillmin) {
				scaledHeight = ScreenUtil.scaleMin(height);
			} else {
				scaledHeight = ScreenUtil.scaleHeight(height);
			}
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
		// Only left and top margins are set, so the view is positioned from the parent's top-left
		// corner.
		params.setMargins(marginLeft, marginTop, 0, 0);
		
		return params;
	}
}
