/*
 * Checks the update server off the main thread and, when it answers with a downloadable version
 * that is forced or not in the skip list, passes it to UpdateLauncher on the UI thread.
 * startUpdate starts one new thread per call. check builds the query from the app key, channel,
 * package name and installed versionCode, reads the whole reply and hands it to UpdateParser.
 */
package com.dalsaria.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalsaria.update.bean.ApkInfo;
import com.dalsaria.update.parser.UpdateParser;
import com.dalsaria.update.util.ScreenUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server whether a newer version exists and shows UpdateDialog for it. An update
 * that the user skipped (prefs "isSkip"/"skip") is not offered again unless it is forced.
 */
public class Update {
	private static final String UPDATE_URL = "http://api.appstore.example/dbapinew/update.php";

	private final Activity activity;
	private final String appKey;
	/**
	 * Empty until setChannel is called, and then sent as an empty channel parameter.
	 */
	private String channel = "";

	public Update(Activity activity, String appKey) {
		this.activity = activity;
		this.appKey = appKey;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * @param isManual 用户手动检查（此处不影响结果）
	 */
	public void startUpdate(boolean isManual) {
		// The HTTP request must not run on the main thread, since Android rejects network I/O
		// there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ApkInfo info = check();
					if (info == null || TextUtils.isEmpty(info.getDownloadUrl())) {
						return;
					}
					String skipped = activity.getSharedPreferences("isSkip", Context.MODE_PRIVATE).getString("skip", "");
					// A skipped id matches only with a comma before it: stored ",7,9" becomes
					// ",7,9," and contains ",9,". A forcedFlag of "1" ignores the list.
					if (!"1".equals(info.getForcedFlag()) && (skipped + ",").contains("," + info.getId() + ",")) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ScreenUtil.setScreenMetrics(activity);
							// The application context is kept statically so that
							// UpdateLauncher.launch can show the dialog again later.
							UpdateLauncher.setUpdate(activity.getApplicationContext(), info);
							UpdateLauncher.launch();
						}
					});
				} catch (Exception e) {
					Log.w("Update", "update check failed: " + e);
				}
			}
		}).start();
	}

	private ApkInfo check() throws Exception {
		int versionCode;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package reports version 0 to the server.
			versionCode = 0;
		}
		String url = Uri.parse(UPDATE_URL).buildUpon()
				.appendQueryParameter("appkey", appKey)
				.appendQueryParameter("channel", channel)
				.appendQueryParameter("packagename", activity.getPackageName())
				.appendQueryParameter("vcode", String.valueOf(versionCode))
				.build().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Any status other than 200 counts as no update.
		if (conn.getResponseCode() != 200) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
			String line;
			// readLine drops line breaks, so the body is the lines joined without separators.
			while ((line = in.readLine()) != null) {
				body.append(line);
			}
		}
		if (body.length() == 0) {
			return null;
		}
		return new UpdateParser().parseInfo(body.toString());
	}
}
