/*
 * True for any Chinese locale ("zh"), whatever its region or script.
 */
package com.norsavan.rubbish.utils;

import java.util.Locale;

public class Tool {

    /**
     * 系统语言是否为中文（中文图片，否则英文图片）
     */
    public static boolean isLunarSetting() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
