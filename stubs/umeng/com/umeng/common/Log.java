// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.common;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
