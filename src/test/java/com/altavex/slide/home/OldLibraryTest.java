package com.altavex.slide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.altavex.settings.LoginActivity;
import com.altavex.settings.SettingsActivity;
import com.altavex.slide.AppRun;
import com.altavex.slide.CloudReplacement;
import com.altavex.slide.R;
import com.altavex.slide.auth.activity.AcountLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stand.cloud.CloudServer;

/** The old online library (LibraryTabHostActivity): the logged-out download limit and the private tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp")
public class OldLibraryTest {
	/**
	 * stop() calls app.stop() without a null check, so every test must assign this field.
	 */
	private AppRun app;
	/**
	 * Set only by the test that serves its own copy of the store.
	 */
	private CloudServer cloud;

	@After
	public void stop() {
		if (cloud != null) {
			CloudReplacement.stop(cloud);
		}
		app.stop();
	}

	@Test
	public void loggedOutTheSixthDownloadAsksToLogInEveryTime() throws Exception {
		app = new AppRun(R.id.main_tab_settings);
		// Seven public rows (four pages of two): three more documents in this test's own copy of the store.
		File work = Files.createTempDirectory("cloud").toFile();
		// Each added document d6 to d8 gets the single page image copied from
		// stubs/cloud/store/docs/d1 and a doc.properties whose uploadTime day is i and whose owner
		// is empty.
		for (int i = 6; i <= 8; i++) {
			File doc = new File(work, "store/docs/d" + i);
			doc.mkdirs();
			Files.copy(new File("stubs/cloud/store/docs/d1/1.png").toPath(), new File(doc, "1.png").toPath());
			Files.write(new File(doc, "doc.properties").toPath(),
					("name=Deck " + i + ".ppt\nuploadTime=2014-01-0" + i + " 09:00:00\nowner=\n").getBytes(StandardCharsets.UTF_8));
		}
		cloud = CloudReplacement.start(work);

		LibraryTabHostActivity library = Robolectric.buildActivity(LibraryTabHostActivity.class).setup().get();
		PublicLibraryActivity pub = (PublicLibraryActivity) library.getLocalActivityManager().getActivity("gonggongwenku");
		ListView list = (ListView) pub.findViewById(R.id.publicPPtListView);
		// Pages arrive two rows at a time. The loop waits for 2 rows and clicks "more", then for 4
		// and clicks again, leaving 6. "More" is clicked only once its footer view exists.
		for (int shown = 2; shown < 6; shown += 2) {
			final int before = shown;
			assertTrue(AppRun.waitFor(() -> rows(list).size() == before && pub.findViewById(R.id.more_id) != null));
			pub.findViewById(R.id.more_id).performClick();
		}
		assertTrue(AppRun.waitFor(() -> rows(list).size() == 6));
		// One after another: the Speaker tab's refresh at each download's end drops a folder still without pages.
		List<PublicPPtOnLineView> rows = rows(list);
		// Each of the first five downloads waits until its row's isDownloadedBtn is visible before
		// the next one starts.
		for (PublicPPtOnLineView row : rows.subList(0, 5)) {
			row.findViewById(R.id.updatePPtInfoBtn).performClick();
			View open = row.findViewById(R.id.isDownloadedBtn);
			assertTrue(AppRun.waitFor(() -> open.getVisibility() == View.VISIBLE));
		}
		// No unpacked archive is left open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				String open = Files.readSymbolicLink(fd.toPath()).toString();
				assertFalse(open, open.endsWith(".zip (deleted)"));
			} catch (IOException closed) {
			}
		}

		// Five downloads are done, so the sixth row is the one the logged-out limit refuses; its
		// name identifies it again after the rows are rebuilt.
		String sixthName = ((TextView) rows.get(5).findViewById(R.id.onlinePPtNameTV)).getText().toString();
		AlertDialog ask = null;
		// Tapped twice, before and after one more page loads. Each tap must open a new dialog
		// (assertNotSame) with the login message and leave the button unchecked.
		for (int tap = 0; tap < 2; tap++) {
			// The rows are built again when the next page comes ("more"): the refused row must not look checked.
			CompoundButton sixth = null;
			for (PublicPPtOnLineView row : rows(list)) {
				if (sixthName.equals(((TextView) row.findViewById(R.id.onlinePPtNameTV)).getText().toString())) {
					sixth = (CompoundButton) row.findViewById(R.id.updatePPtInfoBtn);
				}
			}
			assertFalse(sixth.isChecked());
			sixth.performClick();
			AppRun.idle();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(ask, shown);
			assertEquals(pub.getString(R.string.please_login_download), shadowOf(shown).getMessage().toString());
			assertFalse(sixth.isChecked());
			ask = shown;
			// After the first refusal the dialog is closed and one more page loads, bringing the
			// list to 7 rows, so the second tap hits a rebuilt row.
			if (tap == 0) {
				AppRun.save(library, "library-limit");
				ask.dismiss();
				pub.findViewById(R.id.more_id).performClick();
				assertTrue(AppRun.waitFor(() -> rows(list).size() == 7));
			}
		}
		// Accepting the second dialog starts LoginActivity with fromWhere set to
		// PublicLibraryActivity's class toString.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Intent login = shadowOf(pub).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(PublicLibraryActivity.class.toString(), login.getStringExtra("fromWhere"));
	}

	@Test
	public void privateTabAsksToLogInThenListsDemosOwnDocument() throws Exception {
		app = new AppRun(R.id.main_tab_settings);
		// While logged out, the private activity shows its notLogin view.
		LibraryTabHostActivity out = privateTab();
		assertEquals(View.VISIBLE, mine(out).findViewById(R.id.notLogin).getVisibility());
		AppRun.save(out, "library-private-logged-out");

		SettingsActivity settings = (SettingsActivity) app.tab();
		// Logs in as demo from the settings account row. Pressing back on the login screen ends
		// the login, and waitFor holds until that activity is finishing.
		AppRun.clickRow(settings, "account");
		AcountLogin login = AppRun.follow(settings, AcountLogin.class);
		((EditText) login.findViewById(R.id.userNameText)).setText("demo");
		((EditText) login.findViewById(R.id.paswordText)).setText("demo123");
		login.findViewById(R.id.back).performClick();
		assertTrue(AppRun.waitFor(login::isFinishing));

		// A new tab host built after the login shows the private list instead of notLogin.
		LibraryTabHostActivity in = privateTab();
		PrivateLibraryActivity logged = mine(in);
		assertEquals(View.GONE, logged.findViewById(R.id.notLogin).getVisibility());
		ListView list = (ListView) logged.findViewById(R.id.onLinePPtListView);
		// The wait asks for adapter data and more than one laid-out child. The name loop skips
		// children without onlinePPtNameTV.
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 1));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(R.id.onlinePPtNameTV);
			if (name != null) {
				names.add(((TextView) name).getText().toString());
			}
		}
		assertEquals("[我的周报]", names.toString());
		AppRun.save(in, "library-private");
	}

	@Test
	public void moreAndRefreshWithoutNetworkLoseNoPageAndFinishTheRefresh() throws Exception {
		app = new AppRun(R.id.main_tab_settings);
		LibraryTabHostActivity library = Robolectric.buildActivity(LibraryTabHostActivity.class).setup().get();
		PublicLibraryActivity pub = (PublicLibraryActivity) library.getLocalActivityManager().getActivity("gonggongwenku");
		ListView list = (ListView) pub.findViewById(R.id.publicPPtListView);
		// After the first page, "more" is clicked once while requests fail and once when they work
		// again. Four rows afterwards show the failed request lost no page.
		assertTrue(AppRun.waitFor(() -> rows(list).size() == 2 && pub.findViewById(R.id.more_id) != null));
		AppRun.phone("0.0.0.0");
		pub.findViewById(R.id.more_id).performClick();
		AppRun.phone("127.0.0.1");
		pub.findViewById(R.id.more_id).performClick();
		assertTrue(AppRun.waitFor(() -> rows(list).size() == 4));

		AppRun.phone("0.0.0.0");
		// A pull while requests fail leaves the list empty; a pull once they work refills it with
		// the first page's two rows.
		pull((TouchMoreListView) list);
		assertTrue(AppRun.waitFor(() -> rows(list).isEmpty()));
		AppRun.phone("127.0.0.1");
		pull((TouchMoreListView) list);
		assertTrue(AppRun.waitFor(() -> rows(list).size() == 2));
	}

	@Test
	public void privateStartTabChecksItsButtonAndAPausedFirstPageComesOnResume() throws Exception {
		app = new AppRun(R.id.main_tab_settings);
		// private_Or_public set to 1 opens the tab host with gryk_radio_button checked; clicking
		// ggyk_radio_button switches back to tab 0.
		Intent mine = new Intent(app.home.get(), LibraryTabHostActivity.class).putExtra("private_Or_public", 1);
		LibraryTabHostActivity started = Robolectric.buildActivity(LibraryTabHostActivity.class, mine).setup().get();
		assertTrue(((CompoundButton) started.findViewById(R.id.gryk_radio_button)).isChecked());
		started.findViewById(R.id.ggyk_radio_button).performClick();
		assertEquals(0, started.getTabHost().getCurrentTab());

		// The screen is left while its first answers are on their way, so they come while it is paused.
		String base = System.getProperty("slides.api.base");
		ActivityController<LibraryTabHostActivity> left;
		// The socket accepts but never answers. accept() returns once the screen's first request
		// connects. The screen is then paused and the base address restored. Closing the accepted
		// socket makes that request end while the activity is paused.
		try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("slides.api.base", "http://127.0.0.1:" + slow.getLocalPort() + "/api/");
			left = Robolectric.buildActivity(LibraryTabHostActivity.class).setup();
			Socket asked = slow.accept();
			left.pause();
			System.setProperty("slides.api.base", base);
			asked.close();
		}
		// Gives the ended request a second to be reported while still paused.
		Thread.sleep(1000);
		LibraryTabHostActivity library = left.resume().get();
		PublicLibraryActivity pub = (PublicLibraryActivity) library.getLocalActivityManager().getActivity("gonggongwenku");
		ListView list = (ListView) pub.findViewById(R.id.publicPPtListView);
		assertTrue(AppRun.waitFor(() -> rows(list).size() == 2));
		// A hidden progress bar shows that the first-page load completed after the resume.
		assertEquals(View.GONE, pub.findViewById(R.id.publicLibraryProgress).getVisibility());
	}

	/**
	 * Sends a down, a drag from y=10 to y=2010 at the same x, and an up straight to onTouchEvent.
	 * The test relies on this drag to make the list refresh.
	 */
	private static void pull(TouchMoreListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 2010, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 2010, 0));
	}

	private static LibraryTabHostActivity privateTab() {
		// Clicks the private radio button and idles the looper so the tab switch has run before
		// the caller looks up the gerenwenku activity.
		LibraryTabHostActivity library = Robolectric.buildActivity(LibraryTabHostActivity.class).setup().get();
		library.findViewById(R.id.gryk_radio_button).performClick();
		AppRun.idle();
		return library;
	}

	private static PrivateLibraryActivity mine(LibraryTabHostActivity library) {
		return (PrivateLibraryActivity) library.getLocalActivityManager().getActivity("gerenwenku");
	}

	/**
	 * Only children laid out at the moment are returned. Rows scrolled off screen and children of
	 * other view types are not counted.
	 */
	private static List<PublicPPtOnLineView> rows(ListView list) {
		List<PublicPPtOnLineView> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof PublicPPtOnLineView) {
				rows.add((PublicPPtOnLineView) list.getChildAt(i));
			}
		}
		return rows;
	}
}
