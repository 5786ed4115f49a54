/*
 * Bridges the HuiMeetingSP message service to the ServerCallBack stored in PPtServer, looking that
 * callback up afresh on every event so that one registered later is used at once. TCP and UDP
 * messages are JSON objects whose bus_name, bus_type and msg_content fields are unpacked into
 * separate arguments. Rock-peer events become RockDeviceInfo objects that combine the peer's user
 * details with fields parsed from its content. When no callback is registered, each event is only
 * logged, and file-transfer events are accepted without being acted on.
 */
package com.altavex.server.imp;

import com.altavex.flymsg.MessageCallback;
import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.flymsg.RockUserInfo;
import com.altavex.server.MessageType;
import com.altavex.server.PPtServer;
import com.altavex.server.ServerCallBack;
import com.umeng.common.Log;

import org.json.JSONObject;

public class FlyMsgCallBack implements MessageCallback {
	

	// 1, 接收到的TCP命名, 根据fromIp知道来自哪台设备
	@Override
	public void onReceivedTcpCommand(String fromIp, String msg) {
		ServerCallBack serverCallBack = PPtServer.getServer().getServerCallBack();
		System.out.println("onReceivedTcpCommand" + msg + "senderIp" + fromIp);
		if(serverCallBack!=null){
			// Texts containing iComeIn are passed whole, with empty business name and type, and
			// skip JSON parsing.
			if(msg.indexOf("iComeIn") != -1){
				serverCallBack.onReceivedTCPCommand(fromIp, "", "", msg);
			}
			else{
				try {
					// getString throws if any of the three keys is missing, and the message is
					// then printed and dropped.
					JSONObject jsonObject = new JSONObject(msg);
					String bus_name = jsonObject.getString((MessageType.BUS_NAME));
					String bus_type = jsonObject.getString(MessageType.BUS_TYPE);
					String content = jsonObject.getString(MessageType.MSG_CONTENT);
					serverCallBack.onReceivedTCPCommand(fromIp, bus_name, bus_type, content);
				} catch (Exception e) {
					if(msg.indexOf("iComeIn") != -1){
						serverCallBack.onReceivedTCPCommand(fromIp, "", "", msg);
					}
					e.printStackTrace();
				}
			}
		}
		else{
			Log.d("FlyMsgCallBack-->onReceivedTcpCommand", "serverCallBack is null");
		}
		
	}

