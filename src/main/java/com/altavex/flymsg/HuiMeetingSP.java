/*
 * Wraps a HuikorService, turning caller arguments into JSON payloads and forwarding them to the
 * native service. Command methods build objects with bus_name and bus_type, plus msg_content for
 * commands, or send_or_receive and an optional demo_ppt_name for rock signals. They then send them
 * by UDP broadcast, UDP, TCP or the rock-message calls. A JSONException is printed and that
 * message is not sent. Callers register a MessageCallback and start the service with its ports,
 * and the URL, device-list and file methods delegate to the same service object.
 */
package com.altavex.flymsg;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiMeetingSP {
	/**
	 * Created with the wrapper; every method below forwards to this one object.
	 */
	private HuikorService huikorService = new HuikorService();
	public static final int CONTENT_TYPE_FILE = 1;
	public static final int CONTENT_TYPE_FILEDIR = 2;
	public static final int CONTENT_TYPE_TXT = 3;



	public void registerCallback(MessageCallback cb) {
		huikorService.registerMessageCallback(cb);
	}

	/**
	 * The native service is started once, on the calling thread (PPtServer calls this from a thread
	 * of its own). The result code is dropped. The Context overload of HuikorService is not used,
	 * so no Android ID or serial number is passed here.
	 */
	public void  startService(final int udpPort, final int tcpPort, final int httpPort,final int tcpFilePort) {
		huikorService.startService(udpPort, tcpPort, httpPort, tcpFilePort);
	}

	public void stopService() {
		huikorService.stopService();
	}

	public void setLocalDeviceInfo(String userName, String headPhotoUrl) {
		huikorService.setUserName(userName);
		huikorService.setLocalPhotoUrl(headPhotoUrl);
	}

	public void setLocalDevice(String ipAddress, String broadcastAddress) {
		huikorService.setLocalIpAddress(ipAddress, broadcastAddress);
	}
	/**
	 * withIpAddress goes straight through to the native broadcast; the JSON itself carries only
	 * the three bus fields.
	 */
	public void sendBroadcastCommand(String businessName, String businessType, String message,boolean withIpAddress) {
	            
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bus_name", businessName);
			jsonObject.put("bus_type", businessType);
			jsonObject.put("msg_content", message);
			huikorService.broadcastCommand(jsonObject.toString(),withIpAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendCommand(String deviceIp, String businessName, String businessType, String message) {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bus_name", businessName);
			jsonObject.put("bus_type", businessType);
            jsonObject.put("msg_content", message);
			// Passes true for withIpAddress on every call, unlike sendBroadcastCommand where the
			// caller chooses.
			huikorService.sendUdpCommand(deviceIp, jsonObject.toString(), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public void sendTcpCommand(String deviceIp, String businessName, String businessType, String message) {

		try {
			// businessName must be non-null since equals is called on it. With "" the message is
			// sent unchanged; with "x" the payload becomes
			// {"bus_name":"x","bus_type":...,"msg_content":message}.
			if(businessName.equals("") ){
				  huikorService.sendTcpCommand(deviceIp, message.toString());
				  System.out.println("sendtcpCommandIP***********"+deviceIp);
				  System.out.println("sendtcpCommand"+message.toString());
			}else{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bus_name", businessName);
			jsonObject.put("bus_type", businessType);
            jsonObject.put("msg_content", message);		
			  huikorService.sendTcpCommand(deviceIp, jsonObject.toString());
			  System.out.println("sendtcpCommandIP***********"+deviceIp);
			  System.out.println("sendtcpCommand"+jsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void sendBroadcastRockSignal(String operation, String businessName, String businessType, String pptname) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bus_name", businessName);
			jsonObject.put("bus_type", businessType);
			jsonObject.put("send_or_receive", operation);
			// The key is added only for a non-null, non-empty name, so receivers find it absent
			// rather than empty.
			if (pptname != null && !"".equals(pptname)) {
				jsonObject.put("demo_ppt_name", pptname);
			}
			huikorService.broadcastRockMeMessage(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendSimulateRockSignal(String deviceIp, String operation, String businessName, String businessType,String pptname) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bus_name", businessName);
			jsonObject.put("bus_type", businessType);
			jsonObject.put("send_or_receive", operation);
			if (pptname != null && !"".equals(pptname)) {
				jsonObject.put("demo_ppt_name", pptname);
			}
			// Rock type is fixed at 1 for this call.
			huikorService.sendSimulateRockMeMessage(deviceIp, jsonObject.toString(), 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setReportRockPeerOnTime(boolean isReportOnTime) {
		huikorService.setReportRockPeerOnTime(isReportOnTime);
	}

	/**
	 * Copies the five fields of the native RockUserInfo into a RockDeviceInfo, which requires the
	 * native call to return a non-null object for deviceIp.
	 */
	public RockDeviceInfo getRockDeviceInfo(String deviceIp) {
		RockUserInfo rockUserInfo = huikorService.getRockUserInfo(deviceIp);
		RockDeviceInfo rockDeviceInfo = new RockDeviceInfo();
		rockDeviceInfo.setIp(rockUserInfo.getIp());
		rockDeviceInfo.setUserName(rockUserInfo.getUserName());
		rockDeviceInfo.setHeadPhotoUrl(rockUserInfo.getHeadPhotoUrl());
		rockDeviceInfo.setVersionComp(rockUserInfo.getVersionComp()); 
		rockDeviceInfo.setContent(rockUserInfo.getContent());
		return rockDeviceInfo;
	}

	/**
	 * Registers apkUrl as file content under the fixed key "apkurl"; the URL that
	 * createPermanentUrl returns is dropped.
	 */
	public void setApkUrl(String apkUrl) {
		String apkUrlKey = "apkurl";

		createPermanentUrl(apkUrlKey, CONTENT_TYPE_FILE, apkUrl);
	}

	public int getHttpConnectionsCount() {
		return 0;
	}

	public String createOnetimeUrl(String[] ipAddress, int contentType, String keyWord) {
		String content = keyWord;
		// A directory keyword gets the platform separator appended before the native one-time URL
		// is built, e.g. "docs" becomes "docs/" where the separator is '/'; other content types
		// pass keyWord unchanged.
		if (CONTENT_TYPE_FILEDIR == contentType) {
			content = new StringBuffer(content).append(File.separator).toString();
		}
		return huikorService.createOnetimeUrl(ipAddress, contentType, content);
	}

	public String createPermanentUrl(String urlKey, int contentType, String keyWord) {
		return huikorService.createPermanentUrl(urlKey, contentType, keyWord);
	}

	public void setLocaldeviceInfo(String userInfo) {
		huikorService.setLocalUserInfoWithStr(userInfo);
	}

	public void updateDeviceInfo(String userInfo) {
		huikorService.updateLocalUserInfoWithStr(userInfo);
	}

	public Object[] getLanDeviceList() {
		return huikorService.getLanDeviceList();
	}

	/**
	 * Scans the LAN device list in order and returns the IP of the first matching entry, or null
	 * if none match. Each entry's toString is split on '|', with field 0 taken as the IP and field
	 * 1 as the type, so "a|10|b" yields "a". An entry without '|' makes strings[1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getProjectorIp(){
		String ip = null;
		Object[] lanDeviceList = getLanDeviceList();
		for(Object o : lanDeviceList){
			String str = o.toString();
			String[] strings = str.split("\\|");
			// 设备类型为"10"的视为投影仪，返回其IP
			if("10".equals(strings[1])){
				ip = strings[0];
				break;
			}
		}
		return ip;
	}
	public void setTcpFilePath(String strPath) {
		huikorService.setTcpReceivedFilePath(strPath);
	}
	/**
	 * Delegates to createLongUrl with urlKey as its text.
	 */
	public String creatUrl(String urlKey ){
		return huikorService.createLongUrl(urlKey);
	} 
/**
 * Returns the native result code unchanged.
 */
public int sendTcpFile(String ip , String filePath){
	return huikorService.sendTcpFile(ip, filePath);
}
}
