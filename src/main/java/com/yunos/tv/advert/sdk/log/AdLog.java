/*
 * Writes SDK log lines to Android logcat under the single tag adtv, prefixing each message with
 * the caller's tag. The Error and Always variants always log, while Debug and Info log only when
 * the debug switch read at class load is on.
 */
package com.yunos.tv.advert.sdk.log;

import android.util.Log;

import com.yunos.tv.advert.sdk.internal.AdEnv;

/**
 * 概述：广告日志输出类<br>
 * 功能：广告系统内部日志输出<br>
 * 功能具体说明：<br>
 * 1、根据环境变量确定是否需要输出调试日志<br>
 * 2、日志输出<br>
 * 提供了两类日志:<br>
 * Error及Always结尾的日志. 一直输出<br>
 * Debug和Info.只有是调试环境才输出<br>
 */
public class AdLog {
    /**
     * Set once in the static block after AdEnv.getInstance(), so later changes to the environment
     * do not affect this class.
     */
    private final static boolean debugEnabled;
    static {
        //环境变量 debug/release
        AdEnv.getInstance();
        debugEnabled = AdEnv.isDebugLogEnabled();
    }

    static public void logError(String tag, String info) {
        Log.e("adtv", tag + info);
    }

    static public void logErrorWithThrowable(String tag, String info, Throwable tr) {
        Log.e("adtv", tag + info, tr);
    }

    static public void logDebug(String tag, String info) {
        if (debugEnabled) {
            Log.d("adtv", tag + info);
        }
    }

    static public void logDebugAlways(String tag, String info) {
        Log.d("adtv", tag + info);
    }

    static public void logInfo(String tag, String info) {
        if (debugEnabled) {
            Log.i("adtv", tag + info);
        }
    }

    static public void logInfoAlways(String tag, String info) {
        Log.i("adtv", tag + info);
    }
}
