/*
 * Activity that, on creation, passes itself to the push helper's onAppStart and does nothing else.
 */
package com.norsavan.rubbish;

import android.app.Activity;
import android.os.Bundle;

import dalsaria.hangzhou.youmengpushhelper.push.PushHelper;

public class PushActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushHelper.getInstance().onAppStart(this);
	}
}
