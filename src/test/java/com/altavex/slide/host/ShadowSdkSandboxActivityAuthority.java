package com.altavex.slide.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shim: Robolectric's package manager does not answer the SDK-sandbox question that ActivityThread asks when a
 * TabActivity's LocalActivityManager launches a tab's activity; no activity of this app runs in an SDK sandbox.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
