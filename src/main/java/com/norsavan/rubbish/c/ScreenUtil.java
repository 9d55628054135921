package com.norsavan.rubbish.c;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 缩放工具类
 * 
 */
public class ScreenUtil {

	/*
	  屏幕宽度（像素）
	 */
	private static int screenWidth;
	/*
	  屏幕高度（像素）
	 */
	private static int screenHeight;
	/*
	  描述当前显示字体缩放的数值
	 */
	private static float scaledDensity;

	/**
	 * 初始化屏幕参数
	 * 
	 * @param context
	 *            上下文
	 */
	public static void initScreen(Activity context) {
		// Must run before any scale call. Until then both sizes are 0, so every result is 0.
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 获取当前字体分辨率
		scaledDensity = metrics.scaledDensity;
		// 获取当前屏幕宽度
		screenWidth = metrics.widthPixels;
		// 获取当前屏幕高度
		screenHeight = metrics.heightPixels;
		if (screenHeight == 672) {// 电视视图适配
			screenHeight = 720;
		}
	}

	/**
	 * 以横向为基准等比例缩放
	 * 
	 * @param size
	 *            尺寸
	 * @return 适配屏幕后实际大小
	 */
	public static int scaleWidth(int size) {
		return scaleWidthAt(size, 0);
	}

	/**
	 * 以纵向为基准等比例缩放
	 * 
	 * @param size
	 *            尺寸
	 * @return 适配屏幕后实际大小
	 */
	public static int scaleHeight(int size) {
		return scaleHeightAt(size, 0);
	}

	/**
	 * 以横向为基准等比例缩放
	 * 
	 * @param size
	 *            尺寸
	 * @param margin
	 *            边距
	 * @return 适配屏幕后实际大小
	 */
	public static int scaleWidthAt(int size, float margin) {
		// With margin 0 this is size*screenWidth/1920, so 100 on a 1280-wide screen gives 66.
		// margin is a fraction and must stay below 1, or the divisor becomes 0.
		return (int) (size * (screenWidth - (screenWidth * margin)) / (1920 - (1920 * margin)));
	}

	/**
	 * 以纵向为基准等比例缩放
	 * 
	 * @param size
	 *            尺寸
	 * @param margin
	 *            边距
	 * @return 适配屏幕后实际大小
	 */
	public static int scaleHeightAt(int size, float margin) {
		// Same rule against a 1080 design height, so 100 on a 720-high screen gives 66.
		return (int) (size * (screenHeight - (screenHeight * margin)) / (1080 - (1080 * margin)));
	}

}
