/*
 * Sends one graffiti command to one device. The constructor stores the address and command; each
 * send serializes the command through the shared message handler and passes it, with the business
 * name and type, to the server's TCP send.
 */
package com.altavex.slide.audience.util;

import com.altavex.command.GraffitiCommand;
import com.altavex.server.PPtServer;
import com.altavex.slide.util.MsgHandler;

public class GraffitiCommandSend {
	private GraffitiCommand graffitiCommand = null;
	private String deviceIp;

	public GraffitiCommandSend(String deviceIp, GraffitiCommand graffitiCommand) {
		this.deviceIp = deviceIp;
		this.graffitiCommand = graffitiCommand;
	}

	private String getGraffitiCommandXML() throws Exception {
		MsgHandler msgHandler = MsgHandler.getInstance();
		return msgHandler.getDocString(this.graffitiCommand);
	}

	public void sendGraffitiCommand(String businessName, String businessType) {
		try {
			PPtServer.getServer().getHuiMeetingSp()
					.sendTcpCommand(deviceIp, businessName, businessType,
							this.getGraffitiCommandXML());
		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell the command was not sent.
			e.printStackTrace();
		}
	}
}
