/*
 * Describes one ad creative and its serving metadata: the ad and service ids and titles,
 * durations, skip time, the downloadable file, and tracking URLs. It is a serializable bean,
 * mostly setters and getters. Its few derived results are the shown duration, the joined URL
 * strings, an intent check and an md5 comparison.
 */
package com.yunos.tv.advert.sdk.internal.ad;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class AdResource implements Serializable {
    private String name = "";
    private boolean valid = false; // 资源是否有效
    private boolean removable = false;
    private String from = null; // 来源
    /**
     * Ids default to "-1" and titles to the text "null" rather than Java null, so logging and
     * comparison never meet a null here.
     */
    private String serviceId = "-1"; // 服务id
    private String serviceTitle = "null"; // 服务名
    /**
     * -1 marks an unset time in this and both duration fields; getDuration treats any negative
     * value as absent.
     */
    private int skipTime = -1;
    private int serviceDuration = -1; // 服务时长
    private String adId = "-1"; // 广告id
    private String adTitle = "null"; // 广告名
    private int adDuration = -1; // 广告时长
    private String action = ""; // 动作
    private String extra = ""; // 其他参数
    private ArrayList<String> clickUrls = new ArrayList<String>();
    private ArrayList<String> impressionUrls = new ArrayList<String>();

    private String fileId = null;
    private String fileTitle = "";
    private String fileMime = null; // MIME 类
    private String md5 = null;
    private String fileUrl = null;
    private int width = -1; // 图片宽度
    private int height = -1; // 图片高度
    private String intentUrl = ""; // Intent url

    /**
     * The name is the only identity and is what getId returns.
     */
    public AdResource(String name) {
        this.name = name;
    }

    public String getId() {
        return name;
    }

    public void setSkipTime(int skip) {
        skipTime = skip;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setServiceDuration(int d) {
        serviceDuration = d;
    }

    public void setValid(boolean v) {
        valid = v;
    }

    public boolean isValid() {
        return valid;
    }

    public void setFrom(String f) {
        from = f;
    }

    public String getFrom() {
        return from;
    }

    public void setRemovable(boolean v) {
        removable = v;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setServiceId(String id) {
        serviceId = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceTitle(String title) {
        serviceTitle = title;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setAdDuration(int d) {
        adDuration = d;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExtra(String p) {
        extra = p;
    }

    public void setAdId(String id) {
        adId = id;
    }

    public void setAdTitle(String title) {
        adTitle = title;
    }

    public void setFileId(String id) {
        fileId = id;
    }

    public void setFileTitle(String title) {
        fileTitle = title;
    }

    public void setFileMime(String mime) {
        fileMime = mime;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setFileUrl(String u) {
        fileUrl = u;
    }

    public void setIntentUrl(String u) {
        intentUrl = u;
    }

    public void addClickUrl(String u) {
        clickUrls.add(u);
    }

    /**
     * Returns the live list, so changes made by a caller are seen by this object.
     */
    public ArrayList<String> getClickUrls() {
        return clickUrls;
    }

    public void addImpressionUrl(String u) {
        impressionUrls.add(u);
    }

    public ArrayList<String> getImpressionUrls() {
        return impressionUrls;
    }

    /**
     * Each URL is followed by "|", trailing one included: ["a","b"] gives "a|b|", and an empty
     * list gives "".
     */
    public String joinImpressionUrls() {
        if (impressionUrls == null) {
            return "none";
        }

        int size = impressionUrls.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            String u = impressionUrls.get(i);
            sb.append(u.toString());
            sb.append("|");
        }

        return sb.toString();
    }

    /**
     * Same format as joinImpressionUrls, over the click URLs.
     */
    public String joinClickUrls() {
        if (clickUrls == null) {
            return "none";
        }

        int size = clickUrls.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            String u = clickUrls.get(i);
            sb.append(u.toString());
            sb.append("|");
        }

        return sb.toString();
    }

    // 显示时长
    public int getDuration() {
        // A negative value means absent, but zero counts as set. Service 15 with ad 10 gives 10.
        // Service -1 with ad 8 gives 8. Both negative gives 0. Service 0 with ad 20 gives 0.
        int duration = 0;
        if (serviceDuration < 0 && adDuration < 0) { // 都无效
            duration = 0;
        } else if (serviceDuration < 0) { // 一个有效
            duration = adDuration;
        } else if (adDuration < 0) { // 一个有效
            duration = serviceDuration;
        } else { // 都有效。最小
            duration = serviceDuration < adDuration ? serviceDuration : adDuration;
        }
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getFileMime() {
        return fileMime;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getIntentUrl() {
        return intentUrl;
    }


    public boolean hasIntent() {
        // TextUtils.isEmpty treats null and "" alike, so either a non-empty intent URL or
        // non-empty extra is enough.
        return !TextUtils.isEmpty(intentUrl) || !TextUtils.isEmpty(extra);
    }
    
    public boolean isSameMd5(AdResource other) {
        // Both hashes must be present. Two resources that both lack an md5 are never the same.
        return other != null && md5 != null && other.md5 != null && md5.equals(other.md5);
    }

    /**
     * Single-line debug dump of every field, followed by the click and impression lists, each URL
     * prefixed by "|".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{name=" + name);
        sb.append(" valid=" + valid);
        sb.append(" remove=" + removable);
        sb.append(" from=" + from);
        sb.append(" sid=" + serviceId);
        sb.append(" stitle=" + serviceTitle);
        sb.append(" skiptime=" + skipTime);
        sb.append(" sduration=" + serviceDuration);
        sb.append(" aid=" + adId);
        sb.append(" atitle=" + adTitle);
        sb.append(" aDuration=" + adDuration);
        sb.append(" fid=" + fileId);
        sb.append(" ftitle=" + fileTitle);
        sb.append(" furl=" + fileUrl);
        sb.append(" fmime=" + fileMime);
        sb.append(" md5=" + md5);
        sb.append(" width=" + width);
        sb.append(" height=" + height);
        sb.append(" action=" + action);
        sb.append(" extra=" + extra);
        sb.append(" intenturl=" + intentUrl);
        if (clickUrls != null) {
            sb.append("\nclick urls:");
            for (int i = 0, size = clickUrls.size(); i < size; ++i) {
                String u = clickUrls.get(i);
                sb.append("|" + u);
            }
        }
        if (impressionUrls != null) {
            sb.append("\nimpression urls:");
            for (int i = 0, size = impressionUrls.size(); i < size; ++i) {
                String u = impressionUrls.get(i);
                sb.append("|" + u);
            }
        }
        sb.append("}");
        return sb.toString();
    }

}
