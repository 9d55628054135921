/*
 * Plain static holders with no logic; TaskUtils skips its scans while sdcardExit is false.
 */
package com.norsavan.rubbish.utils;

public class SDPATH {
    /**
     * 判断SD是否存在
     */
    public static boolean sdcardExit;

    public static boolean sdCardPer;

    /**
     * SD卡路径
     */
    public static String SD_PATH;
}
