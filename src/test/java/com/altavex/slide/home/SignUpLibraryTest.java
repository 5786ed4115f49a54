/*
 * Drives sign-up from the Settings tab's account row of the app that AppRun starts, then checks
 * the library it opens. Register is first pressed with every field empty, and one field is filled
 * after each press, so each toast names the next missing or wrong field in order. It then submits
 * the name "demo" and expects the msg_regist_error103 toast, then submits another name, which
 * finishes the sign-up screen and saves the login name. Last, it follows the started
 * LibraryTabHostActivity to the public list, downloads one row and checks the browse intent that
 * row's open button starts.
 */
package com.altavex.slide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.altavex.settings.SettingsActivity;
import com.altavex.slide.AppRun;
import com.altavex.slide.R;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.auth.activity.AcountSignUp;
import com.altavex.slide.home.util.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sign-up from the Settings tab's login screen, then the old online library it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpLibraryTest {
	/**
	 * Holds the running app so stop() can shut it down after each test.
	 */
	private AppRun app;

	@Before
	public void start() throws Exception {
		// Starts the app on the Settings tab, the activity that tab() returns below.
		app = new AppRun(R.id.main_tab_settings);
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void signUpChecksEachFieldThenOpensTheLibraryWhereARowDownloadsAndOpens() throws Exception {
		SettingsActivity settings = (SettingsActivity) app.tab();
		AppRun.clickRow(settings, "account");
		AcountLogin login = AppRun.follow(settings, AcountLogin.class);
		login.findViewById(R.id.sign_up).performClick();
		AcountSignUp signUp = AppRun.follow(login, AcountSignUp.class);
		// fields and values are paired by index; messages has one entry more than fields, because
		// a fifth press follows once all four fields hold text.
		int[] fields = {R.id.sign_up_user_name, R.id.sign_up_email, R.id.sign_up_password, R.id.sign_up_password_confirm};
		String[] values = {"demo", "carol@example.com", "secret", "secreT"};
		int[] messages = {R.string.login_msg_nousername, R.string.register_msg_noemail, R.string.login_msg_nopass,
				R.string.relogin_enterpass, R.string.passwordError};
		// Press i must show messages[i], and then field i is filled: no user name, no email, no
		// password, no confirmation, and at i = 4 passwordError, because "secreT" differs from
		// "secret" only in case; nothing is filled at i = 4, since i equals fields.length.
		for (int i = 0; i < messages.length; i++) {
			signUp.findViewById(R.id.regBtn).performClick();
			assertEquals(signUp.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				((EditText) signUp.findViewById(fields[i])).setText(values[i]);
			}
		}
		((EditText) signUp.findViewById(R.id.sign_up_password)).setText("secret");
		((EditText) signUp.findViewById(R.id.sign_up_password_confirm)).setText("secret");
		// Screenshot of the filled form before it is submitted.
		AppRun.save(signUp, "sign-up");
		String taken = signUp.getString(R.string.msg_regist_error103);
		signUp.findViewById(R.id.regBtn).performClick();
		// The reply comes after the click, so the test waits for this toast instead of asserting
		// at once.
		assertTrue(AppRun.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast())));

		((EditText) signUp.findViewById(R.id.sign_up_user_name)).setText("carol");
		signUp.findViewById(R.id.regBtn).performClick();
		// Success finishes the sign-up screen, so the toast and the saved login name are checked
		// only after that.
		assertTrue(AppRun.waitFor(signUp::isFinishing));
		assertEquals(signUp.getString(R.string.msg_regist_succ), ShadowToast.getTextOfLatestToast());
		assertEquals("carol", new LoginUtil(signUp).getLoginName());

		// The finished sign-up screen must have started the library.
		LibraryTabHostActivity library = AppRun.follow(signUp, LibraryTabHostActivity.class);
		// Picks the public-list activity out of the tab host's embedded activities by its tab id.
		PublicLibraryActivity pub = (PublicLibraryActivity) library.getLocalActivityManager().getActivity("gonggongwenku");
		ListView list = (ListView) pub.findViewById(R.id.publicPPtListView);
		// Waits until more than two rows are drawn, so the row at index 1 that is used below
		// exists.
		assertTrue(AppRun.waitFor(() -> list.getChildCount() > 2));
		AppRun.save(library, "library-public");
		PublicPPtOnLineView row = (PublicPPtOnLineView) list.getChildAt(1);
		// The row's update button starts the download; its open button turns visible once the
		// download is done.
		row.findViewById(R.id.updatePPtInfoBtn).performClick();
		View open = row.findViewById(R.id.isDownloadedBtn);
		assertTrue(AppRun.waitFor(() -> open.getVisibility() == View.VISIBLE));
		AppRun.save(library, "library-downloaded");
		open.performClick();
		// Robolectric starts no screen, so the browse intent is read back from the shadow of the
		// public list.
		Intent browse = shadowOf(pub).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
		String name = ((TextView) row.findViewById(R.id.onlinePPtNameTV)).getText().toString();
		// The downloaded folder must carry the row's shown name and hold the first page image as
		// 1.png.
		assertTrue(new File(browse.getStringExtra("pptFilePath")).getName().equals(name));
		assertTrue(new File(browse.getStringExtra("pptFilePath"), "1.png").isFile());
	}
}
