/*
 * Holds one update answer: the versioned fields behind getters, plus public download fields.
 * getDownloadUrl returns apk_url, not dalvino's dbsc_downurl.
 */
package com.dalsaria.update.bean;

import java.io.Serializable;

/**
 * The update server's answer, filled by Gson. dalvino describes the app market's APK.
 */
public class ApkInfo implements Serializable {
	private String id;
	private String version;
	private String size;
	private String content;
	/**
	 * These stay "0" when the parsed data lacks them, so an update counts as not forced, because
	 * Update only checks for "1".
	 */
	private String forcedFlag = "0";
	private String marketFlag = "0";

	public String appid;
	public String apk_url;
	public String reurl;
	public String reurl2;
	public String md5v;
	public int content_length;
	public Dalvino dalvino;

	public static class Dalvino implements Serializable {
		public String appid;
		public String dbsc_downurl;
		public String reurl;
		public String reurl2;
		public String md5v;
		public int content_length;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public String getSize() {
		return size;
	}

	public String getContent() {
		return content;
	}

	public String getForcedFlag() {
		return forcedFlag;
	}

	public String getMarketFlag() {
		return marketFlag;
	}

	public String getDownloadUrl() {
		return apk_url;
	}
}
