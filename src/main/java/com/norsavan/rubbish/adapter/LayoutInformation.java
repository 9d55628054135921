package com.norsavan.rubbish.adapter;

import android.view.View;

/**
 * One view with its design-draft position and size. layoutType reuses MATCH_PARENT (-1) and
 * WRAP_CONTENT (-2) as tags that tell ViewSizeAdapter which parent LayoutParams class to build.
 */
public class LayoutInformation {
	private View view; // View
	private int layoutType = 0; // 布局类型
	public static int MATCH_PARENT = -1;// match_parent
	public static int WRAP_CONTENT = -2;// wrap_content
	public static final int R = -1;// RelativeLayout
	private double width;
	private double height;
	private double left;
	private double top;

	public LayoutInformation(View view, double width, double height, double left,
			double top, int layoutType) {
		this.view = view;
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.layoutType = layoutType;
	}

	public View getView() {
		return view;
	}

	public double getLeft() {
		return left;
	}

	public double getTop() {
		return top;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public int getLayoutType() {
		return layoutType;
	}


}
