/*
 * Binds Java to the native library through JNI. Most members are native declarations, and the Java
 * code adds an Android-aware startService that gathers device identity first. The library is
 * loaded in the static initializer when the class is first initialized, so any use fails with
 * UnsatisfiedLinkError if the library cannot be found.
 */
package com.altavex.flymsg;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class HuikorService {

	static {
		System.loadLibrary("HuikorSDK1.8");
	}

	public  native void setAuthLicense(String authLicense);
	
	private native void setAndroidId(String deviceId);

	private native void setSerialNumber(String serialNumber);

	// UDP端口号，TCP端口号，WEB服务端口号，TCP文件端口号
	public native int startService(int udpPort, int tcpPort, int httpPort, int tcpFilePort);

	public native int stopService();

	public native int getServiceStatus();

	public native String getSdkVersion();

	// 设置本机的用户信息,摇一摇等将使用该信息用于显示
	public native void setUserName(String userName);

	public native void setLocalPhotoUrl(String localPhotoUrl);

	// 广播指令
	public native void broadcastCommand(String commandText, boolean withIpAddress);

	// 发送UDP命令
	public native int sendUdpCommand(String sendTo, String commandText, boolean withIpAddress);

	public native int sendTcpCommand(String sendTo, String commandText);

	// 获取摇一摇的对方信息
	public native RockUserInfo getRockUserInfo(String peerIp);

	// 广播摇一摇消息
	public native void broadcastRockMeMessage(String commandText);

	// 发送模拟摇一摇消息
	public native int sendSimulateRockMeMessage(String peerIp, String commandText, int rockType);

	// 摇一摇时是否将有人响应时立即通知，true为增量通知，false为全量通知
	public native void setReportRockPeerOnTime(boolean isReportOnTime);

	// 注册消息回调
	public native void registerMessageCallback(MessageCallback messageCallback);

	public native int setLocalIpAddress(String ipAddress, String broadcastAddress);

	// updateLocalUserInfo
	public native void updateLocalUserInfoWithStr(String str);

	public native void setLocalUserInfoWithStr(String str);

	public native Object[] getLanDeviceList();

	// 为指定的IP地址列表创建一次性url
	public native String createOnetimeUrl(String[] ipAddressList, int contentType, String text);

	// 以ShortUrlKey为键 构建url
	public native String createPermanentUrl(String shortUrlKey, int contentType, String text);

	public native int getHttpConnectionsCount();

	public native String createLongUrl(String text);

	// TCP文件传输
	public native int sendTcpFile(String ip, String filePath);

	public native int setTcpReceivedFilePath(String recvPath);

	public native void cancelSendTcpFile(String fileId, String errorType);

	public native void cancelReceiveTcpFile(String fileId, String errorType);

	/**
	 * Pushes the Android ID and then the serial number into the native layer, so both are already
	 * set when the port-only startService runs; that call's result code is returned.
	 */
	public int startService(Context context, int udpPort, int tcpPort, int httpPort, int tcpFilePort) {
		String deviceId = getDeviceId(context);
		this.setAndroidId(deviceId);
		this.setSerialNumber(getSerialNumber());
		return startService(udpPort, tcpPort, httpPort, tcpFilePort);
	}

	/**
	 * Reads Settings.Secure.ANDROID_ID through the context's ContentResolver; a null result is
	 * forwarded as-is.
	 */
	public String getDeviceId(Context context) {
		String strDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return strDeviceId;
	}

	public String getSerialNumber() {
		String strSerialNumber = null;
		// Build.SERIAL is read only on API level 9 and above; older devices yield null.
		if (Build.VERSION.SDK_INT >= 9) {
			strSerialNumber = Build.SERIAL;
		}
		return strSerialNumber;
	}
}
