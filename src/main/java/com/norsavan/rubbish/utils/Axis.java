package com.norsavan.rubbish.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * <b>功能描述：</b>坐标系缩放，基准坐标系为1920*1080 <br>
 * 例如：<br>
 * Axis.init(activity)<br>
 * scX = Axis.scaleX(100) 计算宽100缩放后实际像素的大小<br>
 * scY = Axis.scaleY(100) 计算高100缩放后实际像素的大小<br>
 */
public class Axis {
    /**
     * These stay 0 until init runs, and until then every scale method returns 0.
     */
    private static int h, w;
    private static float scaledDensity;

    /**
     * <b>功能描述：</b>初始化，读取屏幕尺寸 <br>
     *
     * @param act <br>
     */
    public static void init(Activity act) {
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        scaledDensity = metrics.scaledDensity;

        w = metrics.widthPixels; // 屏幕宽度（像素，如：480px）
        h = metrics.heightPixels; // 屏幕高度（像素，如：800px）

        if (h == 672) {
            h = 720;
        }
    }

    /**
     * <b>功能描述：</b>缩放X坐标 <br>
     *
     * @param x 缩放的坐标
     * @return 缩放后的坐标 <br>
     */
    public static int scaleX(int x) {
        return scaleX(x, 0.0f);
    }

    /**
     * <b>功能描述：</b>缩放Y坐标 <br>
     *
     * @param y 缩放的坐标
     * @return 缩放后的坐标 <br>
     */
    public static int scaleY(int y) {
        return scaleY(y, 0.0f);
    }

    /**
     * <b>功能描述：</b>根据原点缩放X坐标 <br>
     *
     * @param x  缩放的坐标
     * @param ox 原点
     * @return 缩放后的坐标 <br>
     */
    public static int scaleX(int x, float ox) {
        // ox cancels out. For any ox other than 1 this is x * w / 1920, so scaleX(300) on a
        // 1280-wide screen gives 200. The cast truncates toward zero.
        return (int) (x * (w - w * ox) / (1920.0f - 1920.0f * ox));
    }

    /**
     * <b>功能描述：</b>根据原点缩放Y坐标 <br>
     *
     * @param y  缩放的坐标
     * @param oy 原点
     * @return 缩放后的坐标 <br>
     */
    public static int scaleY(int y, float oy) {
        return (int) (y * (h - h * oy) / (1080.0f - 1080.0f * oy));
    }

    /**
     * <b>功能描述：</b>缩放正方形 <br>
     *
     * @param x
     * @return <br>
     */
    public static int scale(int x) {
        // The shorter side is compared with 1080 so squares keep equal sides. With a 720 px short
        // side, scale(90) = 90 * 720 / 1080 = 60, using integer division.
        return x * Math.min(w, h) / Math.min(1920, 1080);
    }
}
