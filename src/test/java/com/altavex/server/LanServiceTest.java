/*
 * Runs two LAN messaging endpoints in one process on two loopback addresses. One is owned by the
 * PPtServer singleton, whose registered callback writes each event it reports as a text line; the
 * other is a separately started HuiMeetingSP. Each test sends commands, shake signals, device-info
 * updates or one-time URLs between them, then waits for the expected line or checks device lists
 * directly. The events list is shared by callback threads and the test thread, so each access
 * locks it, and add notifies waiters so that await wakes early. startDevices brings both endpoints
 * up before each test and stopDevices shuts both down.
 */
package com.altavex.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.altavex.flymsg.HuiMeetingSP;
import com.altavex.slide.util.CommonUtil;
import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.server.imp.FlyMsgCallBack;

/** Two devices on loopback: this one through PPtServer at 127.0.0.1, another HuiMeetingSP at 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class LanServiceTest {
	private static final String HOME = "com.altavex.slide.home";
	/**
	 * Guarded by its own monitor; add and await both synchronize on it.
	 */
	private final List<String> events = new ArrayList<String>();
	private HuiMeetingSP local, other;

	/** What the registered screen sees, one line per event. */
	private final ServerCallBack screen = new ServerCallBack() {
		// Each line starts with the kind of event and is followed by the sender address and the
		// remaining fields, separated by single spaces, so empty fields leave doubled spaces.
		public void onReceivedCommand(String ip, String bn, String bt, String content) {
			add("udp " + ip + " " + bn + " " + bt + " " + content);
		}

		public void onReceivedTCPCommand(String ip, String bn, String bt, String content) {
			add("tcp " + ip + " " + bn + " " + bt + " " + content);
		}

		public void onReceivedText(String ip, String bn, String bt, String text) {
		}

		public void onRockPeer(RockDeviceInfo d) {
			add("peer " + d.getIp() + " " + d.getSendOrReceive());
			// as RemoteActivity does in report-on-time mode: answer the rock
			other.sendSimulateRockSignal(d.getIp(), "false", HOME, "home", null);
		}

		public void onRockPeers(RockDeviceInfo[] ds) {
			StringBuilder sb = new StringBuilder("peers");
			// A null array counts as empty, so a shake that gets no answer still records the bare
			// line "peers".
			for (RockDeviceInfo d : ds == null ? new RockDeviceInfo[0] : ds) {
				sb.append(' ').append(d.getIp()).append(' ').append(d.getUserName()).append(' ').append(d.getSendOrReceive());
			}
			add(sb.toString());
		}
	};

	private void add(String event) {
		synchronized (events) {
			events.add(event);
			events.notifyAll();
		}
	}

	private void await(String event) throws InterruptedException {
		// Polls for up to 6 s in waits of 200 ms, and a notifyAll from add cuts a wait short. The
		// assertion runs under the lock, so a timeout message shows the whole list.
		long end = System.currentTimeMillis() + 6000;
		synchronized (events) {
			while (!events.contains(event) && System.currentTimeMillis() < end) {
				events.wait(200);
			}
			assertTrue(event + " not in " + events, events.contains(event));
		}
	}

	@Before
	public void startDevices() throws Exception {
		PPtServer server = PPtServer.getServer();
		server.startServer("127.0.0.1", "192.168.1.255", RuntimeEnvironment.getApplication());
		server.registerCallback(screen); // registered after the start, as the screens do
		local = server.getHuiMeetingSp();
		local.setLocalDeviceInfo("alice", "null");
		other = new HuiMeetingSP();
		other.setLocalDevice("127.0.0.2", null);
		other.setLocalDeviceInfo("bob", "null");
		other.registerCallback(new FlyMsgCallBack());
		other.startService(16732, 16733, 8016, 8018);
		// Tries up to 50 times, 100 ms apart (about 5 s), until port 8016, the port the one-time
		// URLs use, accepts a connection; a refused connect throws and leads to the sleep.
		for (int i = 0; i < 50; i++) { // PPtServer starts its service on a thread
			try (Socket s = new Socket("127.0.0.1", 8016)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stopDevices() {
		PPtServer.getServer().stopServer();
		other.stopService();
	}

	@Test
	public void commandsArriveWithTheSenderIp() throws Exception {
		local.sendTcpCommand("127.0.0.2", "com.altavex.remote", "remote", "<a>tcp</a>");
		other.sendCommand("127.0.0.1", "com.altavex.remote", "remote", "<a>udp</a>");
		other.sendBroadcastCommand("com.altavex.audience", "audience", "<a>all</a>", true);
		other.sendTcpCommand("127.0.0.1", "", "", "<InCome>iComeIn</InCome>");
		// Each awaited line carries the address of the device that sent the message. The last
		// message has an empty name and type, so three spaces separate the address from the
		// content.
		await("tcp 127.0.0.1 com.altavex.remote remote <a>tcp</a>");
		await("udp 127.0.0.2 com.altavex.remote remote <a>udp</a>");
		await("udp 127.0.0.2 com.altavex.audience audience <a>all</a>");
		await("tcp 127.0.0.2   <InCome>iComeIn</InCome>");
		// Leaves time for any late extra event to land before the count is taken.
		Thread.sleep(300);
		synchronized (events) {
			assertEquals(4, events.size()); // the broadcast does not come back to its sender
		}
	}

	@Test
	public void devicesShakingTogetherFindEachOther() throws Exception {
		// Both devices shake; each peers line names the other device with its user name and the
		// send-or-receive flag that device sent.
		local.sendBroadcastRockSignal("false", HOME, "home", null);
		other.sendBroadcastRockSignal("true", HOME, "home", "deck");
		await("peers 127.0.0.2 bob true");
		await("peers 127.0.0.1 alice false");
	}

	@Test
	public void aPresenterReportingOnTimeAnswersAShake() throws Exception {
		// With per-peer reporting on, a "peer" line names the local device as the shaker. The
		// reply sent from onRockPeer is what puts the other device, with flag false, into the
		// peers list.
		other.setReportRockPeerOnTime(true);
		local.sendBroadcastRockSignal("false", HOME, "home", null);
		await("peer 127.0.0.1 false");
		await("peers 127.0.0.2 bob false");
	}

	@Test
	public void aLonelyShakeEndsWithAnEmptyList() throws Exception {
		// With the other device stopped nobody answers, so the shake ends with a peers line that
		// has no entries.
		other.stopService();
		local.sendBroadcastRockSignal("false", HOME, "home", null);
		await("peers");
	}

	@Test
	public void deviceListShowsOthersAndDropsTheQuiet() throws Exception {
		local.setLocaldeviceInfo("127.0.0.1|20|alice|null|2|null|null|null|off");
		other.updateDeviceInfo("127.0.0.2|10|Room1|null|1|alice|deck|null|on");
		// Gives the info exchange 2.5 s before the lists are read; each device lists only the
		// other, never itself.
		Thread.sleep(2500);
		assertArrayEquals(new Object[] { "127.0.0.2|10|Room1|null|1|alice|deck|null|on" }, local.getLanDeviceList());
		assertEquals("127.0.0.2", local.getProjectorIp());
		assertEquals("deck", CommonUtil.getLanDevicesList().get(0).getmDomentName()); // presenting: state 1
		assertEquals(1, CommonUtil.getLanBox().size());
		assertEquals("127.0.0.2", CommonUtil.getLanRemoteDevice());
		assertArrayEquals(new Object[] { "127.0.0.1|20|alice|null|2|null|null|null|off" }, other.getLanDeviceList());
		other.stopService();
		// After 7 s with no announcements from the stopped device, its entry has dropped out of
		// the local list.
		Thread.sleep(7000);
		assertEquals(0, local.getLanDeviceList().length);
	}

	@Test
	public void oneTimeUrlServesTheListedIpsOnly() throws Exception {
		File deck = Files.createTempDirectory("deck").toFile();
		// The file name has a space and a non-ASCII character, which the URL checks below depend
		// on.
		Files.write(new File(deck, "页 1.jpg").toPath(), new byte[] { 1, 2, 3 });
		String url = local.createOnetimeUrl(new String[] { "127.0.0.2" }, HuiMeetingSP.CONTENT_TYPE_FILEDIR, deck.getPath());
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:8016/\\S+/"));

		String listing = new String(get("127.0.0.2", url), StandardCharsets.UTF_8);
		// The listing is XML, and the root's first child describes the single file through its
		// type, name, size and shorturl attributes.
		Element item = (Element) new SAXBuilder().build(new StringReader(listing)).getRootElement().getChildren().get(0);
		assertEquals(Arrays.asList("file", "页 1.jpg", "3"),
				Arrays.asList(item.getAttributeValue("type"), item.getAttributeValue("name"), item.getAttributeValue("size")));
		String fileUrl = item.getAttributeValue("shorturl");
		// toURI throws on characters a URI cannot hold, so this checks that the space and the
		// non-ASCII character in the name were percent-encoded.
		new URL(fileUrl).toURI(); // a valid, percent-encoded URI
		assertArrayEquals(new byte[] { 1, 2, 3 }, get("127.0.0.2", fileUrl));
		assertArrayEquals(new byte[] { 1, 2, 3 }, get("127.0.0.2", fileUrl)); // fetchable again
		// A request from an address not in the grant gets 403, which get turns into null; this
		// holds for both the file URL and the folder URL.
		assertEquals(null, get("127.0.0.3", fileUrl));
		assertEquals(null, get("127.0.0.3", url));
	}

	/** GET from a given local address: the body on 200, null on 403. */
	private static byte[] get(String fromIp, String url) throws Exception {
		URL u = new URL(url);
		try (Socket s = new Socket()) {
			// Binding the client to a chosen loopback address is what the server sees as the
			// requester's address.
			s.bind(new InetSocketAddress(fromIp, 0));
			s.connect(new InetSocketAddress(u.getHost(), u.getPort()), 3000);
			OutputStream out = s.getOutputStream();
			// An HTTP/1.0 request without keep-alive lets the server close the connection, so the
			// read loop ends at end of stream.
			out.write(("GET " + u.getPath() + " HTTP/1.0\r\nHost: " + u.getHost() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				all.write(buf, 0, n);
			}
			// ISO-8859-1 maps each byte to exactly one char, so the header offset found in the
			// text equals the byte offset used to copy the body.
			String text = new String(all.toByteArray(), StandardCharsets.ISO_8859_1);
			int bodyAt = text.indexOf("\r\n\r\n") + 4;
			String status = text.substring(0, text.indexOf("\r\n"));
			if (status.contains(" 403")) {
				return null;
			}
			// Any status other than 403 or 200 fails the test.
			assertTrue(status, status.contains(" 200"));
			return Arrays.copyOfRange(all.toByteArray(), bodyAt, all.size());
		}
	}
}
