package com.dalsaria.phrike.entity;

/**
 * Stand-in for the phrike downloader's entry (not served here): one app download with its
 * fallback URLs, state and progress (0-100).
 */
public class DownloadEntry {
    public final String appid;
    public final String url;
    public final String packname;
    public final String md5v;
    public final int length;
    public final String reurl;
    public final String reurl2;
    public final String title;
    public final String icon;
    public final String versionName;
    public final String appCode;

    public volatile DownloadStatus status = DownloadStatus.idle;
    public volatile double progress;
    public volatile long currentLength;
    public volatile long totalLength;
    public String filePath;
    public String extraInfo;
    public volatile boolean pauseRequested;

    public DownloadEntry(String appid, String url, String packname, String md5v, int length, String reurl,
                         String reurl2, String title, String icon, String versionName, String appCode) {
        this.appid = appid;
        this.url = url;
        this.packname = packname;
        this.md5v = md5v;
        this.length = length;
        this.reurl = reurl;
        this.reurl2 = reurl2;
        this.title = title;
        this.icon = icon;
        this.versionName = versionName;
        this.appCode = appCode;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
