/*
 * Receiver for messages that FlyMsgCallBack has decoded: commands split into sender, business
 * name, type and content, plus rock-peer device notices.
 */
package com.altavex.server;

import com.altavex.flymsg.RockDeviceInfo;

public interface ServerCallBack {

	public void onReceivedCommand(String senderIp, String busName,
			String busType, String contentStr);
	
	public void onReceivedTCPCommand(String senderIp, String busName,
			String busType, String contentStr);
	
	public void onReceivedText(String senderIp, String busName,
			String busType, String text);
	
	public void onRockPeer(RockDeviceInfo deviceInfo);

	public void onRockPeers(RockDeviceInfo[] deviceInfos);

}
