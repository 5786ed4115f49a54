/*
 * Drives the login activity under Robolectric against the CloudReplacement rule and checks three
 * things: the toast shown for each outcome, the session that LoginUtil reads back, and which
 * screen a successful login starts next. The logIn helper fills the form, clicks the submit view
 * and then polls the main looper until a toast appears, because the answer is not there when the
 * click returns. The last test covers the older LoginActivity, whose links start the registration
 * and password-recovery screens.
 */
package com.altavex.slide.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.altavex.settings.LoginActivity;
import com.altavex.settings.RegisterActivity;
import com.altavex.slide.CloudReplacement;
import com.altavex.slide.R;
import com.altavex.slide.home.util.LoginUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The login rules of AcountLogin against the cloud replacement's demo account (demo / demo123). */
@RunWith(RobolectricTestRunner.class)
public class AcountLoginTest {
	/**
	 * JUnit wraps each test in this rule, which holds the demo account that the logins use.
	 */
	@Rule
	public final CloudReplacement cloud = new CloudReplacement();

	@Test
	public void emptyFieldsShowTheirMessages() {
		AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
		((EditText) login.findViewById(R.id.userNameText)).setText("");
		// The submit view has the id back. The toast is read right after the click with no looper
		// idling, so the empty-name refusal happens within the click.
		login.findViewById(R.id.back).performClick();
		assertEquals(login.getString(R.string.login_enterusrname), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.userNameText)).setText("demo");
		// With a name but no password, the password message appears, so the name is checked first.
		login.findViewById(R.id.back).performClick();
		assertEquals(login.getString(R.string.login_enterpass), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// logIn returns only after a toast appears or its wait runs out, so the refusal message
		// can be read at once.
		AcountLogin login = logIn(new Intent(), "wrong");
		assertEquals(login.getString(R.string.msg_login_error102), ShadowToast.getTextOfLatestToast());
		// A refused login leaves no session id stored, and the activity stays open.
		assertNull(new LoginUtil(login).getLoginSessionId());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rightPasswordStoresTheSessionAndReopensTheCallersDeck() throws Exception {
		// fromWhere holds a class name prefixed by "class ". The started intent below carries the
		// bare name, so the activity turns this extra back into the caller's class and passes
		// pptFilePath on.
		Intent fromBrowse = new Intent().putExtra("fromWhere", "class com.altavex.slide.home.BrowseActivity")
				.putExtra("pptFilePath", "/sdcard/deck");
		AcountLogin login = logIn(fromBrowse, "demo123");
		assertEquals(login.getString(R.string.msg_login_succ), ShadowToast.getTextOfLatestToast());
		LoginUtil loginUtil = new LoginUtil(login);
		assertTrue(loginUtil.isHaveLogined());
		assertEquals("demo", loginUtil.getLoginName());
		// The stored login level is compared as the string "1", not a number.
		assertEquals("1", loginUtil.getHuiMeetingLoginLevel());
		assertTrue(login.isFinishing());
		// getNextStartedActivity removes and returns the latest intent the activity started, here
		// the one back to the browse screen.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals("com.altavex.slide.home.BrowseActivity", next.getComponent().getClassName());
		assertEquals("/sdcard/deck", next.getStringExtra("pptFilePath"));
	}

	@Test
	public void oldFlowLoginLinksToRegisterAndSignUpClosesIt() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each link click starts one intent, which is read back before the next click.
		login.findViewById(R.id.sign_up).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.find_password).performClick();
		assertEquals(AcountFindPassword.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The static getLoginActivity returns the instance built above, since finishing it marks
		// login as finishing.
		LoginActivity.getLoginActivity().finish();
		assertTrue(login.isFinishing());
	}

	/**
	 * Types the demo name and the given password and submits. It then polls up to 200 times, each
	 * a 50 ms sleep plus a main-looper idle, for about 10 s in all, until any toast exists.
	 */
	private AcountLogin logIn(Intent intent, String password) throws InterruptedException {
		AcountLogin login = Robolectric.buildActivity(AcountLogin.class, intent).setup().get();
		((EditText) login.findViewById(R.id.userNameText)).setText("demo");
		((EditText) login.findViewById(R.id.paswordText)).setText(password);
		login.findViewById(R.id.back).performClick();
		// ShadowToast keeps the latest toast of the test, so a success toast or an error toast
		// both end the wait.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return login;
	}
}
