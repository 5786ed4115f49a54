// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.analytics;

import android.content.Context;

/** Usage statistics are not collected. */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
