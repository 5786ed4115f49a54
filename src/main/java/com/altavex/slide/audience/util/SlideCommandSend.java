/*
 * Sends a stored slide command to one device address. Each send serializes the command anew
 * through the shared message handler and hands the text, with business name and type, to the
 * server's meeting service: sendSlideCommand uses its sendCommand path, sendTcpSlideCommand its
 * sendTcpCommand path.
 */
package com.altavex.slide.audience.util;

import com.altavex.command.SlideCommand;
import com.altavex.server.PPtServer;
import com.altavex.slide.util.MsgHandler;

public class SlideCommandSend {
	private SlideCommand slideCommand = null;
	private String deviceIp;

	public SlideCommandSend(String deviceIp, SlideCommand slideCommand) {
		this.deviceIp = deviceIp;
		this.slideCommand = slideCommand;
	}

	private String getSlideCommandXML() throws Exception {

		MsgHandler msgHandler = MsgHandler.getInstance();
		return msgHandler.getDocString(this.slideCommand);

	}

	public void sendSlideCommand(String businessName, String businessType) {
		try {
			PPtServer.getServer().getHuiMeetingSp()
					.sendCommand(deviceIp, businessName,businessType, this.getSlideCommandXML());
		} catch (Exception e) {
			// Serialization and send errors are printed and swallowed; the caller gets no failure
			// signal.
			e.printStackTrace();
		}
	}

	public void sendTcpSlideCommand(String businessName, String businessType) {
		try {
			PPtServer.getServer().getHuiMeetingSp()
					.sendTcpCommand(deviceIp, businessName, businessType, this.getSlideCommandXML());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
