package com.altavex.slide.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.command.SeedCommand;
import com.altavex.slide.R;
import com.altavex.slide.TwoPhones;
import com.altavex.slide.audience.AudienceActivity;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.home.HomeActivity;
import com.altavex.slide.home.ShakeActivity;
import com.altavex.slide.util.MsgHandler;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J14: a shake on the Speaker tab finds the other phone, which presents without a projector, and joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeToJoinTest {
	private static final String SEED_URL = "http://127.0.0.22:8016/s/7/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TwoPhones phones;

	@Before
	public void start() throws Exception {
		phones = new TwoPhones(tmp.getRoot());
	}

	@After
	public void stop() {
		phones.stop();
	}

	@Test
	public void shakeListsThePresenterAndOkJoinsIt() throws Exception {
		phones.other.sp.setReportRockPeerOnTime(true); // presenting: every shake nearby is reported at once
		phones.home.findViewById(R.id.main_tab_myExam).performClick();
		TwoPhones.idle(300);
		TwoPhones.shake();
		ShakeActivity shake = TwoPhones.next(HomeActivity.getActivity(), ShakeActivity.class);

		// the presenter answers as RemoteActivity.onRockPeer does: a rock back into the round, then its seed
		String rock = phones.other.await("peer " + phones.me);
		assertTrue(rock, rock.contains("\"send_or_receive\":\"false\""));
		phones.other.sp.sendSimulateRockSignal(phones.me, "true", "com.altavex.slide.home", "home", "Quarterly");
		SeedCommand seed = new SeedCommand();
		seed.setSeedUrl(SEED_URL);
		seed.setMessageType("send");
		phones.other.sp.sendTcpCommand(phones.me, PPtBrowseActivity.BUSINESS_NAME, PPtBrowseActivity.BUSINESS_TYPE,
				MsgHandler.getInstance().getDocString(seed));

		final ListView list = (ListView) shake.findViewById(R.id.shakeListView);
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		}, "the presenter is found");
		assertEquals("bob", ((TextView) list.getChildAt(0).findViewById(R.id.shakeItemDeName)).getText().toString());
		TwoPhones.save(shake.getWindow().getDecorView(), "j14-0-shake");
		shake.findViewById(R.id.shakeSureBtn).performClick();
		TwoPhones.idle(100);
		Intent audience = shadowOf(shake).getNextStartedActivity();
		assertEquals(AudienceActivity.class.getName(), audience.getComponent().getClassName());
		assertEquals("127.0.0.22", audience.getStringExtra("ip"));
		assertTrue(audience.getStringExtra("command").contains(SEED_URL));
	}
}
