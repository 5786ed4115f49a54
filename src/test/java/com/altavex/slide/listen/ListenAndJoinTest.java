/*
 * Drives the Listen tab against a second simulated phone. Setup has the other phone advertise a
 * presentation, waits for the periodic list refresh to show it, taps its join button and waits
 * until the other phone has received the join. Each test then has the other phone answer with a
 * seed command over TCP and checks how the Listen screen reacts. The protected session shows a
 * password dialog that rejects a wrong password and, after a second answer, accepts the right one
 * and starts the audience screen. The full session shows a refusal that finishes the screen
 * without starting anything.
 */
package com.altavex.slide.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.command.SeedCommand;
import com.altavex.slide.R;
import com.altavex.slide.TwoPhones;
import com.altavex.slide.audience.AudienceActivity;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.home.util.Base64Util;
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
import org.robolectric.shadows.ShadowToast;

/** J13: the Listen tab lists the other phone's presentation, joins it, and follows its answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenAndJoinTest {
	/**
	 * The seed URL the presenter offers. In the protected case it travels Base64-encoded and must
	 * reach the audience intent in plain form.
	 */
	private static final String SEED_URL = "http://127.0.0.22:8016/s/1/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TwoPhones phones;
	private ListenerActivty listen;

	@Before
	public void openListenTab() throws Exception {
		phones = new TwoPhones(tmp.getRoot());
		phones.other.sp.setLocaldeviceInfo("127.0.0.22|20|bob|null|1|bob|Quarterly|null|on");
		phones.home.findViewById(R.id.main_tab_message).performClick();
		TwoPhones.idle(300);
		// The Listen tab runs inside the home activity's LocalActivityManager, so the screen is
		// taken as its current activity and not started directly.
		listen = (ListenerActivty) phones.home.getLocalActivityManager().getCurrentActivity();
		final ListView list = (ListView) listen.findViewById(R.id.listenListView);
		TwoPhones.until(new Callable<Boolean>() { // the list refreshes every 5 s
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
			}
		}, "the presentation is listed");
		assertEquals(android.view.View.GONE, listen.findViewById(R.id.no_speaker_image).getVisibility());
		TwoPhones.save(phones.home.getWindow().getDecorView(), "j13-0-listen");
		list.getChildAt(0).findViewById(R.id.listen_join_btn).performClick();
		// Blocks until the other phone logs a TCP message from this phone that holds iComeIn, so
		// each test answers only after the join has gone out.
		phones.other.await("tcp " + phones.me, "iComeIn");
	}

	@After
	public void stop() {
		phones.stop();
	}

	/** The other phone answers the join with its seed, as a presenter does. */
	private void answer(SeedCommand seed) {
		// Marks the seed as an offer, not as a request for files, before it is sent back to this
		// phone over TCP.
		seed.setMessageType("send");
		phones.other.sp.sendTcpCommand(phones.me, PPtBrowseActivity.BUSINESS_NAME, PPtBrowseActivity.BUSINESS_TYPE,
				MsgHandler.getInstance().getDocString(seed));
	}

	/**
	 * Polls until TwoPhones.dialog() returns a dialog that is showing.
	 */
	private void awaitDialog() throws Exception {
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return TwoPhones.dialog() != null && TwoPhones.dialog().isShowing();
			}
		}, "a dialog");
	}

	@Test
	public void aProtectedSessionWantsItsPassword() throws Exception {
		SeedCommand seed = new SeedCommand();
		// A protected session sends both the URL and the share password Base64-encoded, while the
		// user types the plain "pw1".
		seed.setSeedUrl(Base64Util.encrypt(SEED_URL));
		seed.setSharePassword(Base64Util.encrypt("pw1"));
		answer(seed);
		awaitDialog();
		((EditText) TwoPhones.dialog().findViewById(R.id.pEdi2)).setText("nope");
		TwoPhones.save(TwoPhones.dialog().getWindow().getDecorView(), "j13-1-password");
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		// A wrong password produces the share-password error as the latest toast.
		assertEquals(listen.getString(R.string.sharePasswordError), ShadowToast.getTextOfLatestToast());

		answer(seed); // joined again: this time the right password opens the audience screen with the plain seed
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return TwoPhones.dialog().isShowing();
			}
		}, "asked again");
		AlertDialog ask = TwoPhones.dialog();
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE); // nothing typed yet: the dialog stays
		assertTrue(ask.isShowing());
		((EditText) ask.findViewById(R.id.pEdi2)).setText("pw1");
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		TwoPhones.idle(100);
		assertFalse(ask.isShowing());
		// The started intent has to name AudienceActivity and carry the sender's address and the
		// decoded seed URL inside its "command" extra.
		Intent audience = shadowOf(listen).getNextStartedActivity();
		assertEquals(AudienceActivity.class.getName(), audience.getComponent().getClassName());
		assertEquals("127.0.0.22", audience.getStringExtra("ip"));
		assertTrue(audience.getStringExtra("command"), audience.getStringExtra("command").contains(SEED_URL));
	}

	@Test
	public void aFullSessionRefuses() throws Exception {
		SeedCommand seed = new SeedCommand();
		// The URL is sent plain here because only the full-house flag matters.
		seed.setSeedUrl(SEED_URL);
		seed.setFullHouse("true");
		answer(seed);
		awaitDialog();
		TextView message = (TextView) TwoPhones.dialog().findViewById(android.R.id.message);
		assertEquals(listen.getString(R.string.msg_more_than_connections), message.getText().toString());
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		// Pressing OK on the refusal finishes the Listen screen, and the null intent shows that no
		// audience screen was started.
		assertTrue(listen.isFinishing());
		assertEquals(null, shadowOf(listen).getNextStartedActivity());
	}
}
