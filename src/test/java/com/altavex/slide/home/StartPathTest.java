/*
 * Covers the program's start without the Speaker-tab setup: the splash with and without mounted
 * storage, what the first start unpacks, and the four tabs of PptHomeActivity. The storage state
 * is set through ShadowEnvironment before a splash starts, because the splash checks it before
 * going on. The server is stopped after every test so that the next test can take the same LAN
 * address.
 */
package com.altavex.slide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.altavex.slide.AppRun;
import com.altavex.server.PPtServer;
import com.altavex.settings.SettingsActivity;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.category.activity.Library;
import com.altavex.slide.listen.ListenerActivty;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: splash, intro deck, storage check, and the four tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	@After
	public void stop() {
		PPtServer.getServer().stopServer(); // frees this phone's LAN address for the next test
	}

	@Test
	public void splashOpensHomeAndUnpacksTheIntroDeckOnce() {
		// Storage must be mounted, or the splash shows its dialog instead of starting home.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent next = AppRun.splash();
		assertEquals(PptHomeActivity.class.getName(), next.getComponent().getClassName());
		// After the first start there is one deck folder, holding three PNG pages.
		File[] decks = new File(SlideApplication.PPT_DIR).listFiles(File::isDirectory);
		assertEquals(1, decks.length);
		assertEquals(3, decks[0].list((d, n) -> n.endsWith(".png")).length);

		// After a page is deleted, a second start leaves it missing, so the unpacking is not
		// repeated.
		new File(decks[0], "1.png").delete();
		assertEquals(PptHomeActivity.class.getName(), AppRun.splash().getComponent().getClassName());
		assertFalse("unpacked only on the first start", new File(decks[0], "1.png").exists());
	}

	@Test
	public void leavingTheSplashHoldsTheHomeScreenUntilTheUserIsBack() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Paused before its delay runs out, the splash starts nothing during 3 s of looper time;
		// home opens only after it resumes.
		loading.pause();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(loading.get()).getNextStartedActivity());
		loading.resume();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(PptHomeActivity.class.getName(), shadowOf(loading.get()).getNextStartedActivity().getComponent().getClassName());
		// No second intent is queued, so home was started exactly once.
		assertNull("opened once", shadowOf(loading.get()).getNextStartedActivity());
	}

	@Test
	public void withoutStorageTheDialogShowsAndNothingOpens() {
		// Removed storage makes the splash show a dialog and start nothing; the dialog's OK
		// finishes the splash.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(loading).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(loading.isFinishing());
	}

	@Test
	public void eachTabStartsItsActivity() throws Exception {
		// The phone's address is set before the main screen starts.
		AppRun.phone("127.0.0.1");
		PptHomeActivity home = Robolectric.buildActivity(PptHomeActivity.class).setup().get();
		// buttons and tabs are paired by index: each press must leave an activity of the matching
		// class current in the tab host.
		int[] buttons = { R.id.main_tab_myExam, R.id.main_tab_message, R.id.main_tab_settings, R.id.main_tab_addExam };
		Class<?>[] tabs = { HomeActivity.class, ListenerActivty.class, SettingsActivity.class, Library.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(tabs[i], home.getLocalActivityManager().getCurrentActivity().getClass());
		}
		home.finish();
	}
}
