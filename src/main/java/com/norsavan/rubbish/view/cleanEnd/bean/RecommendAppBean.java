/*
 * Holds a recommended-app list: a top-level isdisplay value and a list of ApplistBean entries.
 * Gson fills fields from JSON keys that match the field names, except the three fields renamed
 * with @SerializedName. Only isInstall can be changed after parsing, through setInstall.
 */
package com.norsavan.rubbish.view.cleanEnd.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendAppBean {

    /**
     * An int, so it reads 0 when the key is missing from the JSON.
     */
    private int isdisplay;
    /**
     * Left null when the JSON has no applist key, so callers should check before iterating.
     */
    private List<ApplistBean> applist;

    public int getIsdisplay() {
        return isdisplay;
    }

    public List<ApplistBean> getApplist() {
        return applist;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing RecommendAppBean
     * instance.
     */
    public class ApplistBean {

        private String appid;
        private String title;
        private String appico;
        private String packname;
        private String md5v;
        private String banben;
        private String appcode;
        private String url;
        /**
         * Boxed Integer, so a missing content_length key gives null rather than 0; unboxing it
         * unchecked would throw.
         */
        @SerializedName("content_length")
        private Integer contentLength;
        @SerializedName("download_reurl")
        private String downloadReUrl;
        @SerializedName("download_reurl2")
        private String downloadReUrl2;
        //是否已经安装
        private boolean isInstall;

        public String getAppid() {
            return appid;
        }

        public String getTitle() {
            return title;
        }

        public String getAppico() {
            return appico;
        }

        public String getPackname() {
            return packname;
        }

        public String getMd5v() {
            return md5v;
        }

        public String getBanben() {
            return banben;
        }

        public String getAppcode() {
            return appcode;
        }

        public String getUrl() {
            return url;
        }

        public boolean isInstall() {
            return isInstall;
        }

        /**
         * This is the only setter in the bean, so entries can be flagged after parsing. isInstall
         * stays false unless the JSON carries an isInstall key or this setter is called.
         */
        public void setInstall(boolean install) {
            isInstall = install;
        }

        public Integer getContentLength() {
            return contentLength;
        }

        public String getDownloadReUrl() {
            return downloadReUrl;
        }

        public String getDownloadReUrl2() {
            return downloadReUrl2;
        }
    }
}
