// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.UUID;

/**
 * Keeps each platform's authorisation (account uid and screen name) in the app's
 * SharedPreferences.
 */
public class UMInfoAgent {
	private static final String PREFS = "umeng_socialize_oauth";

	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return uid(context, platform) != null;
	}

	public static void removeOauth(Context context, SHARE_MEDIA platform) {
		prefs(context).edit().remove(platform + "_uid").remove(platform + "_screen_name").commit();
	}

	static String uid(Context context, SHARE_MEDIA platform) {
		return prefs(context).getString(platform + "_uid", null);
	}

	static String screenName(Context context, SHARE_MEDIA platform) {
		return prefs(context).getString(platform + "_screen_name", null);
	}

	/** Signs in on the platform with a new local account and returns its uid. */
	static String authorise(Context context, SHARE_MEDIA platform) {
		String uid = UUID.randomUUID().toString().replace("-", "");
		String screenName = platform.toString().toLowerCase() + "_" + uid.substring(0, 8);
		prefs(context).edit().putString(platform + "_uid", uid)
				.putString(platform + "_screen_name", screenName).commit();
		return uid;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
