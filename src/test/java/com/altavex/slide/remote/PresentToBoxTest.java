package com.altavex.slide.remote;

import static com.altavex.slide.TwoPhones.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.TwoPhones;
import com.altavex.slide.home.ShakeActivity;
import com.altavex.slide.remote.util.SlideGallery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lanstub.ProjectorBox;

/** J11: a deck shaken towards the box stand-in (127.0.0.23) is sent to it and driven from RemoteActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresentToBoxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TwoPhones phones;
	/**
	 * Collects all of the box's printed lines, and boxPrinted searches it again on every poll.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Holds the real System.out so that teardown can restore it. Otherwise later tests in the same
	 * run would keep printing into this buffer.
	 */
	private PrintStream out;

	@Before
	public void start() throws Exception {
		phones = new TwoPhones(tmp.getRoot());
		out = System.out;
		// Output is redirected before ProjectorBox.main runs so that the box's printing from its
		// start lands in the buffer, and autoflush puts each println in it at once.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		ProjectorBox.main(new String[] { "127.0.0.23", "Room1" });
	}

	@After
	public void stop() throws Exception {
		System.setOut(out);
		java.nio.file.Files.write(new File("target/present/j11-box.txt").toPath(), printed.toByteArray());
		lanstub.LanNode.of("127.0.0.23").stop();
		phones.stop();
	}

	/** Waits for a line the box printed that holds all the parts. */
	private void boxPrinted(final String... parts) throws Exception {
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Every poll decodes and splits the whole buffer, and a match needs one single
				// line that contains "from <this phone>" and every given part.
				for (String line : printed.toString("UTF-8").split("\n")) {
					boolean all = line.contains("from " + phones.me);
					for (String p : parts) {
						all &= line.contains(p);
					}
					if (all) {
						return true;
					}
				}
				return false;
			}
		}, "the box printed " + String.join(" ", parts));
	}

	@Test
	public void shakeSendTheDeckTurnPagesShareDrawAndQuit() throws Exception {
		File deck = TwoPhones.deck("Plan", 2);
		// With shake_type 2 the shake screen lists boxes to send a deck to; the adapter test in
		// ShakeToJoinTest shows that this type allows several choices.
		Intent intent = new Intent().putExtra("shake_type", 2).putExtra("pptName", "Plan")
				.putExtra("pptInfo", deck.getPath()).putExtra("selectionIndex", 0);
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, intent).setup().get();
		final ListView list = (ListView) shake.findViewById(R.id.shakeListView);
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		}, "the box is found");
		View row = list.getChildAt(0);
		assertEquals("Room1", ((TextView) row.findViewById(R.id.shakeItemDeName)).getText().toString());
		// a single device comes checked
		TwoPhones.save(shake.getWindow().getDecorView(), "j11-0-shake");
		shake.findViewById(R.id.shakeSureBtn).performClick();
		// The deck's send shows up as a UDP sendFiles line that names the slide "Plan".
		boxPrinted("udp", "sendFiles", "slideName=Plan");
		RemoteActivity remote = next(shake, RemoteActivity.class);

		((SlideGallery) remote.findViewById(R.id.gallery)).onFling(null, null, -5000, 0);
		TwoPhones.idle(100);
		boxPrinted("changePage", "page2.png");
		remote.findViewById(R.id.shareImageBtn).performClick();
		// Picking notShare and pressing OK sends the share command with shareSwitch=off.
		TwoPhones.dialog().findViewById(R.id.notShare).performClick();
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		boxPrinted("share", "shareSwitch=off");

		remote.findViewById(R.id.graffitiImageBtn).performClick();
		GraffitiActivity draw = next(remote, GraffitiActivity.class);
		RelativeLayout layout = (RelativeLayout) draw.findViewById(R.id.layout_graffitiView);
		// Child 1 of the graffiti layout is used as the drawing surface, and one stroke from (20,
		// 20) to (80, 90) has to reach the box as a GraffitiCommand over TCP.
		View canvas = layout.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 90, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 90, 0));
		boxPrinted("tcp", "GraffitiCommand");
		TwoPhones.save(draw.getWindow().getDecorView(), "j11-1-draw");
		draw.finish();

		remote.onBackPressed();
		TwoPhones.press(AlertDialog.BUTTON_NEGATIVE); // quit and keep the deck on the box
		boxPrinted("quit", "delete=false");
		// The negative button both sends the quit with delete=false and finishes RemoteActivity.
		assertTrue(remote.isFinishing());
	}
}
