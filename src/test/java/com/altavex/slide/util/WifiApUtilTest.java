package com.altavex.slide.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.altavex.slide.SlideApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiApUtilTest.ShadowApWifiManager.class)
public class WifiApUtilTest {

	/** Gives the hidden hotspot state the value a phone reports (10..14). */
	@Implements(WifiManager.class)
	public static class ShadowApWifiManager extends ShadowWifiManager {
		static int apState;

		@Implementation
		protected int getWifiApState() {
			return apState;
		}
	}

	@Test
	public void hotspotOnShowsItsSsid() {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "MeetingAP";
		wifi.setWifiApConfiguration(config);

		ShadowApWifiManager.apState = 13;
		assertEquals("MeetingAP", SlideApplication.getWifiSSID(context));
		ShadowApWifiManager.apState = 11;
		assertEquals(1, WifiApUtil.getWifiApState(wifi));
	}
}
