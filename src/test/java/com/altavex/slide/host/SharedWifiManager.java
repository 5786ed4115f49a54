package com.altavex.slide.host;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Host shim: a phone has one Wi-Fi radio, but the host gives each context its own WifiManager; every WifiManager
 * reports the connection the start set up.
 */
@Implements(WifiManager.class)
public class SharedWifiManager extends ShadowWifiManager {
	private static WifiInfo shared;

	@Override
	public void setConnectionInfo(WifiInfo info) {
		shared = info;
	}

	@Implementation
	@Override
	protected WifiInfo getConnectionInfo() {
		return shared != null ? shared : super.getConnectionInfo();
	}

	@Resetter
	public static void reset() {
		shared = null;
	}
}
