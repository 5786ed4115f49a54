package com.altavex.slide.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.altavex.server.PPtServer;
import com.altavex.settings.data.AccountMessage;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.db.LogInfoBean;
import com.altavex.slide.db.LogInfoSender;
import com.altavex.slide.db.LogType;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.pojo.DeviceInfos;

/**
 * Settings readers (default SharedPreferences of the R.xml.setting screen) and the LAN
 * device-info string "ip|deviceType|deviceName|headUrl|state|speakerName|docName|reserved|shareSwitch"
 * with the lists built from the LAN service's device list.
 */
public class CommonUtil {

	/** Preference keys of the setting screen. */
	public static final String KEY_USER_NAME = "setting_username";
	public static final String KEY_SENSITIVITY = "sensitivity";
	public static final String KEY_AUTO_SELECT = "auto_select";
	private static final String KEY_FIRST_USE = "first_use";

	/** Shake sensitivity subtracted from SlideApplication.rangeA (30). */
	private static final String DEFAULT_SENSITIVITY = "10";

	private static final String DEVICE_TYPE_BOX = "10";
	private static final String STATE_PRESENTING = "1";

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * On the first start writes the setting screen's default values; returns whether this was the
	 * first start.
	 */
	public static boolean isFirstUse(Context context) {
		SharedPreferences sp = getPreferences(context);
		boolean first = sp.getBoolean(KEY_FIRST_USE, true);
		if (first) {
			PreferenceManager.setDefaultValues(context, R.xml.setting, false);
			sp.edit().putBoolean(KEY_FIRST_USE, false).commit();
		}
		return first;
	}

	/** Stored list value (a number in a string), or the default when unset or not a number. */
	public static int getSensitivity(Context context) {
		String value = getPreferences(context).getString(KEY_SENSITIVITY, DEFAULT_SENSITIVITY);
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return Integer.parseInt(DEFAULT_SENSITIVITY);
		}
	}

	/** Whether a shake answered by exactly one device projects to it without asking. */
	public static boolean getAutoSelect(Context context) {
		return getPreferences(context).getBoolean(KEY_AUTO_SELECT, false);
	}

	/**
	 * Name shown to nearby devices: the name set in the settings, else the logged-in name, else
	 * the phone model.
	 */
	public static String getPersonalName(Context context) {
		String name = getPreferences(context).getString(KEY_USER_NAME, null);
		if (isBlank(name)) {
			name = new LoginUtil(context).getLoginName();
		}
		if (isBlank(name)) {
			name = Build.MODEL;
		}
		return name;
	}

	/**
	 * Head photo URL of the logged-in account, or "null" (the text receivers test for) when
	 * there is none.
	 */
	public static String getHeadImageUrl(Context context) {
		String sessionId = new LoginUtil(context).getLoginSessionId();
		if (!isBlank(sessionId)) {
			String headImg = new AccountMessage(context, sessionId).getHeadImg();
			if (!isBlank(headImg)) {
				return headImg;
			}
		}
		return "null";
	}

	/** Joins the fields into the device-info string advertised on the LAN. */
	public static String setLocalUserInfo(String ip, String deviceType, String deviceName,
			String headUrl, String state, String speakerName, String docName, String reserved,
			String shareSwitch) {
		return ip + "|" + deviceType + "|" + deviceName + "|" + headUrl + "|" + state + "|"
				+ speakerName + "|" + docName + "|" + reserved + "|" + shareSwitch;
	}

	/** Every device-info string currently seen on the LAN, parsed. */
	private static List<DeviceInfos> getLanDevices() {
		List<DeviceInfos> devices = new ArrayList<DeviceInfos>();
		Object[] list = PPtServer.getServer().getHuiMeetingSp().getLanDeviceList();
		if (list != null) {
			for (Object o : list) {
				if (o != null) {
					devices.add(new DeviceInfos(o.toString()));
				}
			}
		}
		return devices;
	}

	/** Devices presenting right now (state "1"): the speeches of the network. */
	public static ArrayList<DeviceInfos> getLanDevicesList() {
		ArrayList<DeviceInfos> speeches = new ArrayList<DeviceInfos>();
		for (DeviceInfos device : getLanDevices()) {
			if (STATE_PRESENTING.equals(device.getState())) {
				speeches.add(device);
			}
		}
		return speeches;
	}

	/** Projector boxes (device type "10") on the LAN. */
	public static List<DeviceInfos> getLanBox() {
		List<DeviceInfos> boxes = new ArrayList<DeviceInfos>();
		for (DeviceInfos device : getLanDevices()) {
			if (DEVICE_TYPE_BOX.equals(device.getDeviceType())) {
				boxes.add(device);
			}
		}
		return boxes;
	}

	/** IP of the presenting device, or null when nobody presents. */
	public static String getLanRemoteDevice() {
		List<DeviceInfos> speeches = getLanDevicesList();
		return speeches.isEmpty() ? null : speeches.get(0).getIp();
	}

	/**
	 * Usage log of a lecture start: account session, phone model, position and start time. Nothing
	 * is logged without a signed-in session.
	 */
	public static void logStartLecture(Context context) {
		String sessionid = new LoginUtil(context).getLoginSessionId();
		if (sessionid == null) {
			return;
		}
		MyLocationProvider provider = new MyLocationProvider(context);
		provider.startLocation();
		provider.updateListener();
		LogInfoBean logInfoBean = new LogInfoBean();
		logInfoBean.setSessionid(sessionid);
		logInfoBean.setDeviceType(Build.MODEL);
		logInfoBean.setLatitude(SlideApplication.latitude + "");
		logInfoBean.setLongitude(SlideApplication.longitude + "");
		logInfoBean.setBeginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		logInfoBean.setLog_type(LogType.SHARE_LOG.toString());
		LogInfoSender.sendLogInfoToServer(context, logInfoBean);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
