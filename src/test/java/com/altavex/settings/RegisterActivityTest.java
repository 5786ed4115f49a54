/*
 * Drives a full registration through the screens. With the logged-out download limit already
 * reached, a download in the public library leads through a confirmation dialog to LoginActivity
 * and then to RegisterActivity. There a head photo is picked and cropped through two faked
 * activity results, and a password mismatch is rejected. A matching submit then finishes both
 * screens, leaves the new user logged in and starts the library again. AppRun starts the program
 * on the settings tab and is stopped after the test.
 */
package com.altavex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import com.altavex.slide.AppRun;
import com.altavex.slide.R;
import com.altavex.slide.home.LibraryTabHostActivity;
import com.altavex.slide.home.PublicLibraryActivity;
import com.altavex.slide.home.PublicPPtOnLineView;
import com.altavex.slide.home.util.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with a head photo, from the login screen the old library's download limit opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterActivityTest {
	private AppRun app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void registerWithAGalleryPhotoLogsInAndOpensTheLibrary() throws Exception {
		// AppRun opens the home screen on the settings tab and then starts the cloud replacement
		// that later requests go to.
		app = new AppRun(R.id.main_tab_settings);
		// Five downloads made while logged out earlier: the next one asks to log in.
		app.home.get().getSharedPreferences("notLoginDownloadNum", Context.MODE_PRIVATE).edit()
				.putInt("notLoginDownloadNum", 5).commit();
		LibraryTabHostActivity library = Robolectric.buildActivity(LibraryTabHostActivity.class).setup().get();
		// The public library is the child activity kept under this tag by the tab host's
		// LocalActivityManager.
		PublicLibraryActivity pub = (PublicLibraryActivity) library.getLocalActivityManager().getActivity("gonggongwenku");
		ListView list = (ListView) pub.findViewById(R.id.publicPPtListView);
		// Waits until the list's second child is an online entry and the more row exists, that is,
		// until the list has loaded.
		assertTrue(AppRun.waitFor(() -> list.getChildAt(1) instanceof PublicPPtOnLineView && pub.findViewById(R.id.more_id) != null));
		list.getChildAt(1).findViewById(R.id.updatePPtInfoBtn).performClick();
		AppRun.idle();
		// The positive button of the latest dialog is what starts LoginActivity, which follow then
		// checks and builds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		LoginActivity login = AppRun.follow(pub, LoginActivity.class);
		login.findViewById(R.id.sign_up).performClick();
		RegisterActivity register = AppRun.follow(login, RegisterActivity.class);

		register.findViewById(R.id.userPhoto).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the photo chooser is the gallery choice, as the ACTION_PICK intent asserted
		// next confirms.
		shadowOf(choose).clickOnItem(1);
		ShadowActivity host = shadowOf(register);
		ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Once the picked image comes back, the activity starts a crop of that same URI.
		host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(230, 120, 40));
		// The crop result carries the bitmap in the data extra; the activity both shows that exact
		// bitmap and writes it to photoFileName.
		host.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(cropped, ((BitmapDrawable) ((ImageView) register.findViewById(R.id.userPhoto)).getDrawable()).getBitmap());
		assertTrue(new File(RegisterActivity.photoFileName).length() > 0);

		// Here a mismatch clears both passwords.
		String[] values = {"erin", "erin@example.com", "secret", "secreT"};
		int[] fields = {R.id.setUserNameEt, R.id.setEmailEt, R.id.setPasswordEt, R.id.reSetPasswordEt};
		for (int i = 0; i < fields.length; i++) {
			((EditText) register.findViewById(fields[i])).setText(values[i]);
		}
		register.findViewById(R.id.registerBtn).performClick();
		assertEquals(register.getString(R.string.passwordError), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) register.findViewById(R.id.setPasswordEt)).getText().toString());
		assertEquals("", ((EditText) register.findViewById(R.id.reSetPasswordEt)).getText().toString());
		((EditText) register.findViewById(R.id.setPasswordEt)).setText("secret");
		((EditText) register.findViewById(R.id.reSetPasswordEt)).setText("secret");
		// Saves a screenshot of the filled-in form as a PNG under target/account.
		AppRun.save(register, "register");

		register.findViewById(R.id.registerBtn).performClick();
		// A successful submit finishes the register screen, shows the success toast, also finishes
		// the login screen, stores the new login name and starts the library screen.
		assertTrue(AppRun.waitFor(register::isFinishing));
		assertEquals(register.getString(R.string.msg_regist_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertEquals("erin", new LoginUtil(register).getLoginName());
		AppRun.follow(register, LibraryTabHostActivity.class);
	}
}