	// 2, 接收到UDP命名, 根据fromIp知道来自哪台设备
	@Override
	public void onReceivedUdpCommand(String fromIp, String msg) {
		ServerCallBack serverCallBack = PPtServer.getServer().getServerCallBack();
		System.out.println("onReceivedUdpCommand" + msg + "fromIp" + fromIp);
		if(serverCallBack!=null){
			 try {
				// A message that is not JSON or lacks a key is printed and dropped; unlike TCP,
				// there is no raw pass-through.
				JSONObject jsonObject = new JSONObject(msg);
				String bus_name = jsonObject.getString((MessageType.BUS_NAME));
				String bus_type = jsonObject.getString(MessageType.BUS_TYPE);
				String content = jsonObject.getString(MessageType.MSG_CONTENT);
				serverCallBack.onReceivedCommand(fromIp, bus_name, bus_type, content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.d("FlyMsgCallBack-->onReceivedUdpCommand", "serverCallBack is null");
		}
	}

	// 3, onRockPeer()当接到其他设备 Rock时，返回.
	@Override
	public void onRockPeer(RockUserInfo rockUserInfo) {
		ServerCallBack serverCallBack = PPtServer.getServer().getServerCallBack();
		if(serverCallBack!=null){
			try{
			// A null peer, or content that fails to parse, is reported as onRockPeer(null), so
			// listeners must accept null.
			if(rockUserInfo != null){
				String msg = rockUserInfo.getContent();
				JSONObject jsonObject = new JSONObject(msg);
				String bus_name = jsonObject.getString((MessageType.BUS_NAME));
				String bus_type = jsonObject.getString(MessageType.BUS_TYPE);
				String send_recevie = jsonObject.getString(MessageType.SEND_OR_RECEIVE);
				RockDeviceInfo rockDeviceInfo = new RockDeviceInfo();
				rockDeviceInfo.setContent(rockUserInfo.getContent());
				rockDeviceInfo.setBusinessName(bus_name);
				rockDeviceInfo.setBusinessType(bus_type);
				rockDeviceInfo.setSendOrReceive(send_recevie);
				rockDeviceInfo.setHeadPhotoUrl(rockUserInfo.getHeadPhotoUrl());
				rockDeviceInfo.setIp(rockUserInfo.getIp());
				rockDeviceInfo.setUserName(rockUserInfo.getUserName());
				rockDeviceInfo.setVersionComp(rockUserInfo.getVersionComp());
				serverCallBack.onRockPeer(rockDeviceInfo);
			}
			else{
				serverCallBack.onRockPeer(null);
			}
			}catch(Exception e){
				e.printStackTrace();
				serverCallBack.onRockPeer(null);
			}
		}
		else{
			Log.d("FlyMsgCallBack-->onRockPeer", "serverCallBack is null");
		}
		
	}

	@Override
	public void onRockPeers(RockUserInfo[] rockUserInfos) {
		ServerCallBack serverCallBack = PPtServer.getServer().getServerCallBack();
		System.out.println("rockUserInfos"+(rockUserInfos == null ? 0 : rockUserInfos.length));
		if(serverCallBack!=null){
			if(rockUserInfos != null && rockUserInfos.length > 0){
				// The result array is as long as the input. If entry i fails to parse, the loop
				// stops and the array is still passed on with slots from i onward null; for
				// example, a failure at entry 2 of 4 leaves slots 2 and 3 null.
				RockDeviceInfo[] rockDeviceInfoArray = new RockDeviceInfo[rockUserInfos.length];
				try {
					for(int i=0;i<rockUserInfos.length;i++){
						String msg = rockUserInfos[i].getContent();
						JSONObject jsonObject = new JSONObject(msg);
						String bus_name = jsonObject.getString((MessageType.BUS_NAME));
						String bus_type = jsonObject.getString(MessageType.BUS_TYPE);
						String send_recevie = jsonObject.getString(MessageType.SEND_OR_RECEIVE);
						RockDeviceInfo rockDeviceInfo = new RockDeviceInfo();
						rockDeviceInfo.setContent(rockUserInfos[i].getContent());
						rockDeviceInfo.setHeadPhotoUrl(rockUserInfos[i].getHeadPhotoUrl());
						rockDeviceInfo.setIp(rockUserInfos[i].getIp());
						rockDeviceInfo.setUserName(rockUserInfos[i].getUserName());
						rockDeviceInfo.setVersionComp(rockUserInfos[i].getVersionComp());
						rockDeviceInfo.setBusinessName(bus_name);
						rockDeviceInfo.setBusinessType(bus_type);
						rockDeviceInfo.setSendOrReceive(send_recevie);
						rockDeviceInfoArray[i] = rockDeviceInfo;
					}
					serverCallBack.onRockPeers(rockDeviceInfoArray);
				} catch (Exception e) {
					e.printStackTrace();
					serverCallBack.onRockPeers(rockDeviceInfoArray);
				}
			}else{
				// A null or empty peer list is reported as null, not as an empty array.
				serverCallBack.onRockPeers(null);
			}
		}
		else{
			Log.d("FlyMsgCallBack-->onRockPeers", "serverCallBack is null");
		}
		
	}

	/**
	 * File-transfer events are received here but not forwarded to ServerCallBack.
	 */
	@Override
	public void onReceivedTcpFile(String fromIp, String filePath) {
	}

	@Override
	public void onReceivedTcpFileProgress(String fromIp, String filePath, float progress) {

	}

	@Override
	public void onSendTcpFile(String toIp, String filePath) {
	}

	@Override
	public void onSendTcpFileError(String toIp, String filePath) {
	}

	@Override
	public void onSendTcpFileProgress(String toIp, String filePath, float progress) {

	}

}
