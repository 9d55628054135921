/*
 * Reads the build's channel name with WalleChannelReader, falling back to a fixed default when
 * none is stored. The channel decides whether the update feature is removed, and is passed with a
 * key to start MobclickAgent analytics.
 */
package com.norsavan.rubbish.utils;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

public class ChannelUtils {

    public static boolean isRemoveUpdate(Context context) {
        String channel = getChannel(context);
        // Only one channel name matches; every other value, including the fallback default,
        // returns false.
        switch (channel) {
            case "sony":
                return true;
        }
        return false;
    }

    public static void setUmengApkAndChannel(Context context, String umengKey) {
        String channel = getChannel(context);
        if (channel == null) {
            return;
        }
        MobclickAgent.UMAnalyticsConfig umAnalyticsConfig = new MobclickAgent.UMAnalyticsConfig(context, umengKey, channel);
        MobclickAgent.startWithConfigure(umAnalyticsConfig);
    }

    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        if (channel == null) channel = "znds";
        return channel;
    }

}
