/*
 * Tests the slide browser on a deck folder holding three generated PNG pages, Slide1 to Slide3.
 * The tests open it at a given index, turn a page with a fling on the SlideGallery, and save a
 * drawn note. The open helper writes the pages, starts the activity with pptFilePath and pptIndex,
 * and then idles the main looper until the gallery has an adapter. The browsePages text is read
 * back as current/total.
 */
package com.altavex.slide.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.remote.util.SlideGallery;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PPtBrowseActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes three 40 by 30 PNGs at quality 100. pptIndex counts from zero, so index 1 shows
	 * "2/3".
	 */
	private PPtBrowseActivity open(File deck, int index) throws Exception {
		for (int i = 1; i <= 3; i++) {
			FileOutputStream out = new FileOutputStream(new File(deck, "Slide" + i + ".png"));
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		Intent intent = new Intent().putExtra("pptFilePath", deck.getPath()).putExtra("pptIndex", index);
		PPtBrowseActivity activity = Robolectric.buildActivity(PPtBrowseActivity.class, intent).setup().get();
		// the pages are loaded by an AsyncTask
		for (int i = 0; i < 200 && activity.getGallery().getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs any work posted once the adapter was set, so the page counter is
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String pages(PPtBrowseActivity activity) {
		return ((TextView) activity.findViewById(R.id.browsePages)).getText().toString();
	}

	@Test
	public void opensAtTheGivenPageAndASwipeTurnsOnePage() throws Exception {
		PPtBrowseActivity activity = open(tmp.newFolder("deck"), 1);
		assertEquals("2/3", pages(activity));
		SlideGallery gallery = (SlideGallery) activity.getGallery();
		// A negative x velocity turns forward one page, from "2/3" to "3/3".
		gallery.onFling(null, null, -5000, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", pages(activity));
	}

	@Test
	public void aDrawnNoteIsSavedAsThePagePng() throws Exception {
		File deck = tmp.newFolder("deck");
		// Index 2 opens the third page, so the note is written for Slide3.
		PPtBrowseActivity activity = open(deck, 2);
		activity.findViewById(R.id.noteScrawlBtn).performClick();
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.browseLayout);
		// After the scrawl button, the test draws on the second-to-last child of browseLayout and
		// saves with the last child.
		View page = layout.getChildAt(layout.getChildCount() - 2);
		long t = SystemClock.uptimeMillis();
		// Down, move and up with the same timestamps make one stroke from (10,10) to (60,60).
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 60, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 60, 0));
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The note file sits under notes/graffiti in the deck folder with the page's file name,
		// and the notes button turns visible.
		assertTrue(new File(deck, "notes/graffiti/Slide3.png").length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.notesImageBtn).getVisibility());
	}
}
