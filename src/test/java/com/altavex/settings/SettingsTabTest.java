/*
 * Opens the program on its settings tab through AppRun and exercises that screen. The tests cover
 * the tips that change on a shake, logging in and out through the account row, the head image
 * download and VIP badge helpers, the update check, and authorising a sharing account. start gives
 * each test a fresh program, and stop shuts down the cloud replacement and the LAN server. Small
 * helpers read a preference's title or summary by key, read the tip text, and feed fake
 * accelerometer readings to the shared ShakeSensor.
 */
package com.altavex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.settings.update.AsyncImageTask;
import com.altavex.settings.util.SetVipHead;
import com.altavex.slide.AppRun;
import com.altavex.slide.R;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.ShakeSensor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab as the program opens it: tips, account, profile, log out, update, Sina/QQ. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTabTest {
	private AppRun app;
	private SettingsActivity settings;

	@Before
	public void start() throws Exception {
		app = new AppRun(R.id.main_tab_settings);
		settings = (SettingsActivity) app.tab();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void shakeShowsTheNextTip() throws Exception {
		String before = tip();
		// Two strong readings of opposite sign along x make up one shake; the tip has to change
		// after it.
		shake(60f);
		shake(-60f);
		AppRun.idle();
		assertNotEquals(before, tip());
		AppRun.save(app.home.get(), "settings-tab");
	}

	@Test
	public void logInShowsTheAccountThenProfileLogsOut() throws Exception {
		assertEquals(settings.getString(R.string.not_login), title("account"));
		AppRun.clickRow(settings, "account");
		AcountLogin login = AppRun.follow(settings, AcountLogin.class);
		((EditText) login.findViewById(R.id.userNameText)).setText("demo");
		((EditText) login.findViewById(R.id.paswordText)).setText("demo123");
		// Back on the filled-in login form is what logs in here. The account title shows the name
		// only after the tab resumes through app.back.
		login.findViewById(R.id.back).performClick();
		assertTrue(AppRun.waitFor(login::isFinishing));
		app.back();
		assertTrue(AppRun.waitFor(() -> "demo".equals(title("account"))));

		AppRun.clickRow(settings, "account");
		final MyMessage me = AppRun.follow(settings, MyMessage.class);
		assertTrue(AppRun.waitFor(() -> "demo@example.com".equals(String.valueOf(me.findPreference("email").getSummary()))));
		assertEquals("demo", String.valueOf(me.findPreference("account").getSummary()));
		AppRun.save(me, "profile");
		// Back on the profile screen logs out: the login state is cleared, and once the tab
		// resumes the account row shows the not-logged-in text again.
		me.findViewById(R.id.back).performClick();
		assertTrue(me.isFinishing());
		assertFalse(new LoginUtil(settings).isHaveLogined());
		app.back();
		assertTrue(AppRun.waitFor(() -> settings.getString(R.string.not_login).equals(title("account"))));
	}

	@Test
	public void headImageTaskGivenOnlyAnImageViewShowsTheImage() throws Exception {
		final Uri[] shown = new Uri[1];
		// The override records the URI instead of loading it, so the test checks only that the
		// task hands a URI to the view.
		ImageView view = new ImageView(settings) {
			@Override
			public void setImageURI(Uri uri) {
				shown[0] = uri;
			}
		};
		// Takes the API base that the cloud replacement set and swaps its api/ segment for a files
		// path, so the image comes from the same server.
		String url = System.getProperty("slides.api.base").replace("api/", "files/head/default.png");
		new AsyncImageTask(settings.getCacheDir(), view).execute(url);
		assertTrue(AppRun.waitFor(() -> shown[0] != null));
	}

	@Test
	public void vipHeadWithTheHeadFolderUnwritableStillComesBackBadged() throws Exception {
		Map<String, Object> login = new HashMap<String, Object>();
		// Logs in as a level 1 HuiMeeting user, then creates a plain file named headImg in the
		// head folder's place to make that folder unusable.
		login.put("loginType", LoginUtil.HUIMEETING);
		login.put("userClass", "1");
		new LoginUtil(settings).doLogin(login);
		assertTrue(AppRun.waitFor(() -> "1".equals(new LoginUtil(settings).getHuiMeetingLoginLevel())));
		File parent = new File(Environment.getExternalStorageDirectory(), "altavex/huimeeting");
		parent.mkdirs();
		assertTrue(new File(parent, "headImg").createNewFile());
		Bitmap head = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// A bitmap different from the input comes back even though the folder could not be
		// written.
		assertNotEquals(head, new SetVipHead(settings).setVipHeadByBitmap(head, "demo"));
	}

	@Test
	public void updateRowSaysNoUpdate() throws Exception {
		AppRun.clickRow(settings, "updateVersion");
		AppRun.idle();
		// The literal toast text is what the update check shows when the server offers no newer
		// version.
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authorisingSinaShowsItsNameAndRemovingItSaysNotAuthorised() throws Exception {
		assertEquals(settings.getString(R.string.notAuth), summary("sina"));
		AppRun.clickRow(settings, "sina");
		AuthorizeActivity authorize = AppRun.follow(settings, AuthorizeActivity.class);
		// Authorising shows a success toast, reveals the un-authorise button and fills in a
		// generated name with the sina_ prefix.
		authorize.findViewById(R.id.authBtn).performClick();
		AppRun.idle();
		assertEquals(settings.getString(R.string.share_oauth_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, authorize.findViewById(R.id.unAuthBtn).getVisibility());
		String name = ((TextView) authorize.findViewById(R.id.authorizeName)).getText().toString();
		assertTrue(name, name.startsWith("sina_"));
		AppRun.save(authorize, "authorize");
		app.back();
		assertEquals(name, summary("sina"));
		assertEquals(settings.getString(R.string.notAuth), summary("qq"));

		// The authorise screen is still at hand after going back; removing the authorisation puts
		// the row back to notAuth once the tab resumes.
		authorize.findViewById(R.id.unAuthBtn).performClick();
		app.back();
		assertEquals(settings.getString(R.string.notAuth), summary("sina"));
	}

	private String title(String key) {
		return String.valueOf(settings.findPreference(key).getTitle());
	}

	private String summary(String key) {
		return String.valueOf(settings.findPreference(key).getSummary());
	}

	private String tip() {
		return ((TextView) settings.findViewById(R.id.tips_content)).getText().toString();
	}

	private void shake(float x) {
		// The timestamp and the y and z values are fixed, so only the x value differs between
		// calls.
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setTimestamp(1).setValues(new float[] {x, 0f, 0f}).build();
		ShakeSensor.getShakeSensor(settings).onSensorChanged(event);
	}
}
