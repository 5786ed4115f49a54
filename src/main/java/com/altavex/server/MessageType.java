/*
 * Holds the JSON key names that FlyMsgCallBack reads from incoming messages to pull out business
 * name, type and content.
 */
package com.altavex.server;

public class MessageType {
	public final static String BUS_NAME = "bus_name";
	public final static String BUS_TYPE = "bus_type";
	public final static String MSG_CONTENT = "msg_content";
	public final static String SEND_OR_RECEIVE = "send_or_receive";
	public final static String DEMO_PPT_NAME = "demo_ppt_name";
	public final static String MSG_TEXT = "msg_text";
	

}
