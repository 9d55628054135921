package com.dalsaria.update.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the update dialog: once this app's new version is installed, the dialog closes.
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() != null && context instanceof Activity
				&& context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
			((Activity) context).finish();
		}
	}
}
