/*
 * Walks SlideshowInfo's no-projector button through its dialogs in order, reading each dialog's
 * message through TwoPhones.dialog() and answering with TwoPhones.press. The deck is opened with
 * the deck() and HomeActivity.getActivity() reached through SpeakerStart. The button is then
 * pressed logged out, then logged in with noneProjectNum in the slide_save preferences set to 10
 * and to 9. Last comes the password dialog, checked through the Intent each step starts.
 */
package com.altavex.slide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.TwoPhones;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.remote.RemoteActivity;
import com.altavex.slide.speaker.SlideshowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10 gates: SlideshowInfo's no-projector button wants a login, refuses past the free uses, else asks for a password. */
@RunWith(RobolectricTestRunner.class)
public class NoProjectorGatesTest extends SpeakerStart {

	/**
	 * Reads the text of the current dialog from the platform's android.R.id.message view.
	 */
	private static String message() {
		return ((TextView) TwoPhones.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void loginFirstThenTheFreeUsesThenThePassword() throws Exception {
		deck(FlatPPtInfoView.class, "Quarterly").performClick();
		// Clicking the deck only records the next Intent; building SlideshowInfo from that Intent
		// opens it.
		SlideshowInfo info = Robolectric.buildActivity(SlideshowInfo.class,
				shadowOf(HomeActivity.getActivity()).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.connection_to_noproject).performClick();
		assertEquals(info.getString(R.string.msg_use_wo_login), message());
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		Intent login = shadowOf(info).getNextStartedActivity();
		assertEquals(AcountLogin.class.getName(), login.getComponent().getClassName());
		// The extra holds the class's toString form, with its "class " prefix, not getName().
		assertEquals(BrowseActivity.class.toString(), login.getStringExtra("fromWhere"));

		TwoPhones.logIn();
		// ten presentations already served: the eleventh is refused
		info.getSharedPreferences("slide_save", Context.MODE_PRIVATE).edit().putInt("noneProjectNum", 10).commit();
		info.findViewById(R.id.connection_to_noproject).performClick();
		assertEquals(info.getString(R.string.overstep_free_use), message());
		TwoPhones.save(TwoPhones.dialog().getWindow().getDecorView(), "j10-free-use-refused");
		TwoPhones.press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the refusal starts no activity.
		assertEquals(null, shadowOf(info).getNextStartedActivity());

		// At 9 the counter is below the 10 that was refused, so the remote prompt appears.
		info.getSharedPreferences("slide_save", Context.MODE_PRIVATE).edit().putInt("noneProjectNum", 9).commit();
		info.findViewById(R.id.connection_to_noproject).performClick();
		assertEquals(info.getString(R.string.msg_enter_remote), message());
		TwoPhones.press(AlertDialog.BUTTON_NEGATIVE); // "next"
		// This first click on encryptOrNot turns password protection on before the password is
		// typed.
		TwoPhones.dialog().findViewById(R.id.encryptOrNot).performClick();
		((EditText) TwoPhones.dialog().findViewById(R.id.goin_noScreenEdit)).setText("pw7");
		TwoPhones.press(AlertDialog.BUTTON_NEGATIVE); // "OK"
		Intent remote = shadowOf(info).getNextStartedActivity();
		assertEquals(RemoteActivity.class.getName(), remote.getComponent().getClassName());
		// With 0 as getIntExtra's default, the check also fails if the extra is missing.
		assertEquals(1001, remote.getIntExtra("activity_type", 0));
		assertEquals("pw7", remote.getStringExtra("passwrod"));
		assertTrue(remote.getStringExtra("pptFileDir").endsWith("Quarterly"));

		// a password typed, then protection turned off again: the talk is open
		info.findViewById(R.id.connection_to_noproject).performClick();
		TwoPhones.press(AlertDialog.BUTTON_NEGATIVE);
		TwoPhones.dialog().findViewById(R.id.encryptOrNot).performClick();
		((EditText) TwoPhones.dialog().findViewById(R.id.goin_noScreenEdit)).setText("pw7");
		// A second click turns protection off again, so the typed pw7 is not passed on.
		TwoPhones.dialog().findViewById(R.id.encryptOrNot).performClick();
		TwoPhones.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", shadowOf(info).getNextStartedActivity().getStringExtra("passwrod"));
	}
}
