/*
 * The sender's work runs on threads named LogInfoSender.THREAD_NAME, and joinSenders waits for
 * them before each read of the table. Each test first sends with no server on the configured
 * address, checks that the row is still stored, then starts a CloudServer in a temporary folder
 * and checks that the table is empty and that store/logs.txt holds the log's JSON fields. The
 * first test calls the sender directly; the second builds PptHomeActivity and triggers the resend
 * with a tab click.
 */
package com.altavex.slide.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.app.Application;
import android.os.Environment;

import com.altavex.slide.AppRun;
import com.altavex.slide.CloudReplacement;
import com.altavex.slide.R;
import com.altavex.slide.home.PptHomeActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stand.cloud.CloudServer;

/** A usage log waits in log_table while the cloud server is down and is sent once it is up. */
@RunWith(RobolectricTestRunner.class)
public class LogInfoSenderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set only by tests that start a server; stopServer stops it after the test.
	 */
	private CloudServer server;

	@After
	public void stopServer() {
		if (server != null) {
			CloudReplacement.stop(server);
		}
	}

	/** Waits for the sender's threads, so the test reads the table only after they are done with it. */
	private static void joinSenders() throws InterruptedException {
		// Scans every live thread by name; threads that have already ended are not listed and need
		// no join. Each join is capped at 15 seconds, so a stuck sender slows the test instead of
		// hanging it.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (LogInfoSender.THREAD_NAME.equals(t.getName())) {
				t.join(15000);
			}
		}
	}

	@Test
	public void logKeptWhileServerDownIsSentLater() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LogInfoDao dao = new LogInfoDao(new LogInfoDbUtil(app));
		int downPort;
		// Binds a socket and closes it at once to obtain a port with no listener, so the first
		// send cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			downPort = s.getLocalPort();
		}
		System.setProperty(CloudReplacement.API_BASE, "http://127.0.0.1:" + downPort + "/api/");
		LogInfoBean log = new LogInfoBean();
		log.setLog_type(LogType.DOWNLOAD_LOG.toString());
		log.setSessionid("s1");
		log.setDocumentId("d4");
		log.setDeviceType("robolectric");
		LogInfoSender.sendLogInfoToServer(app, log);
		joinSenders();
		// The failed send leaves the row in the table.
		assertEquals(1, dao.getAllLogInfos().size());

		File work = tmp.newFolder();
		// The server started here appends each received log to store/logs.txt under work.
		server = CloudReplacement.start(work);
		LogInfoSender.sendAllUnSendLogToServer(app);
		joinSenders();
		assertTrue(dao.getAllLogInfos().isEmpty());
		String logs = new String(Files.readAllBytes(new File(work, "store/logs.txt").toPath()), StandardCharsets.UTF_8);
		// Passing the file's content as the message shows it when the check fails.
		assertTrue(logs, logs.contains("\"documentId\":\"d4\"") && logs.contains("\"log_type\":\"DOWNLOAD_LOG\""));
	}

	/** The program starts while the server is down; once it is up, opening the Speaker tab sends the kept log. */
	@Test
	public void keptLogIsSentWhenTheSpeakerTabStarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LogInfoDao dao = new LogInfoDao(new LogInfoDbUtil(app));
		LogInfoBean log = new LogInfoBean();
		log.setLog_type(LogType.SHARE_LOG.toString());
		log.setShareTo("2");
		dao.insertLogInfo(log);
		// The activity is built with AppRun.splash()'s intent and with external storage reported
		// as mounted. With no server started yet, the count below shows that the kept row survives
		// the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PptHomeActivity home = Robolectric.buildActivity(PptHomeActivity.class, AppRun.splash()).setup().get();
		joinSenders();
		assertEquals(1, dao.getAllLogInfos().size());

		File work = tmp.newFolder();
		server = CloudReplacement.start(work);
		// Clicking main_tab_myExam opens the Speaker tab. Idling the main looper runs its start,
		// which launches the sender threads joined next.
		home.findViewById(R.id.main_tab_myExam).performClick();
		ShadowLooper.idleMainLooper();
		joinSenders();
		assertTrue(dao.getAllLogInfos().isEmpty());
		String logs = new String(Files.readAllBytes(new File(work, "store/logs.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(logs, logs.contains("\"log_type\":\"SHARE_LOG\"") && logs.contains("\"shareTo\":\"2\""));
	}
}
