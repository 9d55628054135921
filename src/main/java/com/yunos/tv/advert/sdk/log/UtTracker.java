/*
 * Sends the SDK's log events to the UT analytics library. The constructor configures the shared
 * UTAnalytics instance with the context, the application and key/secret authentication. sendEvent
 * turns a LogEvent into a custom hit, sends it, saves UT's cache locally, and asks UT to dispatch
 * the hits stored locally.
 */
package com.yunos.tv.advert.sdk.log;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.ut.mini.internal.UTTeamWork;

/**
 * 概述：UT日志<br>
 * 功能：在SDK进程中配置UT打点属性<br>
 * 具体功能：<br>
 * 用户自定义日志<br>
 */
public class UtTracker {
    private static String trackerName = null;
    private UTTeamWork teamWork = null;
    private Context context = null;

    public UtTracker(Context parm1, String parm2, String parm3) {
        // The context is stored before put runs, because put reads it.
        this.context = parm1;
        put(parm2, parm3);
        teamWork = UTTeamWork.getInstance();
    }

    //设置参数 appKey & appSecret
    private void put(String appKey, String appSecret) {
        UTAnalytics.getInstance().turnOnDebug();
        UTAnalytics.getInstance().setContext(context);

        // A context that is not an Application is only logged, and authentication is still set
        // below.
        if (this.context instanceof Application) {
            UTAnalytics.getInstance().setAppApplicationInstance((Application) (this.context));
        } else {
            AdLog.logError("UTLogger:", "fatal:wrong application context" + context);
        }

        UTAnalytics.getInstance().setRequestAuthentication(new UTBaseRequestAuthentication(appKey, appSecret));
    }

    public void getName() {
        getProperties();
    }

    //上报本地缓存数据
    public void getProperties() {
        teamWork.dispatchLocalHits();
    }

    public void sendEvent(AdEventLogger.LogEvent event) {
        //utCustomEvent = String ：类型；
        UTHitBuilders.UTCustomHitBuilder utHitBuilder = new UTHitBuilders.UTCustomHitBuilder(event.getName());
        utHitBuilder.setProperties(event.getProperties());

        // Example: an ads_playTime of "12" sets a duration of 12000. A zero, negative, missing or
        // unparsable value leaves the duration unset, and a parse failure is logged rather than
        // thrown.
        String adsPlayTime = event.get("ads_playTime");
        if (!TextUtils.isEmpty(adsPlayTime)) {
            try {
                long playTime = Long.parseLong(adsPlayTime);
                if (playTime > 0) {
                    utHitBuilder.setDurationOnEvent(playTime * 1000);
                }
            } catch (Exception e) {
                AdLog.logError("UTLogger:", "parseLong failed: " + e);
            }
        }

        // The hit carries the event's name and its property map as they stand at this moment.
        UTAnalytics.getInstance().getDefaultTracker().send(utHitBuilder.build());
        //数据配置文件写入
        teamWork.saveCacheDataToLocal();
        //上报本地缓存
        getProperties();
    }
}
