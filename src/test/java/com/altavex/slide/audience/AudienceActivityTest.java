package com.altavex.slide.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.command.GraffitiCommand;
import com.altavex.command.GraffitiPoint;
import com.altavex.command.SeedCommand;
import com.altavex.command.SlideCommand;
import com.altavex.flymsg.HuiMeetingSP;
import com.altavex.flymsg.MessageCallback;
import com.altavex.flymsg.RockUserInfo;
import com.altavex.server.PPtServer;
import com.altavex.settings.AuthorizeActivity;
import com.altavex.settings.LoginActivity;
import com.altavex.server.imp.AudienceServerCallBack;
import com.altavex.slide.AppRun;
import com.altavex.slide.CloudReplacement;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.listen.ListenerActivty;
import com.altavex.slide.util.MsgHandler;
import com.altavex.slide.weibo.ui.WeiboActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The audience phone (PPtServer at 127.0.0.1) joins a presenter at 127.0.0.2, driven here with the messages
 * RemoteActivity and the presenter's drawing screen send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudienceActivityTest {
	/**
	 * Every command here names this address as the sender or download source, and the presenter
	 * service binds to it.
	 */
	private static final String PRESENTER = "127.0.0.2";
	/**
	 * Business name carried by the file-listing commands, whose business type is browse.
	 */
	private static final String BROWSE = "com.altavex.slide.browse";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HuiMeetingSP presenter;
	private File deck;
	/**
	 * Filled by the presenter's callbacks and read by heardCount. Both lock the list itself
	 * because the two may run on different threads.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Kept so stopPhones can take the screen through pause, stop and destroy before the servers go
	 * down.
	 */
	private ActivityController<AudienceActivity> audience;
	private File cloud;
	/**
	 * Set only by startCloud; stopPhones stops it only when it is non-null.
	 */
	private stand.cloud.CloudServer cloudServer;

	@Before
	public void startPhones() throws Exception {
		AppRun.phone("127.0.0.1");
		// Reports 50000 free and available blocks out of 100000 for external storage, so the deck
		// fits; the storage test re-registers the same path with zero free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Setting the private static instance to null stops a callback object from an earlier test
		// carrying its state into this one.
		Field single = AudienceServerCallBack.class.getDeclaredField("instance"); // a new process per phone start
		single.setAccessible(true);
		single.set(null, null);
		// The app's LAN server must be listening before the presenter sends anything to 127.0.0.1.
		PPtServer.getServer().startServer("127.0.0.1", "192.168.1.255", RuntimeEnvironment.getApplication());
		presenter = new HuiMeetingSP();
		presenter.setLocalDevice(PRESENTER, null);
		// The presenter's incoming commands go to an Ears callback, which appends them to heard.
		presenter.registerCallback(new Ears());
		presenter.startService(16732, 16733, 8016, 8018);
		deck = tmp.newFolder("deck");
		// One solid colour per page, so Slide1.png to Slide3.png (400x300 each) differ in content.
		int[] colours = { Color.BLUE, Color.GREEN, Color.YELLOW };
		for (int i = 1; i <= 3; i++) {
			Bitmap page = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			page.eraseColor(colours[i - 1]);
			try (FileOutputStream out = new FileOutputStream(new File(deck, "Slide" + i + ".png"))) {
				page.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// Gives both services time to come up before a test sends its first command.
		Thread.sleep(300);
	}

	@After
	public void stopPhones() {
		if (audience != null) {
			audience.pause().stop().destroy();
		}
		PPtServer.getServer().stopServer();
		presenter.stopService();
		if (cloudServer != null) {
			CloudReplacement.stop(cloudServer);
		}
		try {
			// Gives the stopped services time to wind down before the next test starts them on the
			// same addresses and ports.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		// Restores the two static flags tests change: controlled mode, which the page-follow test
		// toggles, and the Listen-tab entry flag set by the back-key test.
		SlideApplication.whetherControlled = true;
		ListenerActivty.isInCome = false;
	}

	/** The presenter's side: what reaches it, one "tcp|udp content" line per message. */
	private class Ears implements MessageCallback {
		public void onReceivedUdpCommand(String ip, String msg) {
			hear("udp " + msg);
		}

		public void onReceivedTcpCommand(String ip, String msg) {
			hear("tcp " + msg);
		}

		/**
		 * The prefix shows which path a command came by; heardCount matches on substrings, so the
		 * prefix does not affect counts.
		 */
		private void hear(String msg) {
			synchronized (heard) {
				heard.add(msg);
			}
		}

		/**
		 * The file and peer callbacks are required by MessageCallback but ignored, because these
		 * tests only count commands.
		 */
		public void onSendTcpFile(String ip, String id) {
		}

		public void onSendTcpFileProgress(String ip, String id, float p) {
		}

		public void onSendTcpFileError(String ip, String id) {
		}

		public void onRockPeers(RockUserInfo[] peers) {
		}

		public void onRockPeer(RockUserInfo peer) {
		}

		public void onReceivedTcpFile(String ip, String id) {
		}

		public void onReceivedTcpFileProgress(String ip, String id, float p) {
		}
	}

	/**
	 * Counts messages, not occurrences. A message naming the word twice counts once, and three
	 * heard seeds give 3 for SeedCommand.
	 */
	private int heardCount(String word) {
		int n = 0;
		synchronized (heard) {
			for (String m : heard) {
				n += m.contains(word) ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * The condition is checked first, so one that is already true returns at once. Otherwise the
	 * method polls every 20 ms, idles the main looper between polls so posted work runs, and fails
	 * with "waited for" plus the name once the deadline passes.
	 */
	private static void until(String what, int seconds, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.call()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next activity the program starts of the given class (others started meanwhile are skipped). */
	private static Intent started(final Class<?> cls) throws Exception {
		// A one-element array, so the anonymous Callable can store the match it finds.
		final Intent[] found = new Intent[1];
		until(cls.getSimpleName(), 10, new Callable<Boolean>() {
			public Boolean call() {
				// Each poll removes one intent from the queue, so intents of other classes are
				// consumed for good. Once found is set, later polls that return null still report
				// success.
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (i != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private String xml(Object command) {
		// All commands here travel as the XML MsgHandler produces, the same form the app parses.
		return MsgHandler.getInstance().getDocString(command);
	}

	/** The presenter's "send" seed, as ListenerActivty hands it to AudienceActivity. */
	private ActivityController<AudienceActivity> openWithSeed() {
		SeedCommand seed = new SeedCommand();
		seed.setSeedUrl(presenter.createOnetimeUrl(new String[] { "127.0.0.1" }, 2, deck.getPath()));
		seed.setMessageType("send");
		// The extras carry the presenter's address as ip and the seed XML as command.
		Intent intent = new Intent().putExtra("ip", PRESENTER).putExtra("command", xml(seed));
		audience = Robolectric.buildActivity(AudienceActivity.class, intent).setup();
		return audience;
	}

	/** RemoteActivity's answer to a "get" seed: sendFiles with a one-time URL of the deck folder. */
	private void sendFiles(String selection, String url) {
		String files = files(selection, url);
		// The same listing is sent over TCP and again through sendCommand, so it reaches the app
		// by either path.
		presenter.sendTcpCommand("127.0.0.1", BROWSE, "browse", files);
		presenter.sendCommand("127.0.0.1", BROWSE, "browse", files);
	}

	private String files(String selection, String url) {
		// selection is the page the presenter shows, folderName is the presenter's local path, and
		// url is the one-time link the audience downloads from.
		SlideCommand files = new SlideCommand();
		files.setDownloadIp(PRESENTER);
		files.setMessageType("sendFiles");
		files.setSelection(selection);
		files.setBusinessName(BROWSE);
		files.setBusinessType("browse");
		files.setSlideName(deck.getName());
		files.setFolderName(deck.getPath());
		files.setUrl(url);
		return xml(files);
	}

	private AudienceActivity join() throws Exception {
		openWithSeed();
		// Waiting until the screen's own seed reaches the presenter makes sure the listing is
		// answered after the request was made.
		until("the get seed", 5, () -> heardCount("SeedCommand") > 0);
		// Slide2.png is selected, so the tests built on join start on page 2 of 3.
		sendFiles("Slide2.png", presenter.createOnetimeUrl(new String[] { "127.0.0.1" }, 2, deck.getPath()));
		// The listing makes the app start AudienceActivity again, and that intent is delivered to
		// the existing screen as a new intent.
		audience.newIntent(started(AudienceActivity.class));
		final AudienceActivity a = audience.get();
		// Completion is detected only by the latest toast matching R.string.msg_download.
		until("the download", 10, () -> a.getString(R.string.msg_download).equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	private File audienceDeck() {
		// The audience's copy lives in the app's deck directory under the presenter folder's name.
		return new File(SlideApplication.PPT_DIR, deck.getName());
	}

	private static String text(AudienceActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private SlideCommand toAudience(String type) {
		SlideCommand c = new SlideCommand();
		c.setRemoteIp(PRESENTER);
		c.setSlideName(deck.getName());
		c.setMessageType(type);
		return c;
	}

	private void changePage(int page) throws Exception {
		SlideCommand c = toAudience("changePage");
		// The selection is the presenter's full path to SlideN.png. The sleep below gives the
		// command time to arrive before the caller looks.
		c.setSelection(new File(deck, "Slide" + page + ".png").getPath());
		presenter.sendCommand("127.0.0.1", "com.altavex.remote", "remote", xml(c));
		Thread.sleep(300);
	}

	@Test
	public void joiningDownloadsTheDeckShowsThePresentersPageAndKeepsIt() throws Exception {
		AudienceActivity a = join();
		shadowOf(Looper.getMainLooper()).idle();
		// pageNum shows current/total: page 2, chosen at join, of 3.
		assertEquals("2/3", text(a, R.id.pageNum));
		for (int i = 1; i <= 3; i++) {
			// Each downloaded page must have the same length as the presenter's file.
			assertEquals(new File(deck, "Slide" + i + ".png").length(), new File(audienceDeck(), "Slide" + i + ".png").length());
		}
		boolean listed = false;
		for (PPtInfo p : PPtUIDataSource.getSource().getPPtInfoList()) {
			listed |= p.getPptFilePath().equals(audienceDeck().getPath());
		}
		assertTrue("in the Speaker tab's list", listed);
		// Equality rather than at least one, so a repeated attendMeeting would fail the wait.
		until("attendMeeting at the presenter", 5, () -> heardCount("attendMeeting") == 1);
	}

	@Test
	public void pagesFollowThePresenterOnlyWhileControlled() throws Exception {
		AudienceActivity a = join();
		// A page change reaches the screen only through the intent the app starts, so that intent
		// is delivered before pageNum is checked.
		changePage(3);
		audience.newIntent(started(AudienceActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", text(a, R.id.pageNum));

		// The toggle clears SlideApplication.whetherControlled. A page change sent after that
		// leaves 3/3, and no new intent is delivered to the screen.
		a.findViewById(R.id.controlledOrUnControlled).performClick();
		assertFalse(SlideApplication.whetherControlled);
		changePage(1);
		assertEquals("3/3", text(a, R.id.pageNum));
		// Toggled back, the next change to page 1 is followed again.
		a.findViewById(R.id.controlledOrUnControlled).performClick();
		changePage(1);
		audience.newIntent(started(AudienceActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/3", text(a, R.id.pageNum));
	}

	/** The presenter (480x800, slide drawn 480x360) draws a line across the middle of the slide. */
	@Test
	public void thePresentersStrokeIsDrawnInPlaceOverTheSlide() throws Exception {
		AudienceActivity a = join();
		// A horizontal line at y 400 on the presenter's 480x800 screen, running from x 120 to 360
		// in steps of 60.
		float[][] stroke = { { 120, 400 }, { 180, 400 }, { 240, 400 }, { 300, 400 }, { 360, 400 } };
		GraffitiCommand start = graffiti();
		start.setTouch_start_X("" + stroke[0][0]);
		start.setTouch_start_Y("" + stroke[0][1]);
		GraffitiCommand moves = graffiti();
		List<GraffitiPoint> points = new ArrayList<GraffitiPoint>();
		// Only the three middle points go in the move command; the first and last travel as the
		// touch start and touch up.
		for (int i = 1; i < 4; i++) {
			GraffitiPoint p = new GraffitiPoint();
			p.setX(stroke[i][0]);
			p.setY(stroke[i][1]);
			points.add(p);
		}
		moves.setList(points);
		GraffitiCommand up = graffiti();
		up.setTouch_up_X("" + stroke[4][0]);
		up.setTouch_up_Y("" + stroke[4][1]);
		for (GraffitiCommand c : new GraffitiCommand[] { start, moves, up }) {
			presenter.sendTcpCommand("127.0.0.1", "com.altavex.remote", "remote", xml(c));
			Thread.sleep(200);
		}
		Thread.sleep(500);
		List<Intent> intents = new ArrayList<Intent>();
		// Drains every started intent and keeps only the drawing-screen ones; inserting at index 0
		// restores sending order.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(GraffitiActivity.class.getName())) {
				intents.add(0, i); // handed out newest first
			}
		}
		assertEquals(6, intents.size()); // the start, the moves and their three points, the up
		// Only created, not resumed, so graffitiView can be swapped for the Pen before the first
		// command is drawn.
		ActivityController<GraffitiActivity> drawing = Robolectric.buildActivity(GraffitiActivity.class, intents.get(0)).create();
		Pen pen = new Pen(drawing.get());
		Field view = GraffitiActivity.class.getDeclaredField("graffitiView");
		view.setAccessible(true);
		view.set(drawing.get(), pen); // before onResume paints the first command
		RelativeLayout layer = (RelativeLayout) drawing.get().findViewById(R.id.graffitiViewLayout);
		// The Pen replaces the layout's first child, so it is the view that is drawn and shown.
		layer.removeViewAt(0);
		layer.addView(pen, 0);
		drawing.start().resume().visible();
		// The other five intents, in sending order, arrive as new intents to the same drawing
		// screen.
		for (Intent i : intents.subList(1, 6)) {
			drawing.newIntent(i);
		}
		// The expected points fit a scale of 320/480 and a slide centred vertically on both
		// screens. For example, y 400 is 180 below the presenter slide's top at (800-360)/2 = 220,
		// which scales to 120 below the audience slide's top at (470-240)/2 = 115, giving 235.
		shadowOf(Looper.getMainLooper()).idle();
		// this phone (320x470) shows the slide 320x240, so the line runs from x 80 to 240 at y 235
		assertEquals("start 80,235 move 120,235 move 160,235 move 200,235 move 240,235 up", pen.drawn.toString().trim());
		shot("graffiti", a, drawing.get());
		drawing.pause().stop().destroy();
	}

	/** Notes what the drawing screen draws, in this phone's pixels. */
	private static class Pen extends com.altavex.slide.audience.util.GraffitiView {
		/**
		 * One entry per callback, in call order; the assertion compares the whole string after
		 * trimming.
		 */
		final StringBuilder drawn = new StringBuilder();

		Pen(Context context) {
			// The view is 320x470, the audience screen size the expected coordinates are computed
			// for.
			super(context, 320, 470);
		}

		public void touch_start(float x, float y) {
			drawn.append(String.format("start %.0f,%.0f ", x, y));
			super.touch_start(x, y);
		}

		public void touch_move(float x, float y) {
			drawn.append(String.format("move %.0f,%.0f ", x, y));
			super.touch_move(x, y);
		}

		public void touch_up() {
			drawn.append("up");
			super.touch_up();
		}
	}

	/**
	 * Every stroke command gives the presenter screen as 480x800 and the slide as 480x360, the
	 * sizes the audience scales from.
	 */
	private GraffitiCommand graffiti() {
		GraffitiCommand c = new GraffitiCommand();
		c.setBusinessName("com.altavex.remote");
		c.setBusinessType("remote");
		c.setRemoteIp(PRESENTER);
		c.setWidthPixels("480");
		c.setHeightPixels("800");
		c.setPicWidth("480.0");
		c.setPicHeight("360.0");
		return c;
	}

	@Test
	public void ownNotesAreDrawnTypedSavedPerPageAndShown() throws Exception {
		AudienceActivity a = join();
		RelativeLayout layout = (RelativeLayout) a.findViewById(R.id.browseLayout);
		a.findViewById(R.id.noteScrawlBtn).performClick();
		// The test relies on the scrawl button leaving the drawing surface second to last among
		// the layout's children and a save control last.
		View page = layout.getChildAt(layout.getChildCount() - 2);
		long t = SystemClock.uptimeMillis();
		// One down-move-up drag from (20,20) to (120,120) draws a single stroke.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 120, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 120, 0));
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		// Confirming the dialog saves the drawing under notes/graffiti, named after the current
		// page, Slide2.
		positive();
		assertTrue(new File(audienceDeck(), "notes/graffiti/Slide2.png").length() > 0);

		a.findViewById(R.id.noteTextBtn).performClick();
		((EditText) a.findViewById(R.id.browseNotesText)).setText("ask about page two");
		a.findViewById(R.id.browseNotesCloseBtn).performClick();
		// Closing the text note and confirming saves it as notes/text/Slide2.txt.
		positive();
		assertTrue(new File(audienceDeck(), "notes/text/Slide2.txt").exists());

		// Reopening the notes must show the saved text again.
		a.findViewById(R.id.notesImageBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ask about page two", text(a, R.id.browseNotesText));
	}

	/**
	 * Idling after the click means the dialog's handler has run by the time this returns.
	 */
	private static void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theEndOfTheSpeechAsksOnceAndExitTellsThePresenter() throws Exception {
		AudienceActivity a = join();
		// Counting dialogs from here ensures the end command brings up exactly one dialog, even if
		// the broadcast reaches the screen more than once.
		int before = ShadowDialog.getShownDialogs().size();
		SlideCommand end = toAudience("endSpeechByBox");
		presenter.sendBroadcastCommand("com.altavex.remote", "remote", xml(end), true);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size() - before);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.speechEnd), shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // look again
		Intent browse = started(PPtBrowseActivity.class);
		assertEquals(audienceDeck().getPath(), browse.getStringExtra("pptFilePath"));
		// The browse screen gets the audience's local deck and index 1.
		assertEquals(1, browse.getIntExtra("pptIndex", -1));
		assertTrue(a.isFinishing());
	}

	/** AudienceServerCallBack's sendFiles opens the screen while no command is held (an earlier session ended). */
	@Test
	public void aDeckSentWithoutASeedIsShownAndExitEndsIt() throws Exception {
		// Clearing the held command puts the screen in the state of a fresh session. The intent
		// then carries messageType sendFiles and the listing itself instead of a seed.
		SlideApplication.slideCommand = null;
		String url = presenter.createOnetimeUrl(new String[] { "127.0.0.1" }, 2, deck.getPath());
		audience = Robolectric.buildActivity(AudienceActivity.class, new Intent().putExtra("messageType", "sendFiles")
				.putExtra("ip", PRESENTER).putExtra("selection", "Slide2.png").putExtra("command", files("Slide2.png", url))).setup();
		final AudienceActivity a = audience.get();
		until("the download", 10, () -> a.getString(R.string.msg_download).equals(ShadowToast.getTextOfLatestToast()));
		presenter.sendBroadcastCommand("com.altavex.remote", "remote", xml(toAudience("endSpeechByBox")), true);
		// The wait compares the latest dialog's message with R.string.speechEnd.
		until("the end of the speech", 5, () -> a.getString(R.string.speechEnd).equals(
				String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		positive(); // exit
		assertTrue(a.isFinishing());
	}

	@Test
	public void backAsksAndLeavingTellsThePresenter() throws Exception {
		// Registers the presenter's device info in the pipe-separated form the messaging library
		// takes, so the app can list it as a LAN device.
		presenter.updateDeviceInfo(PRESENTER + "|20|alice|null|1|alice|deck|null|on");
		AudienceActivity a = join();
		ListenerActivty.isInCome = true; // joined from the Listen tab
		// The presenter must be known as a remote device before back is pressed.
		until("the presenter in the device list", 10, () -> com.altavex.slide.util.CommonUtil.getLanRemoteDevice() != null);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.whether_quit), shadowOf(ask).getMessage().toString());
		positive();
		assertTrue(a.isFinishing());
		// Exactly one iQuit must reach the presenter.
		until("iQuit at the presenter", 5, () -> heardCount("iQuit") == 1);
	}

	@Test
	public void withoutAnswerTheWaitPageTimesOut() throws Exception {
		final AudienceActivity a = openWithSeed().get();
		// A changePage that arrives before any files were downloaded makes the screen ask for the
		// wait page.
		audience.newIntent(new Intent().putExtra("messageType", "changePage").putExtra("selection", "Slide2.png")); // before any files
		Intent waiting = started(WaitDownloadActivity.class);
		while (!PRESENTER.equals(waiting.getStringExtra("ip"))) { // one the last test's screen still asked for
			waiting = started(WaitDownloadActivity.class);
		}
		ActivityController<WaitDownloadActivity> wait = Robolectric.buildActivity(WaitDownloadActivity.class, waiting).setup();
		shadowOf(Looper.getMainLooper()).idle();
		shot("wait", wait.get());
		assertEquals(a.getString(R.string.wait_download), ((TextView) wait.get().findViewById(R.id.text_info)).getText());
		// Allows up to 15 s for the time-out dialog; meanwhile the screen keeps re-sending its
		// seed, which is counted below.
		until("the time-out", 15, () -> ShadowDialog.getLatestDialog() != null
				&& a.getString(R.string.timeOut).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		assertTrue(heardCount("SeedCommand") >= 4); // re-sent every 2 s
		positive();
		assertTrue(wait.get().isFinishing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aFailedDownloadShowsTheErrorPage() throws Exception {
		AudienceActivity a = openWithSeed().get();
		until("the get seed", 5, () -> heardCount("SeedCommand") > 0);
		// a listing this phone may not fetch
		sendFiles("Slide2.png", presenter.createOnetimeUrl(new String[] { "127.0.0.9" }, 2, deck.getPath()));
		audience.newIntent(started(AudienceActivity.class));
		Intent error = started(WaitDownloadActivity.class);
		// The intent with messageType 2 is the one this test expects to show the download error;
		// other WaitDownloadActivity intents are skipped.
		while (error.getIntExtra("messageType", 0) != 2) { // the wait page may be asked for meanwhile
			error = started(WaitDownloadActivity.class);
		}
		WaitDownloadActivity page = Robolectric.buildActivity(WaitDownloadActivity.class, error).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.download_error), ((TextView) page.findViewById(R.id.text_info)).getText());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aDeckLargerThanTheFreeStorageFailsAndIsNotAttended() throws Exception {
		// Zero free and available blocks make any deck larger than the space left.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		final AudienceActivity a = openWithSeed().get();
		until("the get seed", 5, () -> heardCount("SeedCommand") > 0);
		sendFiles("Slide2.png", presenter.createOnetimeUrl(new String[] { "127.0.0.1" }, 2, deck.getPath()));
		audience.newIntent(started(AudienceActivity.class));
		until("the error page", 10, () -> a.isFinishing());
		assertEquals(a.getString(R.string.not_enough_storage), ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		// After a pause, no attendMeeting may have reached the presenter.
		assertEquals(0, heardCount("attendMeeting"));
	}

	/** Pages 1, 2 and 12 with the presenter on 12: page 12 comes first, while page 2 is still held back. */
	@Test
	public void thePresentersPageIsFetchedFirst() throws Exception {
		File slides = deck;
		// Swaps in a deck whose pages are 1.png, 2.png and 12.png; the page names come from copies
		// of the coloured slides.
		deck = tmp.newFolder("numbered");
		Files.copy(new File(slides, "Slide1.png").toPath(), new File(deck, "1.png").toPath());
		Files.copy(new File(slides, "Slide3.png").toPath(), new File(deck, "12.png").toPath());
		File held = new File(deck, "2.png"); // a pipe: its page is sent once the test writes it
		// Needs mkfifo on the host; exit code 0 confirms the pipe was made.
		assertEquals(0, new ProcessBuilder("mkfifo", held.getPath()).start().waitFor());
		final AudienceActivity a = openWithSeed().get();
		until("the get seed", 5, () -> heardCount("SeedCommand") > 0);
		sendFiles("12.png", presenter.createOnetimeUrl(new String[] { "127.0.0.1" }, 2, deck.getPath()));
		audience.newIntent(started(AudienceActivity.class));
		try {
			// If the download asked for page 2 first, it would block on the pipe and page 12 would
			// not arrive within 10 s.
			until("page 12 before page 2", 10, () -> new File(audienceDeck(), "12.png").length() > 0);
		} finally {
			// Always writes page 2, even when the wait failed, so the reader blocked on the pipe
			// is released.
			try (FileOutputStream page = new FileOutputStream(held)) {
				page.write(Files.readAllBytes(new File(slides, "Slide2.png").toPath()));
			}
		}
		until("the download", 10, () -> a.getString(R.string.msg_download).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backDuringTheDownloadAbortsAndRemovesThePartialDeck() throws Exception {
		File last = new File(deck, "Slide4.png"); // a pipe: its page is sent once the test writes it
		assertEquals(0, new ProcessBuilder("mkfifo", last.getPath()).start().waitFor());
		// The dialog already on top before opening and the one the opening shows are remembered,
		// so the download bar can be told apart as a newer dialog that is showing.
		final Dialog loading = ShadowDialog.getLatestDialog();
		openWithSeed();
		final Dialog preparing = ShadowDialog.getLatestDialog();
		until("the get seed", 5, () -> heardCount("SeedCommand") > 0);
		sendFiles("Slide1.png", presenter.createOnetimeUrl(new String[] { "127.0.0.1" }, 2, deck.getPath()));
		audience.newIntent(started(AudienceActivity.class));
		final AudienceActivity a = audience.get();
		until("the download bar", 10, () -> ShadowDialog.getLatestDialog() != preparing
				&& ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
		// Slide1 to Slide3 are ordinary files and arrive, while Slide4, a pipe, holds the download
		// open.
		until("three pages", 10, () -> new File(audienceDeck(), "Slide3.png").length() > 0);
		// Back goes to the download bar dialog, which must ask before exiting.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sure_exit_download), shadowOf(ask).getMessage().toString());
		positive();
		// the last page goes out whenever the presenter's side reads it: a task that stopped before asking for it
		// never opens the pipe, and the test must not wait on it
		Thread page = new Thread(() -> {
			// Opening a FIFO for writing blocks until a reader opens it, so this runs on its own
			// thread.
			try (FileOutputStream out = new FileOutputStream(last)) {
				out.write(1);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// A daemon thread, so a writer still blocked on the pipe cannot keep the JVM alive.
		page.setDaemon(true);
		page.start();
		until("the end of the task", 5, () -> a.isFinishing());
		// The partly downloaded local deck must have been deleted.
		assertFalse(audienceDeck().exists());
	}

	/** The cloud replacement (demo / demo123) for the login and the share log; its logs file, "" until one came. */
	private void startCloud() throws Exception {
		cloud = tmp.newFolder("cloud");
		cloudServer = CloudReplacement.start(cloud);
	}

	private String cloudLogs() throws Exception {
		File logs = new File(cloud, "store/logs.txt");
		// Until the first log arrives this returns the empty string, so contains checks simply
		// fail.
		return logs.exists() ? new String(Files.readAllBytes(logs.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** The share button without a login opens the login screen; the user logs in there and comes back. */
	private void logInFromShare(AudienceActivity a) throws Exception {
		a.findViewById(R.id.shareImageBtn).performClick();
		Intent ask = started(LoginActivity.class);
		// Before login the share panel stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.weiboBg).getVisibility());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
		((EditText) login.findViewById(R.id.userNameText)).setText("demo");
		((EditText) login.findViewById(R.id.paswordText)).setText("demo123");
		login.findViewById(R.id.back).performClick();
		until("the login", 10, () -> login.isFinishing());
		// A second press, made after the login, shows the panel.
		a.findViewById(R.id.shareImageBtn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.weiboBg).getVisibility());
	}

	/** A PNG under target/audience of the screens given, each drawn over the one before. */
	private static void shot(String name, android.app.Activity... screens) throws Exception {
		// The bitmap takes the first screen's size, and each later screen draws over it at the
		// origin.
		View first = screens[0].getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
		for (android.app.Activity screen : screens) {
			screen.getWindow().getDecorView().draw(new Canvas(bitmap));
		}
		new File("target/audience").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/audience/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void sharingThePageLogsInAuthorisesPostsAndLogsTheShare() throws Exception {
		startCloud();
		AudienceActivity a = join();
		logInFromShare(a);
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0)); // the tool bars
		shadowOf(Looper.getMainLooper()).idle();
		shot("audience", a);
		a.findViewById(R.id.sinaBtn).performClick();
		Intent share = started(WeiboActivity.class); // after the Sina authorisation
		assertEquals(a.getString(R.string.share_oauth_success), ShadowToast.getTextOfLatestToast());
		assertEquals(new File(audienceDeck(), "Slide2.png").getPath(), share.getStringExtra("imageFilePath"));
		WeiboActivity w = Robolectric.buildActivity(WeiboActivity.class, share).setup().get();
		EditText text = (EditText) w.findViewById(R.id.shareContent);
		// The default text is the forward prefix, the deck name, a closing mark and then the
		// target's suffix.
		assertEquals(w.getString(R.string.share_weibo_content_forward) + deck.getName() + "》"
				+ w.getString(R.string.share_webobo_content_sina_afterward), text.getText().toString());
		text.append(" See page two.");
		// The counter shows the current length out of 140.
		assertEquals(text.length() + "/140", ((TextView) w.findViewById(R.id.shareTextCharView)).getText().toString());
		w.findViewById(R.id.locationImgView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shot("weibo", w);
		w.findViewById(R.id.weiboShareBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(w.isFinishing());
		until("the share log at the cloud", 10, () -> cloudLogs().contains("SHARE_LOG"));
		String log = cloudLogs();
		// The log must name share target 1, a non-empty account and the session id of the current
		// login.
		assertTrue(log, log.contains("\"shareTo\":\"1\"") && !log.contains("\"shareAccount\":\"\"")
				&& log.contains("\"sessionid\":\"" + new LoginUtil(a).getLoginSessionId() + "\""));
	}

	@Test
	public void anAuthorisedAccountSharesAtOnceAndAPostAfterTheAuthorisationIsRemovedIsRefused() throws Exception {
		startCloud();
		// Authorises the second share target in advance through its authorisation screen.
		ActivityController<AuthorizeActivity> qq = Robolectric.buildActivity(AuthorizeActivity.class,
				new Intent().putExtra("SHARE_MEDIA", "" + SHARE_MEDIA.TENCENT)).setup();
		qq.get().findViewById(R.id.authBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AudienceActivity a = join();
		logInFromShare(a);
		a.findViewById(R.id.qqBtn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity(); // at once, no authorisation asked
		assertEquals(WeiboActivity.class.getName(), share.getComponent().getClassName());
		WeiboActivity w = Robolectric.buildActivity(WeiboActivity.class, share).setup().get();
		assertTrue(((EditText) w.findViewById(R.id.shareContent)).getText().toString()
				.endsWith(w.getString(R.string.share_webobo_content_qq_afterward)));
		// Removing the authorisation after the share screen opened makes the post fail with error
		// -101 in the toast, and the screen stays open.
		qq.get().findViewById(R.id.unAuthBtn).performClick();
		w.findViewById(R.id.weiboShareBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		// The pause gives a late log time to arrive before its absence is checked.
		Thread.sleep(500);
		assertFalse(cloudLogs().contains("SHARE_LOG"));
	}
}
