package com.altavex.slide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;

import com.altavex.flymsg.HuiMeetingSP;
import com.altavex.flymsg.MessageCallback;
import com.altavex.flymsg.RockUserInfo;
import com.altavex.server.PPtServer;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.home.PptHomeActivity;
import com.altavex.slide.home.util.ShakeSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import stand.cloud.CloudServer;

/**
 * Host for the presenting tests: this phone is the app (started as the start command starts it, with an accelerometer),
 * the other phone a second LAN device whose received texts the test reads.
 */
public final class TwoPhones {
	public CloudServer cloud;
	public final PptHomeActivity home;
	public final String me;
	public final Peer other;

	/** This phone at 127.0.0.21 and the other at 127.0.0.22 (addresses no other test of the project takes). */
	public TwoPhones(File tmp) throws Exception {
		this(tmp, "127.0.0.21", "127.0.0.22");
	}

	public TwoPhones(File tmp, String me, String otherIp) throws Exception {
		this.me = me;
		other = new Peer(otherIp, "bob");
		AppRun.phone(me);
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		home = Robolectric.buildActivity(PptHomeActivity.class, AppRun.splash()).setup().get();
		for (int i = 0; i < 50; i++) { // the LAN service starts on a thread
			try (Socket s = new Socket(me, 8016)) {
				break;
			} catch (Exception e) {
				idle(100);
			}
		}
		// started after the Library tab's first load, whose list rows are not this area's
		cloud = CloudReplacement.start(new File(tmp, "cloud"));
	}

	public void stop() {
		PPtServer.getServer().stopServer();
		other.sp.stopService();
		CloudReplacement.stop(cloud);
	}

	/** Lets time pass on the main looper. */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	public static void until(Callable<Boolean> done, String what) throws Exception {
		for (int i = 0; i < 160 && !done.call(); i++) {
			idle(50);
		}
		assertTrue(what, done.call());
	}

	/** A deck of page images in the app's deck folder. */
	public static File deck(String name, int pages) throws Exception {
		return deck(new File(SlideApplication.PPT_DIR, name), pages);
	}

	/** A deck of page images in the given folder (the other phone's). */
	public static File deck(File dir, int pages) throws Exception {
		dir.mkdirs();
		for (int i = 1; i <= pages; i++) {
			Bitmap page = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			page.eraseColor(0xFF2A6EBB + i * 0x1F00);
			try (FileOutputStream out = new FileOutputStream(new File(dir, "page" + i + ".png"))) {
				page.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return dir;
	}

	/** Logs in through the program's login screen with the cloud replacement's demo account. */
	public static void logIn() throws Exception {
		final AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
		((EditText) login.findViewById(R.id.userNameText)).setText("demo");
		((EditText) login.findViewById(R.id.paswordText)).setText("demo123");
		login.findViewById(R.id.back).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, "logged in");
	}

	/**
	 * Shakes the phone: two accelerometer readings far apart, handed to the program's one ShakeSensor (a singleton that
	 * outlives the test that made it, so it may listen to an earlier test's sensor manager).
	 */
	public static void shake() {
		ShakeSensor sensor = ShakeSensor.getShakeSensor(RuntimeEnvironment.getApplication());
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensor.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 0 }).build());
		sensor.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 40, 0, 0 }).build());
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog on top (its click arrives through the main looper). */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The activity the given one started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void save(View view, String name) throws Exception {
		ShadowLooper.idleMainLooper();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/present");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The other phone: a LAN device that keeps what it receives ("tcp|udp|peer <ip> <text>"). */
	public static final class Peer implements MessageCallback {
		public final HuiMeetingSP sp = new HuiMeetingSP();
		public final List<String> got = new ArrayList<String>();

		public Peer(String ip, String name) {
			sp.setLocalDevice(ip, null);
			sp.setLocalDeviceInfo(name, "null");
			sp.registerCallback(this);
			sp.startService(16732, 16733, 8016, 8018);
		}

		/** The first received text holding all the parts, waiting for it a while. */
		public String await(String... parts) throws Exception {
			for (int i = 0; i < 160; i++) {
				synchronized (got) {
					for (String s : got) {
						boolean all = true;
						for (String p : parts) {
							all &= s.contains(p);
						}
						if (all) {
							return s;
						}
					}
				}
				idle(50);
			}
			throw new AssertionError(java.util.Arrays.toString(parts) + " not in " + got);
		}

		private void add(String s) {
			synchronized (got) {
				got.add(s);
			}
		}

		public void onReceivedUdpCommand(String ip, String text) {
			add("udp " + ip + " " + text);
		}

		public void onReceivedTcpCommand(String ip, String text) {
			add("tcp " + ip + " " + text);
		}

		public void onRockPeer(RockUserInfo peer) {
			add("peer " + peer.getIp() + " " + peer.getContent());
		}

		public void onRockPeers(RockUserInfo[] peers) {
			for (RockUserInfo p : peers == null ? new RockUserInfo[0] : peers) {
				add("peers " + p.getIp() + " " + p.getContent());
			}
		}

		public void onSendTcpFile(String ip, String id) {
		}

		public void onSendTcpFileProgress(String ip, String id, float p) {
		}

		public void onSendTcpFileError(String ip, String id) {
		}

		public void onReceivedTcpFile(String ip, String id) {
		}

		public void onReceivedTcpFileProgress(String ip, String id, float p) {
		}
	}
}
