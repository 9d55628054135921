/*
 * Application subclass that keeps a static reference to itself and initializes the ad system with
 * an app key and secret when the process starts.
 */
package com.norsavan.rubbish;

import android.app.Application;

import com.db.android.api.AdSystem;

public class LauncherApplication extends Application {

	private static LauncherApplication instance;

	public static LauncherApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before ad setup, so getInstance is non-null from this point on.
		instance = this;
		/**
		 * 初始化
		 */
		initAdSystem();
	}

	private void initAdSystem() {

		AdSystem.getInstance(this).init("YOUR_APP_KEY",
				"YOUR_APP_SECRET");

	}

}
