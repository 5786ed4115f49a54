/*
 * Drives the cloud library's page loader, category loader and downloaders directly on the test
 * thread, asserting on what their callbacks deliver. page() and loadTree() subclass DocumentHelper
 * and CategoryMenuHelper, override the callbacks to copy results into local arrays, and call run()
 * synchronously, so the results can be read as soon as run() returns. The download tests use a
 * throwaway HttpServer for a reply without a length. The full download-to-deck path uses a
 * main-looper Handler that starts a FileUnZip once the download finishes, and pumps the looper
 * until a terminal state arrives.
 */
package com.altavex.slide.category.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.altavex.slide.CloudReplacement;
import com.altavex.slide.category.model.Category;
import com.altavex.slide.category.model.Document;
import com.altavex.slide.category.model.DownloadFile;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.category.util.FileUnZip;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The cloud library's list, category and download classes against the running replacement. */
@RunWith(RobolectricTestRunner.class)
public class CloudLibraryTest {
	/**
	 * JUnit applies both rules around each test. The tests that leave CloudReplacement.API_BASE
	 * alone send their page and category requests to this server.
	 */
	@Rule
	public final CloudReplacement cloud = new CloudReplacement();
	/**
	 * Holds the download and deck folders, and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs one page request the way Library does and returns the page's documents. */
	private static List<Document> page(Type.UrlType type, int index, final int[] indexAndTotal) {
		final List<Document> got = new ArrayList<Document>();
		// GET_MORE together with setIndex selects the page. onDone stores the page index the
		// helper reports in indexAndTotal[0] and the total page count in [1]. onFailed writes -1
		// into slot 0, which ends the caller's paging loop.
		DocumentHelper helper = new DocumentHelper(type, Type.RefreshType.GET_MORE) {
			@Override
			public void onDone(Type.RefreshType t, List<Document> list, int index, int totalPage) {
				got.addAll(list);
				indexAndTotal[0] = index;
				indexAndTotal[1] = totalPage;
			}

			@Override
			public void onFailed() {
				indexAndTotal[0] = -1;
			}
		};
		// run() is called on this thread, not on a new one, so both callbacks have already fired
		// when got is returned.
		helper.setIndex(index);
		helper.run();
		return got;
	}

	@Test
	public void newPublicListPagesUpToTheLastOne() {
		List<String> names = new ArrayList<String>();
		int[] indexAndTotal = new int[2];
		int index = 1;
		// Requests pages 1, 2, ... while the last reported index is positive (no failure) and
		// below the total. With a total of 2, page 1 reports 1 < 2 and the loop goes on; page 2
		// reports 2 and the loop stops.
		do {
			for (Document d : page(Type.UrlType.GetNewPublicSlidesList, index++, indexAndTotal)) {
				names.add(d.getDocumentName());
			}
		} while (indexAndTotal[0] > 0 && indexAndTotal[0] < indexAndTotal[1]);
		// The total is two pages, and the loop ended on the last page rather than on a failure,
		// which would leave -1 in slot 0.
		assertEquals(2, indexAndTotal[1]);
		assertEquals(2, indexAndTotal[0]);
		// newest first, the private document left out
		assertEquals("[市场报告2014.ppt, 数学复习.ppt, 语文第一课.ppt, Algorithms Intro.pdf]", names.toString());
	}

	@Test
	public void categoryTreeHasThreeLevels() {
		// Level 1 is a list; levels 2 and 3 are maps keyed by the parent's classId, which is "1",
		// "11" and "21" here.
		assertTrue(loadTree());
		assertEquals("[教育, 商务]", names(CategoryMenuHelper.getCategorie1()));
		assertEquals("[小学, 大学]", names(CategoryMenuHelper.getCategorie2().get("1")));
		assertEquals("[语文, 数学]", names(CategoryMenuHelper.getCategorie3().get("11")));
		assertEquals("[市场报告]", names(CategoryMenuHelper.getCategorie3().get("21")));
	}

	@Test
	public void aClassLackingAKeyIsLeftOutOfTheTree() {
		// no server: the cached tree is read, whose second level-1 class has no parentClassId
		System.setProperty(CloudReplacement.API_BASE, "http://127.0.0.1:1/api/");
		// The JSON is committed, not applied, so it is stored before the loader runs. The
		// assertion below shows that loading still reports success although class B is dropped.
		RuntimeEnvironment.getApplication().getSharedPreferences("category", 0).edit().putString("json",
				"{\"returnValue\":\"1\",\"latestVersion\":\"2\",\"classes\":["
				+ "{\"classId\":\"1\",\"className\":\"A\",\"parentClassId\":\"0\",\"childClassList\":[]},"
				+ "{\"classId\":\"2\",\"className\":\"B\",\"childClassList\":[{\"classId\":\"21\","
				+ "\"className\":\"C\",\"parentClassId\":\"2\",\"childClassList\":[]}]}]}").commit();
		assertTrue(loadTree());
		assertEquals("[A]", names(CategoryMenuHelper.getCategorie1()));
	}

