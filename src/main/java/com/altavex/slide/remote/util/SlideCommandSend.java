package com.altavex.slide.remote.util;

import com.altavex.command.SlideCommand;
import com.altavex.server.PPtServer;
import com.altavex.slide.util.MsgHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends one slide command to every device of a list, each through the single-device sender
 * com.altavex.slide.audience.util.SlideCommandSend, or broadcasts it.
 */
public class SlideCommandSend {
	private List<String> deviceIps;
	private SlideCommand slideCommand;

	public SlideCommandSend(List<String> deviceIps, SlideCommand slideCommand) {
		this.deviceIps = deviceIps;
		this.slideCommand = slideCommand;
	}

	public void sendSlideCommand(String businessName, String businessType) {
		// 复制列表，发送时列表可能被修改
		for (String ip : new ArrayList<String>(deviceIps)) {
			new com.altavex.slide.audience.util.SlideCommandSend(ip, slideCommand)
					.sendSlideCommand(businessName, businessType);
		}
	}

	/**
	 * Broadcasts on the command's own business, "com.altavex.remote"/"remote" when it has none.
	 * Failures are only printed.
	 */
	public static void sendBroadcastCommand(SlideCommand slideCommand) {
		String businessName = slideCommand.getBusinessName() != null ? slideCommand.getBusinessName() : "com.altavex.remote";
		String businessType = slideCommand.getBusinessType() != null ? slideCommand.getBusinessType() : "remote";
		try {
			PPtServer.getServer().getHuiMeetingSp().sendBroadcastCommand(businessName, businessType,
					MsgHandler.getInstance().getDocString(slideCommand), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
