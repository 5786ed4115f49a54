// Stands in for the native LAN library HuikorSDK1.8: gives HuikorService's native methods Java bodies (Robolectric shadow).
package lanstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.altavex.flymsg.HuikorService;
import com.altavex.flymsg.MessageCallback;

/** Each HuikorService hands on to the LanNode of the local IP it was given (so two instances at two IPs are two devices). */
@Implements(HuikorService.class)
public class ShadowHuikorService {
	private LanNode node;
	private String userName = "", photoUrl = "null";
	private MessageCallback callback;
	private boolean reportOnTime;

	@Implementation
	protected int setLocalIpAddress(String ipAddress, String broadcastAddress) {
		// broadcastAddress is not used: broadcasts always go to 127.255.255.255
		node = LanNode.of(ipAddress);
		node.setUserName(userName);
		node.setPhotoUrl(photoUrl);
		node.setCallback(callback);
		node.setReportOnTime(reportOnTime);
		return 0;
	}

	private LanNode node() {
		if (node == null) {
			System.out.println("lanstub: no local IP set, call ignored");
		}
		return node;
	}

	@Implementation
	protected void setUserName(String userName) {
		this.userName = userName;
		if (node != null) node.setUserName(userName);
	}

	@Implementation
	protected void setLocalPhotoUrl(String localPhotoUrl) {
		this.photoUrl = localPhotoUrl;
		if (node != null) node.setPhotoUrl(localPhotoUrl);
	}

	@Implementation
	protected void registerMessageCallback(MessageCallback messageCallback) {
		this.callback = messageCallback;
		if (node != null) node.setCallback(messageCallback);
	}

	@Implementation
	protected void setReportRockPeerOnTime(boolean isReportOnTime) {
		this.reportOnTime = isReportOnTime;
		if (node != null) node.setReportOnTime(isReportOnTime);
	}

	@Implementation
	protected int startService(int udpPort, int tcpPort, int httpPort, int tcpFilePort) {
		return node() == null ? -1 : node.start();
	}

	/** Between tests the host powers the phones off: every node stops and frees its ports. */
	@Resetter
	public static void reset() {
		LanNode.stopAll();
	}

	@Implementation
	protected int stopService() {
		return node == null ? 0 : node.stop();
	}

	@Implementation
	protected void broadcastCommand(String commandText, boolean withIpAddress) {
		if (node() != null) node.broadcast(commandText);
	}

	@Implementation
	protected int sendUdpCommand(String sendTo, String commandText, boolean withIpAddress) {
		return node() == null ? -1 : node.sendUdp(sendTo, commandText);
	}

	@Implementation
	protected int sendTcpCommand(String sendTo, String commandText) {
		return node() == null ? -1 : node.sendTcp(sendTo, commandText);
	}

	@Implementation
	protected void broadcastRockMeMessage(String commandText) {
		if (node() != null) node.rock(commandText);
	}

	@Implementation
	protected int sendSimulateRockMeMessage(String peerIp, String commandText, int rockType) {
		return node() == null ? -1 : node.simulateRock(peerIp, commandText);
	}

	@Implementation
	protected void setLocalUserInfoWithStr(String str) {
		if (node() != null) node.setDeviceInfo(str, false);
	}

	@Implementation
	protected void updateLocalUserInfoWithStr(String str) {
		if (node() != null) node.setDeviceInfo(str, true);
	}

	@Implementation
	protected Object[] getLanDeviceList() {
		return node() == null ? new Object[0] : node.deviceList();
	}

	@Implementation
	protected String createOnetimeUrl(String[] ipAddressList, int contentType, String text) {
		return node() == null ? null : node.createUrl(ipAddressList, text);
	}
}
