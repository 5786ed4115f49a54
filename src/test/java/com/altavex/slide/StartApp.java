/*
 * Runs the app's start-up under Robolectric with native graphics, so real pixels are drawn. It
 * starts a cloud replacement server in a temp folder, reports external storage as mounted and
 * gives the Wi-Fi connection info the loopback address. It then builds the loading activity and
 * advances the main looper until that activity has started the next screen. The home activity
 * built from that intent has each of its four tab views clicked in turn. After each stage the
 * decor view is drawn to a PNG under target/start, and the cloud server is stopped at the end.
 */
package com.altavex.slide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;

import com.altavex.slide.home.LoadingActivity;
import com.altavex.slide.home.PptHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stand.cloud.CloudServer;

/**
 * The start command (README): the host's part only. It starts the cloud replacement and points the app at it, gives
 * the phone mounted storage and a Wi-Fi address on 127.0.0.1, launches the launcher LoadingActivity, lets the splash
 * hand over to PptHomeActivity and opens the four tabs, saving a PNG of each screen under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server must run before any screen opens, because the screens may contact it as soon
		// as they load.
		CloudServer cloud = CloudReplacement.start(Files.createTempDirectory("cloud").toFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The shadowed WifiInfo is changed and then set back on the manager, so later
		// getConnectionInfo calls see the loopback address and SSID.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID("loopback-lan");
		shadowOf(wifi).setConnectionInfo(info);

		// setup takes the activity through create, start, resume and visible, so its window has a
		// size when it is saved.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		save(loading.getWindow().getDecorView(), "0-loading");
		// Moves the main looper's clock 3 s forward so the loading screen's delayed work runs and
		// starts the next activity, which is read on the next line.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent home = shadowOf(loading).getNextStartedActivity();
		PptHomeActivity main = Robolectric.buildActivity(PptHomeActivity.class, home).setup().get();
		int[] tabs = {R.id.main_tab_addExam, R.id.main_tab_myExam, R.id.main_tab_message, R.id.main_tab_settings};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Twenty rounds of a 100 ms real sleep plus 100 ms of looper time, about 2 s per tab,
			// let work on other threads finish and its posted results run before the screenshot.
			for (int k = 0; k < 20; k++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			}
			save(main.getWindow().getDecorView(), (i + 1) + "-tab");
		}
		CloudReplacement.stop(cloud);
	}

	private static void save(View view, String name) throws Exception {
		// Relies on the decor view having been laid out: createBitmap throws when the width or
		// height is 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		// try-with-resources closes the PNG stream even when compress fails.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start/" + name + ".png");
	}
}
