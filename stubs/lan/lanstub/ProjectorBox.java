// Stands in for the projector box (another product): a free box on the loopback LAN that prints the commands it gets.
package lanstub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.altavex.flymsg.MessageCallback;
import com.altavex.flymsg.RockUserInfo;

/** Usage: ProjectorBox &lt;127.x.y.z&gt; &lt;name&gt; */
public class ProjectorBox implements MessageCallback {
	private final LanNode node;

	ProjectorBox(LanNode node) {
		this.node = node;
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("usage: ProjectorBox <127.x.y.z> <name>");
			System.exit(2);
		}
		LanNode node = LanNode.of(args[0]);
		node.setUserName("projector:" + args[1]);
		node.setPhotoUrl("null");
		node.setCallback(new ProjectorBox(node));
		node.setReportOnTime(true);
		// ip|deviceType|deviceName|headUrl|state|speakerName|docName|reserved|shareSwitch
		node.setDeviceInfo(args[0] + "|10|" + args[1] + "|null|2|null|null|null|off", false);
		if (node.start() < 0) {
			System.exit(1);
		}
		System.out.println("projector box " + args[1] + " at " + args[0]);
	}

	/** Answers every phone's shake as a free box, so it shows up in the shaker's round. */
	@Override
	public void onRockPeer(RockUserInfo peer) {
		if (peer.getUserName().indexOf("projector") == -1) {
			node.simulateRock(peer.getIp(), "{\"bus_name\":\"com.altavex.slide.home\",\"bus_type\":\"false\",\"send_or_receive\":\"false\"}");
		}
	}

	@Override
	public void onReceivedUdpCommand(String fromIp, String text) {
		print("udp", fromIp, text);
	}

	@Override
	public void onReceivedTcpCommand(String fromIp, String text) {
		print("tcp", fromIp, text);
	}

	/** One line per command: transport, sender, envelope names, then every field of the XML payload as name=value. */
	private static void print(String how, String fromIp, String text) {
		StringBuilder sb = new StringBuilder(how).append(" from ").append(fromIp).append(':');
		String content = text;
		try {
			JSONObject o = new JSONObject(text);
			sb.append(" bus_name=").append(o.optString("bus_name")).append(" bus_type=").append(o.optString("bus_type"));
			content = o.optString("msg_content");
		} catch (Exception e) {
			// not an envelope: raw text
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			fields(root, sb);
		} catch (Exception e) {
			sb.append(' ').append(content);
		}
		System.out.println(sb);
	}

	private static void fields(Element e, StringBuilder sb) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			sb.append(' ').append(attrs.item(i).getNodeName()).append('=').append(attrs.item(i).getNodeValue());
		}
		NodeList children = e.getChildNodes();
		boolean leaf = true;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				leaf = false;
				fields((Element) children.item(i), sb);
			}
		}
		if (leaf && e.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
			sb.append(' ').append(e.getTagName()).append('=').append(e.getTextContent().trim());
		}
	}

	@Override
	public void onRockPeers(RockUserInfo[] peers) {
	}

	@Override
	public void onSendTcpFile(String ipAddress, String fileId) {
	}

	@Override
	public void onSendTcpFileProgress(String ipAddress, String fileId, float proportion) {
	}

	@Override
	public void onSendTcpFileError(String ipAddress, String fileId) {
	}

	@Override
	public void onReceivedTcpFile(String ipAddress, String fileId) {
	}

	@Override
	public void onReceivedTcpFileProgress(String ipAddress, String fileId, float proportion) {
	}
}
