/*
 * Builds the password-recovery activity under Robolectric, checks that its title and tips views
 * show the matching string resources, and checks that a click on the back1 view finishes the
 * activity.
 */
package com.altavex.slide.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.altavex.slide.R;

@RunWith(RobolectricTestRunner.class)
public class AcountFindPasswordTest {

	@Test
	public void showsThePageAndBackCloses() {
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before any findViewById call.
		AcountFindPassword activity = Robolectric.buildActivity(AcountFindPassword.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.title);
		assertEquals(activity.getString(R.string.user_find_password), title.getText().toString());
		TextView content = (TextView) activity.findViewById(R.id.tips_content);
		assertEquals(activity.getString(R.string.tips_find_password), content.getText().toString());
		activity.findViewById(R.id.back1).performClick();
		assertTrue(activity.isFinishing());
	}
}
