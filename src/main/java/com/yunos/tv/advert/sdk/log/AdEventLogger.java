/*
 * Builds advert analytics events and sends each one to two sinks. init stores the context and
 * AppConfig, then creates the UtTracker and the MonitorLogger. The factory methods create
 * inner-class events, callers fill in string properties, and commitEvent adds the time and version
 * before passing the event to UtTracker. When the event carries MonitorInfo, commitEvent also
 * passes it to MonitorLogger for impression tracking. Every event class is a non-static inner
 * class, so each event reads the shared context of the one logger instance. Some events commit
 * themselves through the outer commitEvent.
 */
package com.yunos.tv.advert.sdk.log;

import android.content.Context;
import android.text.TextUtils;

import com.yunos.tv.advert.sdk.core.AdSystem;
import com.yunos.tv.advert.sdk.internal.ad.AdResource;
import com.yunos.tv.advert.sdk.internal.cache.CachedAdImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 概述：广告事件日志打点<br>
 * 功能：用户行为日志上报<br>
 * 具体功能：<br>
 * 1、监播曝光打点<br>
 * 2、UT打点<br>
 */
public class AdEventLogger {
    private static String timestampCurrentKey = "timestamp_current";
    private static String timestampRecordKey = "timestamp_record";
    private static String bootKey = "system_boot";
    private static String versionKey = "adtv_version";
    /**
     * The single shared logger, created lazily by getInstance. init must still be called on it
     * before any event is built or committed.
     */
    private static AdEventLogger instance = null;
    private static final Object instanceLock = new Object();
    /**
     * Created by init, and null until then. commitEvent and stop use these fields, so init must
     * run first.
     */
    private UtTracker utTracker = null;
    private MonitorLogger monitorLogger = null;
    private Context context = null;
    private AppConfig config = null;

    private AdEventLogger() {
    }

