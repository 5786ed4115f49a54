/*
 * Starts HomeAboutActivity, checks that its version label reads the version string resource, a
 * space and the installed versionName, and checks that clicking back1 finishes the activity.
 */
package com.altavex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.altavex.slide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeAboutActivityTest {

	@Test
	public void showsTheInstalledVersionAndBackCloses() throws Exception {
		HomeAboutActivity about = Robolectric.buildActivity(HomeAboutActivity.class).setup().get();
		// Reading the version from the package manager lets the expected text follow whatever the
		// manifest declares.
		String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals(about.getString(R.string.version) + " " + versionName,
				((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.back1).performClick();
		assertTrue(about.isFinishing());
	}
}
