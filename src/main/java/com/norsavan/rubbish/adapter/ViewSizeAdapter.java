/*
 * Scales views from a design draft to the screen. The constructor reads the display size and
 * derives separate x and y factors from it and the draft size. setViewLayout then gives each
 * listed view new LayoutParams, with its width, height and left and top margins multiplied by
 * those factors. Each entry is staged in instance fields, so computeSize, the margin step and
 * applyLayout must run in that order for one entry before the next entry overwrites them.
 * setTextSize scales a font size by the x factor and by 160 over the display density.
 */
package com.norsavan.rubbish.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

public class ViewSizeAdapter {

	private View view;// 待布局的View
	private double densityDpi;// 分辨率
	private double itemWidth;
	private double itemHeight;
	private double left;
	private double top;

	public double screenWidth;//屏幕宽度
	public double screenHeight;//屏幕高度

	public double designWidth;// 设计稿宽度
	public double designHeight;// 设计稿高度

	private double targetWidth;// 目标宽度
	private double targetHeight;// 目标高度

	private double marginLeft;// 缩放后左边距离
	private double marginTop;// 缩放后顶部距离

	private double scaleX;//X轴缩放比例
	private double scaleY;//Y轴缩放比例
	private double dpScale;
	private Context activity;
	private final int relativeLayoutType = LayoutInformation.MATCH_PARENT;//控件相对父控件布局
	private final int linearLayoutType = LayoutInformation.WRAP_CONTENT;//控件相对父控件布局
	private final int wrapContent; //控件本身大小布局
	private final int matchParent; //控件本身大小布局
	
	private int layoutType;//布局类型

	/**
	 * The context must be an Activity, because initScreenMetrics casts it to read the display; the
	 * metrics are read before the factors are computed from them.
	 */
	public ViewSizeAdapter(Context activity, double designWidth, double designHeight) {
		wrapContent = -2;
		matchParent = -1;
		this.activity = activity;
		initScreenMetrics();
		this.designHeight = designHeight;
		this.designWidth = designWidth;
		// 横向缩放比例
		scaleX = screenWidth / this.designWidth;
		// 纵向缩放比例
		scaleY = screenHeight / designHeight;
	}

	private void initScreenMetrics() {
		// 获取屏幕分辨率
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// A height of 672 is treated as 720, so scaleY becomes 720 divided by the draft height.
		if(screenHeight==672){//电视视图适配
			screenHeight=720;
		}
		densityDpi = displayMetrics.densityDpi;
		dpScale = 160 / densityDpi;
	}

	/**
	 * 重新布局控件
	 * 
	 * @param listAllView
	 *            控件
	 */
	public void setViewLayout(List<LayoutInformation> listAllView) {
		for (int i = 0; i < listAllView.size(); i++) {
			view = listAllView.get(i).getView();
			itemWidth = listAllView.get(i).getWidth();
			itemHeight = listAllView.get(i).getHeight();
			left = listAllView.get(i).getLeft();
			top = listAllView.get(i).getTop();

			// With a 1920x1080 draft on a 1280x720 screen, both factors are 2/3, so a width of 300
			// and a left of 90 become 200 and 60.
			computeSize();
			// 计算根据缩放比例之后单个控件左间距
			marginLeft = left * scaleX;
			// 计算根据缩放比例之后单个控件上间距
			marginTop = top * scaleY;

			layoutType = listAllView.get(i).getLayoutType();
			
			applyLayout();
		}
	}

	/**
	 * 计算View缩放后的大小
	 */
	private void computeSize() {
		// 单个控件宽度（-2 为 wrap_content，-1 为 match_parent，不缩放）
		if (itemWidth == -2 || itemWidth == -1) {
			// The -1 and -2 markers pass through unscaled, so the LayoutParams receive
			// MATCH_PARENT or WRAP_CONTENT.
			targetWidth = itemWidth;
		} else {
			targetWidth = itemWidth * scaleX;
		}
		// 单个控件高度
		if (itemHeight == -2 || itemHeight == -1) {
			targetHeight = itemHeight;
		} else {
			targetHeight = itemHeight * scaleY;
		}

	}

	/**
	 * 应用布局
	 */
	private void applyLayout() {
		// 相对布局
		if (layoutType == relativeLayoutType) {
			// Sizes and margins are truncated to ints here, so 200.9 becomes 200.
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) targetWidth, (int) targetHeight);
			params1.setMargins((int) marginLeft, (int) marginTop, 0, 0);
			view.setLayoutParams(params1);
		}
		// 线性布局
		else if (layoutType == linearLayoutType) {
			// A layoutType other than -1 or -2 leaves the view's existing params as they are.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) targetWidth, (int) targetHeight);
			params2.setMargins((int) marginLeft, (int) marginTop, 0, 0);
			view.setLayoutParams(params2);
		}
	}

	/**
	 * 字体大小缩放
	 * 
	 * @param designSize
	 *            设计稿字体大小
	 * @return 实际字体大小
	 */
	public int setTextSize(int designSize) {
		// For a 1280-wide screen, a 1920-wide draft and 240 dpi, a size of 30 gives 30 × 2/3 × 2/3
		// = 13.3, which is truncated to 13.
		return (int) (designSize * scaleX * dpScale);
	}

}
