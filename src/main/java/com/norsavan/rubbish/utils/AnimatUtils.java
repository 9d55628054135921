package com.norsavan.rubbish.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimatUtils {

    /**
     * 放大缩小动画
     *
     * @param view        放大缩小的View
     * @param centreDotX  缩放中心点X百分比
     * @param centreDotY  缩放中心点Y百分比
     * @param fScaleX     放大缩小的X起始位置大小比例
     * @param tScaleX     放大缩小的X结束位置大小比例
     * @param fScaleY     放大缩小的Y起始位置大小比例
     * @param tScaleY     放大缩小的Y结束位置大小比例
     * @param mAnimaMills 动画时长
     */
    public static void enlargeOrShrink(View view, float centreDotX, float centreDotY, float fScaleX, float tScaleX, float fScaleY, float tScaleY, int mAnimaMills) {
        // The pivot is a fraction of the current size, so 0.5f, 0.5f scales around the centre.
        // Before layout the width and height are 0, so the pivot falls on the top-left corner.
        view.setPivotX(view.getWidth() * centreDotX);
        view.setPivotY(view.getHeight() * centreDotY);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", fScaleX, tScaleX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", fScaleY, tScaleY);
        ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(mAnimaMills).start();
    }

    /**
     * 平移动画（沿Y轴）
     *
     * @param view              平移的View
     * @param fTranslationY     起始平移值，上为负，下为正
     * @param tTranslationY     结束平移值，上为负，下为正
     * @param time              此次平移所用时间
     */
    public static void translation(View view, int fTranslationY, int tTranslationY, final int time) {
        // Only translationY is animated. translation(v, 0, -100, 300) moves the view 100 px up
        // over 300 ms.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(view, "translationY", fTranslationY, tTranslationY);
        translationAnim.setDuration(time);
        translationAnim.start();
    }

}
