/*
 * A single shared server object, created on the first getServer call, that wraps one HuiMeetingSP
 * instance and holds the ServerCallBack that FlyMsgCallBack looks up for each incoming message.
 * startServer records the ip, broadcast address and context, sets the local device identity,
 * registers a new FlyMsgCallBack and starts the service on a background thread. restartServer
 * reuses those recorded values, so startServer must have run before it. startAutoServer does the
 * same setup without recording the values, also turns on timed rock-peer reporting, and starts the
 * service on the calling thread.
 */
package com.altavex.server;

import android.content.Context;
import android.util.Log;

import com.altavex.flymsg.HuiMeetingSP;
import com.altavex.server.imp.FlyMsgCallBack;
import com.altavex.slide.util.CommonUtil;

public class PPtServer {

	private HuiMeetingSP huiMeetingSP = new HuiMeetingSP();
	
	private static PPtServer pptServer =null; 
	
	private ServerCallBack serverCallBack;
	
	private String ip;
	
	private String adrBoastcast;
	
	public  static PPtServer getServer(){
		if(pptServer ==null){
			pptServer = new PPtServer();
		}
		return pptServer;
	}
	
	
	private PPtServer(){}
	
	public void startServer(final String ip, String adrBoastcase,Context context){
		this.ip = ip;
		this.context = context;
		this.adrBoastcast = adrBoastcase;
		huiMeetingSP.setLocalDevice(ip, adrBoastcase);
		huiMeetingSP.setLocalDeviceInfo(CommonUtil.getPersonalName(context), CommonUtil.getHeadImageUrl(context));
		huiMeetingSP.registerCallback(new FlyMsgCallBack());	
		new Thread(){
			public void run(){
				huiMeetingSP.startService(16732, 16733, 8016, 8018);
			}
		}.start();
		
	}
	private Context context;
	public void restartServer(){
		new Thread(){
			public void run(){
				stopServer();
				startServer(ip,adrBoastcast, context);
			}
		}.start();
	}
	
	
public void startAutoServer(final String ip, String adrBoastcase,Context context){
		huiMeetingSP.setLocalDevice(ip, adrBoastcase);
		huiMeetingSP.setLocalDeviceInfo(CommonUtil.getPersonalName(context), CommonUtil.getHeadImageUrl(context));
		Log.d("slide_debug", "本地头像： "+CommonUtil.getHeadImageUrl(context));
		huiMeetingSP.registerCallback(new FlyMsgCallBack());
		huiMeetingSP.setReportRockPeerOnTime(true);
		huiMeetingSP.startService(16732, 16733, 8016, 8018);
	}
	
	public void stopServer(){
		huiMeetingSP.stopService();
	}
	
	/**
	 * Stores the callback that FlyMsgCallBack forwards decoded messages to; until one is set,
	 * those messages are only logged.
	 */
	public void registerCallback(ServerCallBack serverCallBack){
		this.serverCallBack = serverCallBack;
	}

	public ServerCallBack getServerCallBack() {
		return serverCallBack;
	}
	
	public HuiMeetingSP getHuiMeetingSp(){
		return huiMeetingSP;
	}

}
