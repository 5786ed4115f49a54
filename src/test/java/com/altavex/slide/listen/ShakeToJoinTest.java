/*
 * Covers shake-to-join from the listening side and the selection rules of the shake list. The
 * first test opens the Speaker tab, checks that the accelerometer listener is registered before a
 * simulated shake and released after it, and then has the other phone answer with a rock signal
 * and a seed command. The shake screen then lists one presenter, and confirming starts the
 * audience screen with the seed. The second test builds ShakeListAdapter rows in a bare activity:
 * type 1 keeps a single chosen device, and type 2 keeps several, even across redrawn rows. The
 * devices counter gives each built device its own address.
 */
package com.altavex.slide.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.command.SeedCommand;
import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.R;
import com.altavex.slide.TwoPhones;
import com.altavex.slide.audience.AudienceActivity;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.home.HomeActivity;
import com.altavex.slide.home.ShakeActivity;
import com.altavex.slide.home.control.ShakeListAdapter;
import com.altavex.slide.home.util.ShakeSensor;
import com.altavex.slide.util.MsgHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J14: a shake on the Speaker tab finds the other phone, which presents without a projector, and joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeToJoinTest {
	private static final String SEED_URL = "http://127.0.0.22:8016/s/7/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TwoPhones phones;

	@Before
	public void start() throws Exception {
		phones = new TwoPhones(tmp.getRoot());
	}

	@After
	public void stop() {
		phones.stop();
	}

	@Test
	public void shakeListsThePresenterAndOkJoinsIt() throws Exception {
		// Without this setting the other phone would not report the shake right away, and the
		// await below for its peer message would only see it later.
		phones.other.sp.setReportRockPeerOnTime(true); // presenting: every shake nearby is reported at once
		phones.home.findViewById(R.id.main_tab_myExam).performClick();
		TwoPhones.idle(300);
		// the accelerometer is read while a screen listens for shakes, and not after the Speaker tab let go
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShakeSensor sensor = ShakeSensor.getShakeSensor(phones.home);
		// The listener lookup uses the same ShakeSensor instance that getShakeSensor returns for
		// the home activity, so registration is checked on that exact object.
		assertTrue(shadowOf(sensors).hasListener(sensor));
		TwoPhones.shake();
		assertFalse(shadowOf(sensors).hasListener(sensor));
		ShakeActivity shake = TwoPhones.next(HomeActivity.getActivity(), ShakeActivity.class);

		// the presenter answers as RemoteActivity.onRockPeer does: a rock back into the round, then its seed
		String rock = phones.other.await("peer " + phones.me);
		// The shake this phone reports must carry send_or_receive "false", while the presenter
		// rows built in the second test use "true".
		assertTrue(rock, rock.contains("\"send_or_receive\":\"false\""));
		// The reply is marked "true" and names the home business and the deck "Quarterly", and the
		// seed command that follows gives the screen something to join.
		phones.other.sp.sendSimulateRockSignal(phones.me, "true", "com.altavex.slide.home", "home", "Quarterly");
		SeedCommand seed = new SeedCommand();
		seed.setSeedUrl(SEED_URL);
		seed.setMessageType("send");
		phones.other.sp.sendTcpCommand(phones.me, PPtBrowseActivity.BUSINESS_NAME, PPtBrowseActivity.BUSINESS_TYPE,
				MsgHandler.getInstance().getDocString(seed));

		// The list fills only after the rock reply arrives, so it is polled rather than read once.
		final ListView list = (ListView) shake.findViewById(R.id.shakeListView);
		TwoPhones.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		}, "the presenter is found");
		assertEquals("bob", ((TextView) list.getChildAt(0).findViewById(R.id.shakeItemDeName)).getText().toString());
		TwoPhones.save(shake.getWindow().getDecorView(), "j14-0-shake");
		// Confirming joins the single listed presenter, and the audience intent must carry its
		// address and the seed URL.
		shake.findViewById(R.id.shakeSureBtn).performClick();
		TwoPhones.idle(100);
		Intent audience = shadowOf(shake).getNextStartedActivity();
		assertEquals(AudienceActivity.class.getName(), audience.getComponent().getClassName());
		assertEquals("127.0.0.22", audience.getStringExtra("ip"));
		assertTrue(audience.getStringExtra("command").contains(SEED_URL));
		// a later answer that is no seed command is passed over
		shake.onReceivedTCPCommand("127.0.0.22", PPtBrowseActivity.BUSINESS_NAME, PPtBrowseActivity.BUSINESS_TYPE, "<SeedCommand>");
		// getNextStartedActivity already used up the audience intent above, so null here means the
		// bare tag text started nothing new.
		assertEquals(null, shadowOf(shake).getNextStartedActivity());
	}

	@Test
	public void theShakeListKeepsTheChosenDevices() {
		// A plain Activity hosts the rows so that the adapter can be tested without ShakeActivity
		// or any network.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout rows = new LinearLayout(screen);
		screen.setContentView(rows);
		List<RockDeviceInfo> found = Arrays.asList(device("presenter:a", "true"), device("presenter:b", "true"));
		List<RockDeviceInfo> chosen = new ArrayList<RockDeviceInfo>();
		// joining a presenter (type 1): one device, the one tapped last
		SlideApplication.isSend = false;
		ShakeListAdapter one = new ShakeListAdapter(screen, found, chosen, 1);
		rows.addView(one.getView(0, null, rows));
		rows.addView(one.getView(1, null, rows));
		rows.getChildAt(0).findViewById(R.id.shakeItemLayout).performClick();
		rows.getChildAt(1).findViewById(R.id.shakeItemLayout).performClick();
		// Both rows were tapped, yet the list holds only the second device, so in type 1 a new tap
		// replaces the earlier choice.
		assertEquals(Arrays.asList(found.get(1)), chosen);

		// boxes for a deck (type 2): several; a box chosen out of sight stays chosen when its row is drawn again
		rows.removeAllViews();
		found = Arrays.asList(device("projector:Room1", "false"), device("projector:Room2", "false"));
		chosen = new ArrayList<RockDeviceInfo>();
		SlideApplication.isSend = true;
		ShakeListAdapter several = new ShakeListAdapter(screen, found, chosen, 2);
		rows.addView(several.getView(0, null, rows));
		rows.getChildAt(0).findViewById(R.id.shakeItemLayout).performClick();
		// Row 0 is removed after its tap and drawn again from scratch below, so only the chosen
		// list can still remember that it was picked.
		rows.removeAllViews();
		rows.addView(several.getView(1, null, rows));
		rows.getChildAt(0).findViewById(R.id.shakeItemLayout).performClick();
		rows.addView(several.getView(0, null, rows));
		// Equality here depends on order: Room1 was tapped first and Room2 second, which matches
		// found. Redrawing row 0 must not drop or add an entry.
		assertEquals(found, chosen);
	}

	private int devices = 30;

	private RockDeviceInfo device(String name, String sending) {
		RockDeviceInfo device = new RockDeviceInfo();
		device.setUserName(name);
		// The post-increment gives the first device .30 and the next .31.
		device.setIp("127.0.0." + devices++);
		device.setHeadPhotoUrl("null");
		device.setSendOrReceive(sending);
		device.setBusinessType("true");
		// The content is a JSON object carrying a deck name, which a row may show.
		device.setContent("{\"demo_ppt_name\":\"Talk\"}");
		return device;
	}
}