    /**
     * The first check runs without the lock, so calls made after creation take no lock. The second
     * check inside the lock means two first callers racing each other still create only one
     * instance.
     */
    public static AdEventLogger getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AdEventLogger();
            }
        }
        return instance;
    }

    //工厂方法Factory Method
    public void init(Context parm1, AppConfig parm2) {
        this.context = parm1;
        this.config = parm2;
        // UtTracker is built from the config's key and secret. A config made from a null system
        // config passes both as null.
        utTracker = new UtTracker(this.context, this.config.getAppKey(), this.config.getAppSecret());
        // MonitorLogger is given this logger back, so it can commit MonitorOkEvent results through
        // commitEvent.
        monitorLogger = new MonitorLogger(this.context, this);
    }

    //统计打点
    public void stop() {
        //上报Ut本地缓存
        utTracker.getName();
        //启动监播检测
        monitorLogger.start();
    }

    //工厂方法Factory Method
    //提交动态日志
    public void commitEvent(LogEvent event) {
        //日志输出
        AdLog.logDebug("AdLogger:", "commitEvent " + event.getName());
        // Each commit overwrites timestamp_current with the wall-clock milliseconds at commit
        // time. An event committed twice therefore carries the later time.
        long time = System.currentTimeMillis();
        //设置当前时间
        event.put(timestampCurrentKey, time + "");
        //设置版本信息
        event.put(versionKey, "1.0.2");
        //提交日志
        utTracker.sendEvent(event);
        //监播检测
        if (event.getMonitorInfo() != null) {
            // An event has MonitorInfo here when it was built as a ClickEvent or ExposureEndEvent
            // with a non-null image, or when setMonitorInfo was called on it. MonitorOkEvent has
            // none, so MonitorLogger's own reports do not come back into onEvent.
            monitorLogger.onEvent(event);
        }
    }

    //工厂方法Factory Method
    public NetworkEvent createNetworkEvent(boolean failed) {
        // The name becomes network_failed or network_ok. No further properties are set until
        // setUrl or setError is called.
        return new NetworkEvent(failed);
    }

    //工厂方法Factory Method
    public TriggerEvent createTriggerEvent(String name) {
        // Example: the name "Boot" gives the event name trigger_boot, because LogEvent lowercases
        // every name.
        return new TriggerEvent(name);
    }

    //工厂方法Factory Method
    public TriggerOpenEvent createTriggerOpenEvent(String name) {
        return new TriggerOpenEvent(name);
    }

    //工厂方法Factory Method
    public TriggerClickEvent createTriggerClickEvent(String name) {
        return new TriggerClickEvent(name);
    }

    //工厂方法Factory Method
    public ExposureStartEvent createExposureStartEvent(String name, CachedAdImage image) {
        // ExposureStartEvent copies the ad fields but carries no MonitorInfo, so committing it
        // reaches UT only.
        return new ExposureStartEvent(name, image);
    }

    //工厂方法Factory Method
    public ExposureEndEvent createExposureEndEvent(String name, CachedAdImage image) {
        // Carries the image's impression URLs as MonitorInfo, so committing it records those URLs
        // for upload.
        return new ExposureEndEvent(name, image);
    }

    //工厂方法Factory Method
    public ClickEvent createClickEvent(String name, CachedAdImage image) {
        // Carries the image's click URLs as MonitorInfo, keyed by the ad md5.
        return new ClickEvent(name, image);
    }

    //工厂方法Factory Method
    public MonitorOkEvent createMonitorOkEvent(String name) {
        return new MonitorOkEvent(name);
    }

    //工厂方法Factory Method
    public Md5ErrorEvent createMd5ErrorEvent(String name) {
        // The argument is stored under the key "when"; the event name is always md5error.
        return new Md5ErrorEvent(name);
    }

    //工厂方法Factory Method
    public CheckEvent createCheckEvent(String name) {
        // The argument is stored as reason, and the event name is always check_event.
        return new CheckEvent(name);
    }

    //工厂方法Factory Method
    public UpdateEvent createUpdateEvent(String name) {
        return new UpdateEvent(name);
    }

    /**
     * Holds the app key and secret, copied once from the system config at construction. When that
     * config is null, both stay null and only an error is logged.
     */
    public static class AppConfig {
        private String appKey = null;
        private String appSecret = null;

        //构造函数
        public AppConfig(AdSystem.AdSystemConfig systemConfig) {
            loadConfig(systemConfig);
        }

        //加载配置数据 appKey & appSecret
        private void loadConfig(AdSystem.AdSystemConfig systemConfig) {
            if (systemConfig == null) {
                AdLog.logError("AdLogger:", "Error: null AdSystemConfig");
            } else {
                appKey = systemConfig.getAppKey();
                appSecret = systemConfig.getAppSecret();
            }
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }
    }

    /**
     * The name is update_event_ plus the given name. Each boolean result is stored as "1" or "0".
     */
    public class UpdateEvent extends LogEvent {
        public UpdateEvent(String name) {
            super("update_event_" + name);
        }

        public void setAction(String action) {
            put("action", action);
        }

        public void setDeleteSuccess(boolean success) {
            if (success) {
                put("is_delete_success", "1");
            } else {
                put("is_delete_success", "0");
            }
        }

        public void setDownloadSuccess(boolean success) {
            if (success) {
                put("is_download_success", "1");
                // A successful download clears earlier error keys by storing null values, which
                // HashMap allows.
                put("download_error", null);
                put("download_error_detail", null);
            } else {
                put("is_download_success", "0");
            }
        }

        public void setDownloadError(boolean success, String error) {
            // Order matters here. setDownloadSuccess(true) clears download_error, and the put
            // below then sets it again, so the given error is stored whatever success is.
            setDownloadSuccess(success);
            put("download_error", error);
        }

        public void setDownloadErrorDetail(boolean success, String error, String errorDetail) {
            // The detail is written after setDownloadError for the same reason, so it survives the
            // clearing done on success.
            setDownloadError(success, error);
            put("download_error_detail", errorDetail);
        }

        public void setEnableSuccess(boolean success) {
            if (success) {
                put("is_enable_success", "1");
            } else {
                put("is_enable_success", "0");
            }
        }
    }

    /**
     * The result setters commit the event themselves. A CheckEvent needs no separate commitEvent
     * call, and calling a setter twice commits twice.
     */
    public class CheckEvent extends LogEvent {
        public CheckEvent(String reason) {
            super("check_event");
            //判断类型
            put("reason", reason);
        }

        public void setCheckResult(boolean success, String checkError) {
            if (success) {
                put("is_check_success", "1");
            } else {
                put("is_check_success", "0");
                // check_error is written only on failure. A success leaves any earlier value in
                // place.
                put("check_error", checkError);
            }
            commitEvent(this);
        }

        public void setCheckResultDetail(boolean success, String error, String errorDetail) {
            if (success) {
                put("is_check_success", "1");
            } else {
                put("is_check_success", "0");
                put("check_error", error);
                put("check_error_detail", errorDetail);
            }
            commitEvent(this);
        }
    }

    public class Md5ErrorEvent extends LogEvent {
        public Md5ErrorEvent(String when) {
            super("md5error");
            put("when", when);
        }

        public void setMd5(String md5) {
            put("md5", md5);
        }

        public void setUrl(String url) {
            put("url", url);
        }
    }

    public class ClickEvent extends AdEvent {
        public ClickEvent(String name, CachedAdImage image) {
            super("click_" + name, image);
            if (image != null) {
                AdResource info = image.getInfo();
                ArrayList<String> urls = info.getClickUrls();
                String md5 = info.getMd5();
                // MonitorInfo joins these click URLs into ads_impressionMonitor. This runs after
                // fillAdInfo, so it replaces the impression list that method stored under the same
                // key.
                setMonitorInfo(createMonitorInfo(urls, md5));
            }
        }
    }

    public class ExposureEndEvent extends AdEvent {
        public ExposureEndEvent(String name, CachedAdImage image) {
            super("exposure_end_" + name, image);
            if (image != null) {
                AdResource info = image.getInfo();
                ArrayList<String> urls = info.getImpressionUrls();
                String md5 = info.getMd5();
                setMonitorInfo(createMonitorInfo(urls, md5));
            }
        }
    }

    public class ExposureStartEvent extends AdEvent {
        public ExposureStartEvent(String name, CachedAdImage image) {
            super("exposure_start_" + name, image);
        }
    }

    /**
     * The constructor copies the cached image's ad fields into properties before any subclass
     * constructor body runs, so subclasses can overwrite them.
     */
    public class AdEvent extends LogEvent {
        public AdEvent(String name, CachedAdImage image) {
            super(name);
            fillAdInfo(image);
        }

        public void setStarted(boolean started) {
            if (started) {
                put("is_start", "true");
            } else {
                put("is_start", "false");
            }
        }

        public void setError(String error) {
            if (TextUtils.isEmpty(error)) {
                put("error", "none");
            } else {
                put("error", error);
            }
        }

        //属性信息
        private void fillAdInfo(CachedAdImage image) {
            if (image != null) {
                AdResource info = image.getInfo();
                if (info != null) {
                    put("ads_sid", info.getServiceId());
                    put("ads_stitle", info.getServiceTitle());
                    put("ads_source", info.getFrom());
                    // Numbers are stored as decimal strings through concatenation; for example, a
                    // skip time of 5 becomes "5".
                    put("ads_skipTime", info.getSkipTime() + "");
                    put("ads_duration", info.getDuration() + "");
                    put("ads_form", info.getFileMime());
                    put("ads_fid", info.getFileId());
                    put("ads_ftitle", info.getFileTitle());
                    put("ads_aid", info.getAdId());
                    put("ads_atitle", info.getAdTitle());
                    put("ads_impressionMonitor", info.joinImpressionUrls());
                    put("ads_clickMonitor", info.joinClickUrls());
                    String hasIntent = info.hasIntent() ? "true" : "false";
                    put("is_click", hasIntent);
                    // consumePending is called once for every AdEvent built from an image that has
                    // an AdResource, exposure start events included.
                    String consumePending = image.consumePending() ? "true" : "false";
                    put("is_clicked", consumePending);
                }
                // The play position is stored even when the image has no AdResource. UtTracker
                // later reads it back as ads_playTime to set the hit duration.
                long position = image.getPosition();
                put("ads_playTime", position + "");
            }
        }
    }

    public class TriggerClickEvent extends TriggerEvent {
        public TriggerClickEvent(String name) {
            super("trigger_click_", name);
        }
    }

    public class TriggerOpenEvent extends TriggerEvent {
        public TriggerOpenEvent(String name) {
            super("trigger_open_", name);
        }
    }

    //自带的封装基础事件 类型
    public class TriggerEvent extends LogEvent {
        /**
         * Both constructors set is_set and error to none, so a committed trigger always carries
         * both keys.
         */
        public TriggerEvent(String name) {
            super("trigger_" + name);
            put("is_set", "none");
            put("error", "none");
        }

        /**
         * The two-part form is used by the open and click subclasses; for example, prefix
         * trigger_open_ with name "Ad" gives trigger_open_ad.
         */
        public TriggerEvent(String prefix, String suffix) {
            super(prefix + suffix);
            put("is_set", "none");
            put("error", "none");
        }

        //参数赋值
        public void setSetStatus(String status) {
            //初始值为 none
            put("is_set", status);
        }

        public void setError(String error) {
            //初始值为 none
            put("error", error);
        }

        public void setStarted(boolean start) {
            if (start) {
                put("is_start", "true");
            } else {
                put("is_start", "false");
            }
        }

        //参数赋值 & 记录事件提交
        public void setErrorAndCommit(String error) {
            // The error is stored before the commit, so the properties sent include it.
            setError(error);
            commitEvent(this);
        }
    }

    public class MonitorOkEvent extends LogEvent {
        public MonitorOkEvent(String url) {
            // The URL is the one whose request just succeeded in MonitorLogger.sendMonitorEvent.
            super("monitor_ok");
            //上报成功的监播地址
            put("url", url);
        }
    }

    //网络情况
    public class NetworkEvent extends LogEvent {
        public NetworkEvent(boolean failed) {
            super("network" + (failed ? "_failed" : "_ok"));
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setError(String error) {
            put("error", error);
        }
    }

    //动态日志
    public class LogEvent {
        private String eventName = null;
        private HashMap<String, String> properties = null;
        private MonitorInfo monitorInfo = null;
        //包名索引键值
        private String apkNameKey = "apk_name";

        /**
         * Lowercases the name and records the package name from the outer logger's context. If
         * init has not run, the context is null and reading it throws a NullPointerException.
         */
        public LogEvent(String parm1) {
            this.eventName = parm1.toLowerCase();
            this.properties = new HashMap<String, String>();
            //填充apk包名
            put(this.apkNameKey, context.getPackageName());
        }

        //设置参数 提供外部更新属性值的入口
        public void put(String key, String value) {
            // A later put replaces the earlier value for the same key. This is how the setters
            // override constructor defaults such as none.
            this.properties.put(key, value);
        }

        public String getName() {
            return eventName;
        }

        /**
         * Returns the live map itself, so UtTracker sends exactly what has been put so far.
         */
        public HashMap<String, String> getProperties() {
            return properties;
        }

        public String get(String key) {
            return properties.get(key);
        }

        public void setMonitorInfo(MonitorInfo monitorInfo) {
            this.monitorInfo = monitorInfo;
        }

        public MonitorInfo getMonitorInfo() {
            return monitorInfo;
        }

        /**
         * MonitorInfo is an inner instance of this event, so its constructor writes into this
         * event's properties.
         */
        public MonitorInfo createMonitorInfo(ArrayList<String> url, String md5) {
            return new MonitorInfo(url, md5);
        }

        //封装基础日志的监控信息
        public class MonitorInfo {
            //保存监播地址
            private ArrayList<String> urls;
            private String md5 = null;

            //构造函数
            public MonitorInfo(ArrayList<String> url, String md5) {
                // The list is kept by reference, and MonitorLogger later reads it through getUrls.
                this.urls = url;
                this.md5 = md5;
                //拼接地址到日志
                recordImpressions();
            }

            //拼接地址
            private void recordImpressions() {
                // Example: [a, b] becomes "a|b|", each URL followed by a bar. A null list leaves
                // the key untouched, while an empty list stores an empty string.
                if (null != urls) {
                    int urlSize = urls.size();
                    StringBuilder builder = new StringBuilder();
                    //地址
                    for (int i = 0; i < urlSize; i++) {
                        builder.append(urls.get(i).toString());
                        builder.append("|");
                    }
                    //"|" 符号标记
                    put("ads_impressionMonitor", builder.toString());
                }
            }

            /**
             * The ad md5 is the value MonitorLogger stores for each of these URLs. If it is null,
             * onEvent rejects the info.
             */
            public String getMonitorKey() {
                return md5;
            }

            public ArrayList<String> getUrls() {
                return urls;
            }
        }
    }
}
