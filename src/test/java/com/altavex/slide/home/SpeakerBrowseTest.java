/*
 * Checks the ways a deck is browsed page by page, on top of the Speaker tab that SpeakerStart
 * opens with the intro deck and Quarterly on disk. Each test builds the next screen itself from
 * the intent the previous screen started, because Robolectric only records started intents.
 * browse() does this for PPtBrowseActivity and waits out background work with settle(). Notes are
 * kept as numbered text files in the deck's notes/text folder, and both the note editor and the
 * page grid read that folder.
 */
package com.altavex.slide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.slide.AppRun;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.browse.NotesTextView;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.speaker.SlideshowInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Browsing a deck: SlideshowInfo's Open and BrowseActivity's page grid open PPtBrowseActivity at the chosen page. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerBrowseTest extends SpeakerStart {

	/**
	 * Fails unless the intent targets PPtBrowseActivity, then takes the screen through setup and
	 * settles, so its pages are loaded before callers read the counter.
	 */
	private static PPtBrowseActivity browse(Intent intent) throws Exception {
		assertEquals(PPtBrowseActivity.class.getName(), intent.getComponent().getClassName());
		PPtBrowseActivity activity = Robolectric.buildActivity(PPtBrowseActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Reads the page counter, shown as current/total: "1/3" is the first of three pages.
	 */
	private static String pages(PPtBrowseActivity activity) {
		return ((TextView) activity.findViewById(R.id.browsePages)).getText().toString();
	}

	@Test
	public void openFromTheDeckDetailsAndTypeANoteOfTwoLines() throws Exception {
		deck(FlatPPtInfoView.class, INTRO).performClick();
		SlideshowInfo info = Robolectric.buildActivity(SlideshowInfo.class,
				shadowOf(HomeActivity.getActivity()).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.slideshow_info_open).performClick();
		PPtBrowseActivity activity = browse(shadowOf(info).getNextStartedActivity());
		assertEquals("1/3", pages(activity));
		View toolTop = activity.findViewById(R.id.layout_tool_top);
		int shown = toolTop.getVisibility();
		// A tap on the first gallery item toggles the top tool bar; only the change is asserted,
		// not its direction.
		activity.getGallery().performItemClick(null, 0, 0);
		assertTrue(toolTop.getVisibility() != shown);

		activity.findViewById(R.id.noteTextBtn).performClick();
		// The note view is found by walking the whole window, and the first NotesTextView is
		// taken.
		NotesTextView note = find(activity.getWindow().getDecorView(), NotesTextView.class, new ArrayList<NotesTextView>()).get(0);
		((EditText) note.findViewById(R.id.browseNotesText)).setText("first line\nsecond line");
		note.getBrowseNotesCloseBtn().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm dialog's positive button saves the note; settle lets the write finish before
		// the file is read.
		settle();
		// Page 1's note lands in notes/text/1.txt inside the deck folder, with its newline kept.
		File saved = new File(SlideApplication.PPT_DIR, INTRO + "/notes/text/1.txt");
		assertEquals("first line\nsecond line", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		// opened again, the note keeps both lines
		activity.findViewById(R.id.noteTextBtn).performClick();
		// Reopening the note must load that file again, so both lines are back in the editor.
		NotesTextView again = find(activity.getWindow().getDecorView(), NotesTextView.class, new ArrayList<NotesTextView>()).get(0);
		assertEquals("first line\nsecond line", ((EditText) again.findViewById(R.id.browseNotesText)).getText().toString());
	}

	@Test
	public void theBrowseGridMarksNotedPagesAndOpensTheTappedOne() throws Exception {
		File deck = new File(SlideApplication.PPT_DIR, INTRO);
		// Only page 2 gets a note, so the grid must mark the second cell and leave the first
		// unmarked.
		new File(deck, "notes/text").mkdirs();
		Files.write(new File(deck, "notes/text/2.txt").toPath(), "see page 2".getBytes(StandardCharsets.UTF_8));
		Intent intent = new Intent().putExtra("pptFilePath", deck.getPath());
		BrowseActivity grid = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
		settle();
		GridView pages = (GridView) grid.findViewById(R.id.pptGridView);
		// Three cells, one for each of the intro deck's pages.
		assertEquals(3, pages.getCount());
		assertEquals(View.INVISIBLE, pages.getChildAt(0).findViewById(R.id.pptNoteImgView).getVisibility());
		assertEquals(View.VISIBLE, pages.getChildAt(1).findViewById(R.id.pptNoteImgView).getVisibility());
		save(grid, "5-browse-grid");

		// The second cell, at position 1, opens PPtBrowseActivity at page 2, so the counter reads
		// "2/3".
		pages.performItemClick(pages.getChildAt(1), 1, 1);
		PPtBrowseActivity activity = browse(shadowOf(grid).getNextStartedActivity());
		assertEquals("2/3", pages(activity));
		save(activity, "6-browse-page2");
	}

	@Test
	public void theGridOpensWhenAPageDoesNotDecodeAfterAStopWithNoWorker() throws Exception {
		File deck = new File(SlideApplication.PPT_DIR, "Quarterly");
		// Adds a third page whose bytes are text, so Quarterly now holds two real PNGs and one
		// file that cannot decode.
		Files.write(new File(deck, "p3.png").toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
		PPtUIDataSource.stopCurrentCreatSmallPPtInfo(); // no thumbnail worker is running
		BrowseActivity grid = Robolectric.buildActivity(BrowseActivity.class, new Intent().putExtra("pptFilePath", deck.getPath())).setup().get();
		final GridView pages = (GridView) grid.findViewById(R.id.pptGridView);
		// All three cells must still appear although one page fails to decode, and the first cell
		// must show a bitmap.
		assertTrue(AppRun.waitFor(() -> pages.getChildCount() == 3));
		assertNotNull(((BitmapDrawable) ((ImageView) pages.getChildAt(0).findViewById(R.id.pptImgView)).getDrawable()).getBitmap());
	}
}
