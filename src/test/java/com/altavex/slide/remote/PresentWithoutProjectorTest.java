/*
 * Presents a deck from this phone with no projector and has the other simulated phone, plus a
 * third peer in the second test, join over TCP. The first test sets a password, turns pages,
 * checks the remote timer and the notes overlay, and verifies the seed a joiner gets and the
 * free-use counter. It then switches sharing off and back on with a new password, watching both
 * the UDP broadcast and the device record the other phone sees, and ends the speech, expecting an
 * end broadcast and an after-meeting log in the temporary cloud store. The second test checks that
 * an open talk keeps serving an earlier joiner after a later one arrives.
 */
package com.altavex.slide.remote;

import static com.altavex.slide.TwoPhones.idle;
import static com.altavex.slide.TwoPhones.next;
import static com.altavex.slide.TwoPhones.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.command.InCome;
import com.altavex.command.SeedCommand;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.R;
import com.altavex.slide.TwoPhones;
import com.altavex.slide.browse.NotesGraffitiView;
import com.altavex.slide.home.ShakeActivity;
import com.altavex.slide.home.util.Base64Util;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.remote.util.SlideGallery;
import com.altavex.slide.util.MsgHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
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

/** J10: a deck presented from this phone alone; the other phone joins it and sees its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresentWithoutProjectorTest {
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

	/**
	 * Shorthand for the dialog that TwoPhones currently finds showing.
	 */
	private static AlertDialog dialog() {
		return TwoPhones.dialog();
	}

	@Test
	public void presentWithAPasswordServeAListenerAndEnd() throws Exception {
		File deck = TwoPhones.deck("Talk", 3);
		new File(deck, PPtInfo.textPath).mkdirs();
		// Adds a text note for page 2 under the deck's text path.
		Files.write(new File(deck, PPtInfo.textPath + "/page2.txt").toPath(), "Say hello".getBytes(StandardCharsets.UTF_8));
		// The presenter logs in first, since the test later expects an after-meeting log in the
		// cloud store.
		TwoPhones.logIn();
		Intent intent = new Intent().putExtra("shake_type", 2).putExtra("pptName", "Talk")
				.putExtra("pptInfo", deck.getPath()).putExtra("selectionIndex", 0);
		ShakeActivity shake = org.robolectric.Robolectric.buildActivity(ShakeActivity.class, intent).setup().get();
		shake.findViewById(R.id.noneSProjectorBtn).performClick();
		// Ticking encryption and typing abc1 makes the talk protected with that password.
		dialog().findViewById(R.id.encryptOrNot).performClick();
		((EditText) dialog().findViewById(R.id.goin_noScreenEdit)).setText("abc1");
		save(dialog().getWindow().getDecorView(), "j10-0-password");
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		final RemoteActivity remote = next(shake, RemoteActivity.class);

		TextView page = (TextView) remote.findViewById(R.id.pageNum);
		// A three-page deck opens on the first page.
		assertEquals("1/3", page.getText().toString());
		((SlideGallery) remote.findViewById(R.id.gallery)).onFling(null, null, -5000, 0);
		// Idling 1300 ms lets the presentation timer reach "00:00:01", while the system clock can
		// only be checked against a pattern.
		idle(1300);
		assertEquals("2/3", page.getText().toString());
		assertEquals("00:00:01", ((TextView) remote.findViewById(R.id.remoteTimeView)).getText().toString());
		assertTrue(((TextView) remote.findViewById(R.id.sysTimeView)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		save(remote.getWindow().getDecorView(), "j10-1-remote");
		remote.findViewById(R.id.notesImageBtn).performClick();
		RelativeLayout layout = (RelativeLayout) remote.findViewById(R.id.remote_Layout);
		// The notes overlay is expected to be the last child added to the remote layout.
		View notes = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(notes instanceof NotesGraffitiView);
		idle(100);
		save(remote.getWindow().getDecorView(), "j10-2-notes");

		// the other phone joins: it gets the seed with the password, and the free use is counted
		phones.other.sp.sendTcpCommand(phones.me, "", "", MsgHandler.getInstance().getDocString(income()));
		String seed = phones.other.await("tcp " + phones.me, "SeedCommand");
		// The password travels inside the seed in Base64 form, the same form Base64Util.encrypt
		// gives for "abc1".
		assertTrue(seed, seed.contains(Base64Util.encrypt("abc1")));
		// The counter in the "slide_save" preferences goes from its default of 0 to 1.
		assertEquals(1, remote.getSharedPreferences("slide_save", Context.MODE_PRIVATE).getInt("noneProjectNum", 0));

		// share off, then on with a new password: the joined phone is told and the advertised switch follows
		remote.findViewById(R.id.shareImageBtn).performClick();
		dialog().findViewById(R.id.notShare).performClick();
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		// ">off<" matches the switch's element value inside the UDP share message.
		phones.other.await("udp " + phones.me, "share", ">off<");
		// Waits until the other phone's copy of this phone's device record ends in the off switch;
		// re-sharing below turns it back to on.
		advertised("|Talk|null|off");
		remote.findViewById(R.id.notShareImageBtn).performClick();
		dialog().findViewById(R.id.share).performClick();
		((EditText) dialog().findViewById(R.id.password_protectionEdit)).setText("xyz9");
		save(dialog().getWindow().getDecorView(), "j10-3-share");
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		// The joined phone receives the new switch and the new password "xyz9" in plain text
		// inside the message.
		phones.other.await("udp " + phones.me, "share", ">on<", ">xyz9<");
		advertised("|Talk|null|on");

		// back ends the speech: broadcast to all, after-meeting log to the server
		remote.onBackPressed();
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		// The end broadcast names the deck "Talk".
		phones.other.await("udp " + phones.me, "endSpeechByBox", "Talk");
		assertTrue(remote.isFinishing());
		final File logs = new File(tmp.getRoot(), "cloud/store/logs.txt");
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The upload lands after the screen finishes, so the log file is polled until it
				// exists and mentions AFTERMEETING_LOG.
				return logs.exists() && new String(Files.readAllBytes(logs.toPath()), StandardCharsets.UTF_8).contains("AFTERMEETING_LOG");
			}
		}, "after-meeting log uploaded");
	}

	@Test
	public void anOpenTalkServesEveryListenerThatJoined() throws Exception {
		TwoPhones.deck("Open", 2);
		TwoPhones.logIn();
		Intent intent = new Intent().putExtra("shake_type", 2).putExtra("pptName", "Open")
				.putExtra("pptInfo", new File(SlideApplication.PPT_DIR, "Open").getPath()).putExtra("selectionIndex", 0);
		ShakeActivity shake = org.robolectric.Robolectric.buildActivity(ShakeActivity.class, intent).setup().get();
		shake.findViewById(R.id.noneSProjectorBtn).performClick();
		// Pressing OK without ticking encryption starts a talk with no password.
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE); // no password
		next(shake, RemoteActivity.class);
		TwoPhones.Peer carol = new TwoPhones.Peer("127.0.0.23", "carol");
		try {
			String bobsSeed = join(phones.other);
			join(carol);
			// bob asks for the files after carol was invited, with the seed he was given
			SeedCommand get = new SeedCommand();
			get.setMessageType("get");
			get.setSeedUrl(bobsSeed);
			phones.other.sp.sendTcpCommand(phones.me, "com.altavex.audience", "audience", MsgHandler.getInstance().getDocString(get));
			// Bob's "get" still being answered with sendFiles after carol joined shows that the
			// earlier seed stays valid.
			phones.other.await("tcp " + phones.me, "sendFiles");
		} finally {
			carol.sp.stopService();
		}
	}

	/** The peer says it comes in; the seed URL the presenter sends back. */
	private String join(TwoPhones.Peer peer) throws Exception {
		peer.sp.sendTcpCommand(phones.me, "", "", MsgHandler.getInstance().getDocString(income()));
		String text = peer.await("tcp " + phones.me, "SeedCommand");
		// The received text carries JSON after some prefix, so parsing starts at the first '{',
		// and its msg_content field holds the SeedCommand XML.
		String xml = new JSONObject(text.substring(text.indexOf('{'))).getString("msg_content");
		return ((SeedCommand) MsgHandler.getInstance().getObject(xml, SeedCommand.class)).getSeedUrl();
	}

	private static InCome income() {
		InCome inCome = new InCome();
		inCome.setMessageType("iComeIn");
		return inCome;
	}

	/**
	 * Polls the other phone's LAN device list for a record from this phone marked "|20|" that
	 * holds the given tail. The failure message is built once when the wait starts, so it shows
	 * the list as it was then.
	 */
	private void advertised(final String end) throws Exception {
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return Arrays.toString(phones.other.sp.getLanDeviceList()).contains(phones.me + "|20|") 
						&& Arrays.toString(phones.other.sp.getLanDeviceList()).contains(end);
			}
		}, "advertised " + end + " in " + Arrays.toString(phones.other.sp.getLanDeviceList()));
	}
}
