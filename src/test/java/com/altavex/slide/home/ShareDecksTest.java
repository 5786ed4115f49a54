package com.altavex.slide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.command.SlideCommand;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.TwoPhones;
import com.altavex.slide.util.MsgHandler;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * J12: the other phone (127.0.0.22) shares a deck; this phone, which downloads from 127.0.0.1 as the LAN replacement's
 * loopback clients do, shakes in receive mode, accepts it, and the deck arrives in its Speaker tab with its pages;
 * then it shares that deck back from edit mode to the other phone shaking to receive.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDecksTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TwoPhones phones;

	@Before
	public void start() throws Exception {
		phones = new TwoPhones(tmp.getRoot(), "127.0.0.1", "127.0.0.22");
		phones.home.findViewById(R.id.main_tab_myExam).performClick();
		TwoPhones.idle(300);
	}

	@After
	public void stop() {
		phones.stop();
	}

	private static FlatPPtInfoView tile(String name) {
		for (FlatPPtInfoView tile : SpeakerStart.find(HomeActivity.getActivity().getPptListView(), FlatPPtInfoView.class, new ArrayList<FlatPPtInfoView>())) {
			if (name.equals(((TextView) tile.findViewById(R.id.pptName)).getText().toString())) {
				return tile;
			}
		}
		return null;
	}

	/** Opens ShakeActivity as a shake on the Speaker tab does (the tabs pause behind it). */
	private ShakeActivity shake() {
		TwoPhones.shake();
		ShakeActivity shake = TwoPhones.next(HomeActivity.getActivity(), ShakeActivity.class);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(phones.home);
		return shake;
	}

	/** Waits for the found phones, ticks the named one if asked, and presses OK, which closes the shake screen. */
	private void ok(ShakeActivity shake, String png, final int found, String tick) throws Exception {
		final ListView list = (ListView) shake.findViewById(R.id.shakeListView);
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == found;
			}
		}, "the other phones are found");
		for (int i = 0; i < found; i++) {
			View row = list.getChildAt(i).findViewById(R.id.shakeItemLayout);
			if (tick != null && tick.equals(((TextView) row.findViewById(R.id.shakeItemDeName)).getText().toString())) {
				assertTrue("a user can choose the phone", row.isEnabled());
				row.performClick();
			}
		}
		TwoPhones.save(shake.getWindow().getDecorView(), png);
		shake.findViewById(R.id.shakeSureBtn).performClick();
		assertTrue(shake.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(phones.home);
	}

	@Test
	public void aDeckSharedByTheOtherPhoneArrivesInTheSpeakerTabAndIsSharedOnward() throws Exception {
		final File plan = TwoPhones.deck(new File(tmp.getRoot(), "bob/Plan"), 2);
		ShakeActivity shake = shake();
		// the other phone shakes in share mode with its checked deck, as ShakeActivity does in mode 3
		phones.other.sp.sendBroadcastRockSignal("true", "com.altavex.slide.home", "true", "Plan");
		ok(shake, "j12-0-receive", 1, null);

		// its OK sends the deck by TCP: a one-time URL of the folder for this phone
		SlideCommand send = new SlideCommand();
		send.setDownloadIp("127.0.0.22");
		send.setMessageType("sendFiles");
		send.setSelection(new File(plan, "page1.png").getPath());
		send.setBusinessName("com.altavex.slide.home");
		send.setBusinessType("home_share");
		send.setSlideName("Plan");
		send.setFolderName(plan.getPath());
		send.setUrl(phones.other.sp.createOnetimeUrl(new String[] { phones.me }, 2, plan.getPath()));
		phones.other.sp.sendTcpCommand(phones.me, "com.altavex.slide.home", "home_share", MsgHandler.getInstance().getDocString(send));

		final File here = new File(SlideApplication.PPT_DIR, "Plan");
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(here, "page2.png").length() == new File(plan, "page2.png").length() && tile("Plan") != null
						&& tile("Plan").isLongClickable(); // the downloading tile has become the deck's
			}
		}, "the deck is downloaded and listed");
		assertTrue(new File(here, "page1.png").length() == new File(plan, "page1.png").length());
		TwoPhones.save(phones.home.getWindow().getDecorView(), "j12-1-arrived");

		// sending: a long press checks the deck in edit mode, a shake shares it with a phone shaking to receive
		assertTrue(tile("Plan").performLongClick());
		TwoPhones.idle(300);
		shake = shake();
		assertEquals(3, shake.getIntent().getIntExtra("shake_type", 0));
		// two phones shake to receive; the user ticks one of them
		TwoPhones.Peer third = new TwoPhones.Peer("127.0.0.23", "carol");
		phones.other.sp.sendBroadcastRockSignal("false", "com.altavex.slide.home", "home", null);
		third.sp.sendBroadcastRockSignal("false", "com.altavex.slide.home", "home", null);
		ok(shake, "j12-2-send", 2, "bob");
		String got = phones.other.await("tcp " + phones.me, "home_share");
		TwoPhones.idle(500);
		third.sp.stopService();
		assertTrue(third.got.toString(), !third.got.toString().contains("home_share"));
		SlideCommand sent = (SlideCommand) MsgHandler.getInstance().getObject(
				new JSONObject(got.substring(got.indexOf('{'))).getString("msg_content"), SlideCommand.class);
		assertEquals("Plan", sent.getSlideName());
		// its one-time URL lists the deck's pages to the phone it was sent to
		URL url = new URL(sent.getUrl());
		try (Socket s = new Socket(url.getHost(), url.getPort(), InetAddress.getByName("127.0.0.22"), 0)) {
			s.getOutputStream().write(("GET " + url.getFile() + " HTTP/1.0\r\n\r\n").getBytes());
			assertTrue(new String(s.getInputStream().readAllBytes()).contains("page2.png"));
		}
	}
}
