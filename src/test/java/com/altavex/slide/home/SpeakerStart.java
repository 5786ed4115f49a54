/*
 * Base class for Speaker-tab tests. Before each test it starts the cloud replacement, sets this
 * phone's address, writes a second deck named Quarterly with two 320x240 PNG pages, then starts
 * PptHomeActivity from the splash's intent and opens the Speaker tab. Subclasses find deck views
 * in HomeActivity's list by type and shown name with find() and deck(), let background work finish
 * with settle(), and save screenshots with save().
 */
package com.altavex.slide.home;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavex.slide.AppRun;
import com.altavex.slide.CloudReplacement;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stand.cloud.CloudServer;

/** Starts the program as the start command does and opens the Speaker tab: LoadingActivity, PptHomeActivity, the speaker button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SpeakerStart {
	/**
	 * Shown name of the deck the first start unpacks, with three pages; tests look its tile up by
	 * this text.
	 */
	static final String INTRO = "挥秘简介2014";
	/**
	 * Kept so stop() can shut the cloud replacement down after each test.
	 */
	private CloudServer cloud;
	/**
	 * The main screen that holds the tabs; tests pause it, resume it and save screenshots of it.
	 */
	PptHomeActivity main;

	@Before
	public void startApp() throws Exception {
		cloud = CloudReplacement.start(Files.createTempDirectory("cloud").toFile());
		// The phone's address must be set before any screen starts.
		AppRun.phone("127.0.0.1");
		File other = new File(SlideApplication.PPT_DIR, "Quarterly");
		other.mkdirs();
		for (int i = 1; i <= 2; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(other, "p" + i + ".png"))) {
				Bitmap page = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888); // as wide as the host's screen
				page.eraseColor(0xFFFB8C00);
				page.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// AppRun.splash() gives the intent the splash starts, so the home screen starts the way it
		// does after the splash.
		main = Robolectric.buildActivity(PptHomeActivity.class, AppRun.splash()).setup().get();
		main.findViewById(R.id.main_tab_myExam).performClick();
		settle();
	}

	@After
	public void stop() {
		CloudReplacement.stop(cloud);
	}

	/** Lets the list task, the update check and the delete threads finish. */
	static void settle() throws Exception {
		// 15 rounds of a 60 ms sleep and 100 ms of main-looper time, about 0.9 s of wall time, let
		// worker threads post their results and the main looper run them.
		for (int k = 0; k < 15; k++) {
			Thread.sleep(60);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Depth-first search from root that adds each view of the given type to into and returns into;
	 * the children of a matching view are not searched.
	 */
	static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
		if (type.isInstance(root)) {
			into.add(type.cast(root));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				find(((ViewGroup) root).getChildAt(i), type, into);
			}
		}
		return into;
	}

	<T extends View> T deck(Class<T> type, String name) {
		// Returns the first deck view of that type whose pptName text equals name, or null when no
		// deck in the list matches.
		for (T view : find(HomeActivity.getActivity().getPptListView(), type, new ArrayList<T>())) {
			if (name.equals(((TextView) view.findViewById(R.id.pptName)).getText().toString())) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Idles the main looper so pending messages run, then draws the decor view into a bitmap of
	 * its own size and writes it to target/speaker/<name>.png.
	 */
	static void save(Activity activity, String name) throws Exception {
		ShadowLooper.idleMainLooper();
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/speaker").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/speaker/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
