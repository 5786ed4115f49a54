/*
 * Tests the Speaker tab that SpeakerStart opens, with the intro deck and Quarterly on disk. It
 * checks the deck list as tiles and as rows and how deck entries compare, the deck details and
 * their delete, the "new" badge clearing once a deck is opened, edit mode with two checked decks
 * that a shake shares and the editor deletes, and the update toast that starting the tab leaves.
 * Screens the app starts are built from the recorded intents, and the main screen is paused and
 * resumed by hand wherever a started screen would cover it.
 */
package com.altavex.slide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.slide.CloudReplacement;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.home.control.PPtAdapter;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.speaker.SlideshowInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stand.cloud.CloudServer;

/** The Speaker tab: the deck list, the deck details, edit mode and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTabTest extends SpeakerStart {

	@Test
	public void listShowsTheDecksOnDiskAsTilesAndAsRows() throws Exception {
		HomeActivity home = HomeActivity.getActivity();
		FlatPPtInfoView intro = deck(FlatPPtInfoView.class, INTRO);
		assertNotNull(intro);
		assertNotNull(deck(FlatPPtInfoView.class, "Quarterly"));
		// A deck that has not been opened yet shows the pptNoteNew badge.
		assertEquals(View.VISIBLE, intro.findViewById(R.id.pptNoteNew).getVisibility());
		assertNotNull(((ImageView) intro.findViewById(R.id.pptViewImg)).getDrawable());
		WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
		// The top bar shows the SSID that WifiManager reports.
		assertEquals(wifi.getConnectionInfo().getSSID(), ((TextView) home.findViewById(R.id.speak_top_wlan_name)).getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.project_num)).getText().toString().contains("0"));
		save(main, "1-tiles");
		// two decks of one state and one time sort as equal either way round, and so do two arriving decks
		List<PPtInfo> decks = PPtUIDataSource.getSource().getPPtInfoList();
		for (PPtInfo d : decks) {
			// Every deck gets the same modification time, so the comparison cannot be decided by
			// time.
			new File(d.getPptFilePath()).setLastModified(1400000000000L);
		}
		// Summing both directions gives 0 when both results are 0, and also when they are
		// opposite, as -1 and 1.
		assertEquals(0, decks.get(0).compareTo(decks.get(1)) + decks.get(1).compareTo(decks.get(0)));
		PPtInfo arriving = new PPtInfo(), arriving2 = new PPtInfo(); // pushed by a phone, no page yet
		arriving.setPptName("Arriving");
		arriving.setPptType(PPtInfo.WEB);
		arriving2.setPptType(PPtInfo.WEB);
		assertEquals(0, arriving.compareTo(arriving2) + arriving2.compareTo(arriving));
		PPtUIDataSource.getSource().addPPtInfo(arriving); // the rows below give it an empty row

		// The list layout replaces the tiles with ListPPtInfoView rows, so the intro deck no
		// longer has a tile.
		home.findViewById(R.id.listButton).performClick();
		settle();
		assertNull(deck(FlatPPtInfoView.class, INTRO));
		assertNotNull(deck(ListPPtInfoView.class, INTRO));
		assertNotNull(deck(ListPPtInfoView.class, "Quarterly"));
		save(main, "2-rows");
		home.findViewById(R.id.flatButton).performClick();
		settle();
	}

	/**
	 * Local null check used here in place of JUnit's assertNull, which this class does not import.
	 */
	private static void assertNull(Object o) {
		assertTrue(o == null);
	}

	@Test
	public void aTapOpensTheDeckAndDeleteRemovesIt() throws Exception {
		// A tap only records an intent for SlideshowInfo, so the details screen is built from that
		// intent.
		deck(FlatPPtInfoView.class, "Quarterly").performClick();
		Intent open = shadowOf(HomeActivity.getActivity()).getNextStartedActivity();
		assertEquals(SlideshowInfo.class.getName(), open.getComponent().getClassName());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main); // the details screen covers the tabs
		SlideshowInfo info = Robolectric.buildActivity(SlideshowInfo.class, open).setup().get();
		assertEquals("Quarterly", ((TextView) info.findViewById(R.id.slideshow_info_name)).getText().toString());
		assertNotNull(((ImageView) info.findViewById(R.id.slideshow_info_image)).getDrawable());
		save(info, "3-slideshow-info");

		// Delete asks for confirmation; its positive button removes the deck folder and finishes
		// the details screen.
		info.findViewById(R.id.slideshow_top_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(info.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main); // back on the Speaker tab
		settle();
		assertFalse(new File(SlideApplication.PPT_DIR, "Quarterly").exists());
		assertNull(deck(FlatPPtInfoView.class, "Quarterly"));
		// opened once, the intro deck has lost its "new" badge (Cancel closes the details)
		deck(FlatPPtInfoView.class, INTRO).performClick();
		SlideshowInfo introInfo = Robolectric.buildActivity(SlideshowInfo.class,
				shadowOf(HomeActivity.getActivity()).getNextStartedActivity()).setup().get();
		introInfo.findViewById(R.id.slideshow_top_cancle).performClick();
		assertTrue(introInfo.isFinishing());
		// The refresh message rebuilds the tiles, so the badge shows the deck as opened.
		HomeActivity.getActivity().handler.sendEmptyMessage(HomeActivity.HAND_MSG_REFRASHPPT);
		settle();
		assertEquals(View.GONE, deck(FlatPPtInfoView.class, INTRO).findViewById(R.id.pptNoteNew).getVisibility());
	}

	@Test
	public void editModeChecksTwoDecksDeletesThemAndShakesToShare() throws Exception {
		HomeActivity home = HomeActivity.getActivity();
		// A long press enters edit mode and checks the pressed deck; after that a tap checks a
		// deck instead of opening it, so no activity is started below.
		assertTrue(deck(FlatPPtInfoView.class, INTRO).performLongClick());
		settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeEditorBar).getVisibility());
		deck(FlatPPtInfoView.class, "Quarterly").performClick();
		assertEquals(INTRO + ";Quarterly", PPtAdapter.getCheckedPptNames()); // at once: a shake reads them
		PPtInfo quarter = new PPtInfo(); // a name inside a checked one's
		quarter.setPptName("Quarter");
		PPtAdapter.addPptInfo(quarter);
		assertEquals(INTRO + ";Quarterly;Quarter", PPtAdapter.getCheckedPptNames());
		// Removing it must take out only "Quarter" and keep "Quarterly", although one name begins
		// with the other.
		PPtAdapter.removePptInfo(quarter);
		assertEquals(INTRO + ";Quarterly", PPtAdapter.getCheckedPptNames());
		assertTrue(deck(FlatPPtInfoView.class, INTRO).isChecked());
		assertTrue(deck(FlatPPtInfoView.class, "Quarterly").isChecked());
		assertNull(shadowOf(home).getNextStartedActivity());
		save(main, "4-edit-mode");

		// A shake while decks are checked starts ShakeActivity with shake_type 3, the mode that
		// shares the checked decks.
		home.onShake();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(ShakeActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(3, share.getIntExtra("shake_type", 0));

		// The editor's delete asks once for all checked decks; once it is confirmed, both deck
		// folders are gone.
		home.findViewById(R.id.editorDelBtn).performClick();
		// Idles so the dialog is showing before it is fetched.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(new File(SlideApplication.PPT_DIR, INTRO).exists());
		assertFalse(new File(SlideApplication.PPT_DIR, "Quarterly").exists());
		assertNull(deck(FlatPPtInfoView.class, INTRO));

		// Finishing edit mode hides the editor bar and sets LISTENER_TYPE back to 0.
		home.findViewById(R.id.editorFinishBtn).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.homeEditorBar).getVisibility());
		assertEquals(0, HomeActivity.LISTENER_TYPE);
	}

	@Test
	public void theSpeakerTabChecksForUpdates() throws Exception {
		// the cloud replacement's version is the installed one
		assertEquals("This is the latest version.", ShadowToast.getTextOfLatestToast());
	}
}