	/** Runs the program's category loader on this thread; whether it succeeded. */
	private static boolean loadTree() {
		// A one-element array lets the anonymous subclass write the result that the enclosing
		// method returns.
		final boolean[] success = new boolean[1];
		// run() executes on this thread, so done() has been called before success[0] is read.
		// After that, the static getCategorie accessors reflect the tree it loaded.
		new CategoryMenuHelper(RuntimeEnvironment.getApplication()) {
			@Override
			public void done(boolean isSuccess, ArrayList<Category> c1, HashMap<String, ArrayList<Category>> c2,
					HashMap<String, ArrayList<Category>> c3) {
				success[0] = isSuccess;
			}
		}.run();
		return success[0];
	}

	/**
	 * Builds the List.toString form of the class names in list order, e.g. "[A]", so the
	 * assertions also check the order.
	 */
	private static String names(List<Category> list) {
		List<String> names = new ArrayList<String>();
		for (Category c : list) {
			names.add(c.getClassName());
		}
		return names.toString();
	}

	@Test
	public void aDownloadOfUnknownLengthReportsNoNegativeProgress() throws Exception {
		// Port 0 lets the system pick a free port, which the download URL reads back with
		// getAddress().getPort().
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/d.zip", x -> {
			x.sendResponseHeaders(200, 0); // no length: a chunked reply
			try (OutputStream out = x.getResponseBody()) {
				out.write(new byte[5000]);
			}
		});
		chunked.start();
		// Records each reported percent, with 100 appended on finish and -1 on error, so the
		// assertions see the whole sequence in order.
		final List<Integer> progress = new ArrayList<Integer>();
		// build().run() downloads on this thread, so every listener call has happened before the
		// server is stopped.
		new DownLoadTask.Builder(0, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/d.zip")
				.parameterForStore("d.zip", tmp.getRoot().getPath()).setDownloadTaskListener(new DownloadTaskListener() {
					public void onTaskStart(DownTask t, int id, String msg) {}
					public void onTaskUpdate(DownTask t, int id, int percent, int length) { progress.add(percent); }
					public void onTaskFinished(DownTask t, int id, String name, String path) { progress.add(100); }
					public void onTaskError(DownTask t, int id, String msg) { progress.add(-1); }
				}).build().run();
		chunked.stop(0);
		// A last entry of 100 means the task finished. A minimum of 0 means no percent went below
		// zero despite the unknown length, and also that no error's -1 was recorded.
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertEquals(0, (int) java.util.Collections.min(progress));
	}

	@Test
	public void servedDocumentBecomesADeck() throws Exception {
		// The first row of page 1, the same document that heads the listing in the paging test.
		final Document doc = page(Type.UrlType.GetNewPublicSlidesList, 1, new int[2]).get(0);
		final File zips = tmp.newFolder("zips");
		final File ppts = tmp.newFolder("ppts");
		final int[] finalState = new int[1];
		// The same steps as DocumentListAdapter: download into the zip folder, then unzip into the deck folder.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				DownloadFile f = (DownloadFile) msg.obj;
				// finalState[0] stays 0 until the first FINISH arrives. The check for 0 lets only
				// that first message start an unzip.
				if (f.downloadState == DownloadManager.DOWNLOAD_STATE_DOWNLOAD_FINISH && finalState[0] == 0) {
					finalState[0] = f.downloadState;
					// A new DownloadFile carries the downloaded zip's path and the deck folder.
					// Passing this handler makes FileUnZip report its states back through
					// handleMessage.
					DownloadFile unzip = new DownloadFile();
					unzip.name = doc.getDocumentName();
					unzip.downloadID = f.downloadID;
					unzip.path = ppts.getPath();
					unzip.downloadedZipPath = f.downloadedZipPath;
					new Thread(new FileUnZip(unzip, this)).start();
				} else if (f.downloadState >= DownloadManager.DOWNLOAD_STATE_ABNORMAL) {
					finalState[0] = f.downloadState;
				}
			}
		};
		DownloadFile file = new DownloadFile();
		file.name = doc.getDocumentName();
		file.downloadID = 0;
		// The listing gives the zip size as a string; parseInt throws on anything that is not a
		// number.
		file.totalSize = Integer.parseInt(doc.getZipFileSize());
		file.downloadUrl = doc.getZipFileUrl();
		file.path = zips.getPath();
		DownloadManager.getInstance(handler).startDownload(file);
		// Pumps the main looper every 20 ms so the handler receives the download and unzip
		// messages, giving up after 20 seconds. A timeout leaves a non-terminal state, and the
		// assertion then fails.
		long end = System.currentTimeMillis() + 20000;
		while (finalState[0] < DownloadManager.DOWNLOAD_STATE_ABNORMAL && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(DownloadManager.DOWNLOAD_STATE_UNZIP_FINISH, finalState[0]);
		List<String> pages = new ArrayList<String>();
		// PPtInfo reads the unzipped deck folder, which is named after the document without its
		// .ppt extension.
		for (PPtImage image : new PPtInfo(new File(ppts, "市场报告2014").getPath()).getPptImages()) {
			pages.add(image.getFileName());
		}
		assertEquals("[1.png, 2.png]", pages.toString());
		// An empty zip folder shows the archive was removed after unpacking.
		assertEquals(0, zips.list().length);
	}
}
