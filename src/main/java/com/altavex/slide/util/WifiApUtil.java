package com.altavex.slide.util;

import java.lang.reflect.Method;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Reads the portable hotspot (Wi-Fi AP) through WifiManager's hidden methods.
 */
public class WifiApUtil {

	/**
	 * Hotspot state on the WifiManager.WIFI_STATE_* scale the callers compare with: 0 disabling,
	 * 1 disabled, 2 enabling, 3 enabled, 4 unknown. The hidden getWifiApState() answers 10..14 on
	 * newer systems and 0..4 on older ones; both map to 0..4. When the state cannot be read the
	 * hotspot counts as disabled (1).
	 */
	public static int getWifiApState(WifiManager wifiManager) {
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			int state = (Integer) method.invoke(wifiManager);
			if (state >= 10) {
				state = state - 10;
			}
			return state;
		} catch (Exception e) {
			return WifiManager.WIFI_STATE_DISABLED;
		}
	}

	/**
	 * SSID of the hotspot configuration, or an empty string when it cannot be read.
	 */
	public static String getWifiApSSID(WifiManager wifiManager) {
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
			WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
			if (config != null && config.SSID != null) {
				return config.SSID;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
