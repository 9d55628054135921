/*
 * Ties each instance, from onCreate to onDestroy, to the phrike download observers and to a
 * package-added receiver, and forwards both to empty hooks that subclasses override.
 */
package com.norsavan.rubbish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalsaria.phrike.core.DownloadManager;
import com.dalsaria.phrike.entity.DownloadEntry;
import com.norsavan.rubbish.view.cleanEnd.broadcast.InstallListener;

/**
 * While alive it hears the app downloads (onPhrikeUpdate, on the UI thread) and the installs of
 * packages (installSuccess).
 */
public class BaseActivity extends Activity implements InstallListener {

	private final DownloadManager.DataWatcher watcher = new DownloadManager.DataWatcher() {
		@Override
		public void onDataChanged(final DownloadEntry entry) {
			// runOnUiThread runs at once when already on the UI thread and posts otherwise, so
			// onPhrikeUpdate may touch views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPhrikeUpdate(entry);
				}
			});
		}
	};

	private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getData() != null) {
				// The data is a package: URI, whose scheme-specific part is the package name.
				installSuccess(intent.getData().getSchemeSpecificPart());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadManager.getInstance().addObserver(watcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(installReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations from onCreate; a receiver left registered would leak this
		// activity.
		DownloadManager.getInstance().removeObserver(watcher);
		unregisterReceiver(installReceiver);
	}

	public void onPhrikeUpdate(DownloadEntry downloadEntry) {
	}

	@Override
	public void installSuccess(String packageName) {
	}
}
