package com.altavex.slide.home;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.altavex.command.SlideCommand;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.TwoPhones;
import com.altavex.slide.util.MsgHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J12: the other phone (127.0.0.22) shares a deck; this phone, which downloads from 127.0.0.1 as the LAN replacement's
 * loopback clients do, shakes in receive mode, accepts it, and the deck arrives in its Speaker tab with its pages.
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

	private static boolean listed(String name) {
		for (TextView text : SpeakerStart.find(HomeActivity.getActivity().getPptListView(), TextView.class, new ArrayList<TextView>())) {
			if (text.getId() == R.id.pptName && name.equals(text.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aDeckSharedByTheOtherPhoneArrivesInTheSpeakerTab() throws Exception {
		final File plan = TwoPhones.deck(new File(tmp.getRoot(), "bob/Plan"), 2);
		TwoPhones.shake();
		ShakeActivity shake = TwoPhones.next(HomeActivity.getActivity(), ShakeActivity.class);
		// the other phone shakes in share mode with its checked deck, as ShakeActivity does in mode 3
		phones.other.sp.sendBroadcastRockSignal("true", "com.altavex.slide.home", "true", "Plan");
		final ListView list = (ListView) shake.findViewById(R.id.shakeListView);
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		}, "the sharing phone is found");
		TwoPhones.save(shake.getWindow().getDecorView(), "j12-0-receive");
		shake.findViewById(R.id.shakeSureBtn).performClick();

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
				return new File(here, "page2.png").length() == new File(plan, "page2.png").length() && listed("Plan");
			}
		}, "the deck is downloaded and listed ");
		assertTrue(new File(here, "page1.png").length() == new File(plan, "page1.png").length());
		TwoPhones.save(phones.home.getWindow().getDecorView(), "j12-1-arrived");
	}
}
