/*
 * Receiving side of the messaging service: an implementation is passed to registerMessageCallback,
 * and the native layer reports incoming UDP/TCP commands, file transfer progress and errors, and
 * rock-peer results through these methods.
 */
package com.altavex.flymsg;

public  interface  MessageCallback {
	// 接收到UDP的Json指令
	 void onReceivedUdpCommand( String message, String ipAddress);
	// TCP接口接收到Json指令
	 void onReceivedTcpCommand( String message, String ipAddress);
	// 发送TCP文件及进度
	 void onSendTcpFile(String ipAddress, String fileId);
	 void onSendTcpFileProgress(String ipAddress, String fileId, float proportion);
	 void onSendTcpFileError(String ipAddress, String fileId);	
	// 接收到摇一摇的好友信息集合
	 void onRockPeers(RockUserInfo[] rockPeerArray);
	// 设置了增量通知时，逐个接收摇一摇的好友信息
	 void onRockPeer(RockUserInfo rockPeerInfo);	
	// 接收文件及进度
	 void onReceivedTcpFile(String ipAddress, String fileId);
	 void onReceivedTcpFileProgress(String ipAddress, String fileId, float proportion);

}
