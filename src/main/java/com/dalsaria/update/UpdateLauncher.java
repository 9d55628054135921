package com.dalsaria.update;

import android.content.Context;
import android.content.Intent;

import com.dalsaria.update.bean.ApkInfo;
import com.dalsaria.update.view.UpdateDialog;

/**
 * Shows the update dialog for the last update found, again after a forced update was closed.
 */
public class UpdateLauncher {
	private static Context context;
	private static ApkInfo apkInfo;

	static void setUpdate(Context appContext, ApkInfo info) {
		context = appContext;
		apkInfo = info;
	}

	public static void launch() {
		if (context == null || apkInfo == null) {
			return;
		}
		Intent intent = new Intent(context, UpdateDialog.class);
		intent.putExtra("apkMessage", apkInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
