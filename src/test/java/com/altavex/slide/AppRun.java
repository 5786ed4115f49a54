package com.altavex.slide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.altavex.server.PPtServer;
import com.altavex.slide.home.LoadingActivity;
import com.altavex.slide.home.PptHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stand.cloud.CloudServer;

/** StartApp's host set-up for tests that go on from a tab, plus small steps on screens. */
public final class AppRun {
	public final CloudServer cloud;
	public final ActivityController<PptHomeActivity> home;

	/** Starts the program as StartApp does (the cloud replacement last) and opens the tab with the given radio id. */
	public AppRun(int tab) throws Exception {
		phone("127.0.0.1");
		home = Robolectric.buildActivity(PptHomeActivity.class, splash()).setup();
		home.get().findViewById(tab).performClick();
		idle();
		// The replacement starts once the tab is open: the Library tab's rows (another area's layout) stay out
		// of these tests.
		cloud = CloudReplacement.start(Files.createTempDirectory("cloud").toFile());
	}

	/** The host's part of a start: mounted storage and the phone's Wi-Fi connection at this address. */
	public static void phone(String ip) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Launches the launcher LoadingActivity and returns the intent its splash hands over with after its delay. */
	public static Intent splash() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return shadowOf(loading).getNextStartedActivity();
	}

	public Activity tab() {
		return home.get().getLocalActivityManager().getActivity(home.get().getTabHost().getCurrentTabTag());
	}

	/** The user comes back to the program's main screen (the tab's onResume runs again). */
	public void back() throws Exception {
		home.pause().resume();
		idle();
	}

	public void stop() {
		CloudReplacement.stop(cloud);
		PPtServer.getServer().stopServer(); // frees this phone's LAN address for the next test
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " but started " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Taps the row of a preference screen that shows the preference with this key. */
	public static void clickRow(PreferenceActivity activity, String key) {
		Preference preference = activity.findPreference(key);
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	public static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/account");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
