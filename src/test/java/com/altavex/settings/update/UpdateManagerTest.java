/*
 * Checks that the update task offers a download when the server reports a newer version code. A
 * cloud replacement runs on a temporary copy of its store, and its version.properties is
 * overwritten with versionCode 2 and versionName 1.0.4. The task then runs on the thread pool
 * while the test idles the main looper every 20 ms, for up to 15 s, until a dialog appears. The
 * dialog's message has to name the new version. Stopping the server after the test also restores
 * the API base property.
 */
package com.altavex.settings.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.altavex.slide.CloudReplacement;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stand.cloud.CloudServer;

/** The update check offers the download when the server has a newer version than the installed one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer server;

	@After
	public void stopServer() {
		CloudReplacement.stop(server);
	}

	@Test
	public void newerVersionOnServerIsOffered() throws Exception {
		File work = tmp.newFolder();
		server = CloudReplacement.start(work);
		// the manifest's versionCode is 1
		Files.write(new File(work, "store/version.properties").toPath(), "versionCode=2\nversionName=1.0.4\napk=slide.apk\n".getBytes());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Running the task on the pool executor keeps the network check off the main looper, which
		// the loop below keeps pumping so that the result can be delivered.
		new UpdateManager(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		long end = System.currentTimeMillis() + 15000;
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("A new version is available: 1.0.4", shadowOf(dialog).getMessage().toString());
	}
}
