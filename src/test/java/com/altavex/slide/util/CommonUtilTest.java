package com.altavex.slide.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.altavex.flymsg.HuikorService;
import com.altavex.slide.pojo.DeviceInfos;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.altavex.flymsg", shadows = CommonUtilTest.ShadowLanList.class)
public class CommonUtilTest {

	/** The LAN service's device list, as the native library would give it. */
	@Implements(HuikorService.class)
	public static class ShadowLanList {
		static Object[] devices;

		@Implementation
		protected Object[] getLanDeviceList() {
			return devices;
		}
	}

	@Test
	public void lanListsSplitPresentersFromBoxes() {
		String idlePhone = CommonUtil.setLocalUserInfo("127.0.0.2", "20", "Ann", "null", "2", "null", "null", "null", "off");
		String presenter = CommonUtil.setLocalUserInfo("127.0.0.3", "20", "Bob", "null", "1", "Bob", "Deck", "null", "on");
		ShadowLanList.devices = new Object[] { "127.0.0.4|10|Hall|null|2|null|null|null|off", idlePhone, presenter };

		List<DeviceInfos> speeches = CommonUtil.getLanDevicesList();
		assertEquals(1, speeches.size());
		assertEquals("127.0.0.3", speeches.get(0).getIp());
		assertEquals("Deck", speeches.get(0).getmDomentName());
		assertEquals("on", speeches.get(0).getIsShare());
		assertEquals(1, CommonUtil.getLanBox().size());
		assertEquals("127.0.0.3", CommonUtil.getLanRemoteDevice());
	}
}
