/*
 * Runs the Library tab end to end against a CloudServer that each test starts on a fresh temporary
 * store. It covers paged New and Hot lists, the VIP and private pages behind login, the class
 * menu, search and downloads. openLibrary starts PptHomeActivity, clicks the library tab and takes
 * the hosted Library from the local activity manager. settle and waitFor alternate 50 ms sleeps
 * with 100 ms main-looper advances, so server answers and delayed posts can land. Tests that need
 * other data stop the server, edit its store files and restart on the same store, and save draws
 * screens as PNGs under target/library.
 */
package com.altavex.slide.category.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.altavex.slide.AppRun;
import com.altavex.slide.CloudReplacement;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.category.control.DocumentListAdapter;
import com.altavex.slide.category.model.Document;
import com.altavex.slide.home.PptHomeActivity;
import com.altavex.slide.speaker.SlideshowInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stand.cloud.CloudServer;

/** The Library tab's jobs from the start command on, against the cloud replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
	/**
	 * The only entry under its root is the folder startServer makes, which stop() relies on.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Replaced by restart, so stopServer stops whichever server is current.
	 */
	private CloudServer server;
	/**
	 * Set by openLibrary, and library is the tab activity hosted inside home.
	 */
	private ActivityController<PptHomeActivity> home;
	private Library library;

	@Before
	public void startServer() throws Exception {
		// stop() later finds the server's files in the store subfolder of this folder.
		server = CloudReplacement.start(tmp.newFolder());
	}

	@After
	public void stopServer() {
		CloudReplacement.stop(server);
	}

	@Test
	@Config(qualifiers = "h900dp") // all rows and the footer in sight: each list end asks for the next page
	public void newPageThenItsNextPagesEachRowWithCoverNameAuthorSizeAndButton() throws Exception {
		// Each extra document gets docs/dN with d1's cover copied in and a properties file.
		File store = stop();
		for (int i = 6; i <= 7; i++) { // two older, much downloaded documents: three pages a list
			File dir = new File(store, "docs/d" + i);
			dir.mkdirs();
			java.nio.file.Files.copy(new File(store, "docs/d1/1.png").toPath(), new File(dir, "1.png").toPath());
			try (FileWriter w = new FileWriter(new File(dir, "doc.properties"))) {
				// i=6 gives Old6.ppt with 46 downloads and Old7 gets 47. The asserted orders show
				// these top Hot, and that Old7, the later upload, precedes Old6 in New.
				w.write("name=Old" + i + ".ppt\nauthor=A\nclassId=111\nuploadTime=2013-01-0" + i + "\ndownloads=4" + i + "\n");
			}
		}
		// restart points the app's API base at the new server on the edited store.
		restart(store);
		openLibrary();
		ListView list = page(0);
		// Six rows means pages 2 and 3 arrived after the first page.
		waitFor(() -> rows(list).size() == 6);
		// newest first, two a page: the next pages came in when the list reached its end
		assertEquals(Arrays.asList("市场报告2014.ppt", "数学复习.ppt", "语文第一课.ppt", "Algorithms Intro.pdf", "Old7.ppt", "Old6.ppt"), rows(list));
		// The footer's load_more text switches to no_more once no page is left.
		assertEquals(library.getString(R.string.no_more), ((TextView) list.findViewById(R.id.load_more)).getText().toString());
		// Child 1 is the first document's row, with one view before the rows, and its author, KB
		// size and button label are checked.
		View row = list.getChildAt(1);
		assertEquals("赵经理", text(row, R.id.tvVer));
		assertTrue(text(row, R.id.tvSize).endsWith("KB"));
		assertEquals("下载", text(row, R.id.btnDownload));
		// The cover comes later, and a BitmapDrawable in the ImageView shows the image was set.
		waitFor(() -> ((android.widget.ImageView) row.findViewById(R.id.ivIcon)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		save(home.get(), "new-list");
		// a tap on Hot gives its pages once each, most downloaded first, as a swipe does
		library.findViewById(R.id.textView_hot).performClick();
		ListView hot = page(1);
		waitFor(() -> rows(hot).size() == 6);
		// settle leaves time for any further page requests, so a repeated request would show in
		// the rows or in the log count.
		settle();
		assertEquals(Arrays.asList("Old7.ppt", "Old6.ppt", "Algorithms Intro.pdf", "数学复习.ppt", "语文第一课.ppt", "市场报告2014.ppt"), rows(hot));
		// pages 2 and 3 of each list asked once, each after the one before had come: two adds a list
		assertEquals(4, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("addSpareeArrayItem")).count());
		save(home.get(), "hot-list");
	}

	@Test
	public void vipPageAsksToLogInThenListsVipDocuments() throws Exception {
		openLibrary();
		library.findViewById(R.id.textView_vip).performClick();
		settle();
		ViewPager pager = (ViewPager) library.findViewById(R.id.viewPager);
		// Position 2 is the VIP page, and the test reaches its views through the pager's adapter.
		View vip = (View) pager.getAdapter().instantiateItem(pager, 2);
		assertEquals(View.VISIBLE, vip.findViewById(R.id.unlog).getVisibility());
		save(home.get(), "vip-logged-out");
		vip.findViewById(R.id.loginBtn).performClick();
		// The login button started AcountLogin from Library, and logIn builds it from that intent.
		logIn(next(library));
		// The pause and resume of home lets the tab notice the new session before the VIP rows are
		// awaited.
		home.pause().resume();
		ListView list = (ListView) vip.findViewById(R.id.mListView);
		waitFor(() -> rows(list).equals(Arrays.asList("数学复习.ppt")));
		assertEquals(View.GONE, vip.findViewById(R.id.unlog).getVisibility());
		save(home.get(), "vip-logged-in");
	}

	@Test
	public void privateLibraryThroughTheTitlePromptsThenListsTheAccountsDocuments() throws Exception {
		openLibrary();
		// The title popup's personal box shows the private library view and its title.
		choose(R.id.box_personal);
		View privateLib = library.findViewById(R.id.private_lib);
		assertEquals(View.VISIBLE, privateLib.getVisibility());
		assertEquals(View.VISIBLE, privateLib.findViewById(R.id.unlogin_alert).getVisibility());
		assertEquals(library.getString(R.string.private_slides), text(library, R.id.title));
		save(home.get(), "private-logged-out");
		privateLib.findViewById(R.id.loginBtn).performClick();
		logIn(next(library));
		home.pause().resume();
		// After the resume, the personal box is picked again so the private list loads with the
		// session.
		choose(R.id.box_personal);
		ListView list = (ListView) privateLib.findViewById(R.id.mListView);
		waitFor(() -> rows(list).equals(Arrays.asList("我的周报.ppt")));
		assertEquals(View.GONE, privateLib.findViewById(R.id.unlogin_alert).getVisibility());
		save(home.get(), "private-logged-in");
	}

	@Test
	public void menuLeadsThroughTheClassLevelsToTheDocumentsOfALevelThreeClass() throws Exception {
		openLibrary();
		// The menu starts CategoryMain from the home activity, not Library, so next reads home's
		// intents; search below does the same.
		library.findViewById(R.id.menu).performClick();
		CategoryMain main = build(CategoryMain.class, next(home.get()));
		ListView level1 = (ListView) main.findViewById(R.id.category_main);
		assertEquals("教育", text(level1.getChildAt(0), R.id.textView1));
		save(main, "category-main");
		level1.performItemClick(level1.getChildAt(0), 0, 0);
		CategorySub sub = build(CategorySub.class, next(main));
		// row3 is a TableLayout of TableRows, and the first row's first TextView is the first
		// level-three class.
		TableLayout level3 = (TableLayout) sub.findViewById(R.id.row3);
		assertEquals("语文", ((TextView) ((TableRow) level3.getChildAt(0)).getChildAt(0)).getText().toString());
		save(sub, "category-sub");
		level3.getChildAt(0).performClick();
		CategoryDetail detail = build(CategoryDetail.class, next(sub));
		ListView docs = (ListView) detail.findViewById(R.id.mListView);
		waitFor(() -> rows(docs).equals(Arrays.asList("语文第一课.ppt")));
		save(detail, "category-detail");
	}

	@Test
	public void searchListsPublicResultsThenTheTypeSwitchSearchesThePrivateLibrary() throws Exception {
		openLibrary();
		// Logs in first on a fresh login screen, so the later private search has a session.
		logIn(build(AcountLogin.class, new Intent()));
		library.findViewById(R.id.search).performClick();
		CategorySearch search = build(CategorySearch.class, next(home.get()));
		assertEquals(View.GONE, search.findViewById(R.id.search_sub).getVisibility());
		((EditText) search.findViewById(R.id.et_searchtext_search)).setText("报");
		// Typing alone shows search_sub, and item 2 quotes the typed text.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_sub).getVisibility());
		assertEquals("\"报\"", text(search, R.id.search_item_2_text));
		save(search, "search");
		search.findViewById(R.id.search_item_2).performClick();
		CategorySearchSub sub = build(CategorySearchSub.class, next(search));
		ListView list = (ListView) sub.findViewById(R.id.mListView);
		waitFor(() -> rows(list).equals(Arrays.asList("市场报告2014.ppt")));
		save(sub, "search-public");
		// The switch's popup picks the personal box, re-running the same text on the private
		// library.
		switchSearchType(sub);
		waitFor(() -> rows(list).equals(Arrays.asList("我的周报.ppt")));
		assertEquals(sub.getString(R.string.category_search_personal), text(sub, R.id.search_sub_title));
		save(sub, "search-private");
	}

	@Test
	public void downloadQueuesUnzipsIntoTheDeckFolderAndTheButtonOpensIt() throws Exception {
		// PPT_DIR lies outside the temporary folder, so a deck from an earlier run is deleted to
		// start undownloaded.
		File deck = new File(SlideApplication.PPT_DIR, "市场报告2014");
		deleteAll(deck);
		openLibrary();
		ListView list = page(0);
		// No documents are added here, so New holds the four stored ones on two pages.
		waitFor(() -> rows(list).size() == 4);
		View row = list.getChildAt(1);
		row.findViewById(R.id.btnDownload).performClick();
		// The label changes within the click, before any transfer finishes.
		assertEquals("排队中", text(row, R.id.btnDownload));
		waitFor(() -> "打开".equals(text(row, R.id.btnDownload)));
		settle();
		// One DownloadFile log per unzip, so a second unzip of the same download fails this.
		assertEquals("one unzip a download", 1, ShadowLog.getLogsForTag("DownloadFile").size());
		assertEquals(2, deck.list().length);
		// The downloaded document is still adapter row 0, matching child 1 above.
		assertEquals("市场报告2014.ppt", rows(list).get(0));
		save(home.get(), "downloaded");
		// A second click on the finished row opens the deck instead of downloading again.
		row.findViewById(R.id.btnDownload).performClick();
		// The open intent is started from Library and carries the deck folder as pptFilePath.
		Intent open = next(library);
		assertEquals(SlideshowInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(deck.getPath(), open.getStringExtra("pptFilePath"));
		SlideshowInfo info = build(SlideshowInfo.class, open);
		assertEquals("市场报告2014", text(info, R.id.slideshow_info_name));
		save(info, "open");
	}

	@Test
	@Config(qualifiers = "h900dp") // every row in sight
	public void aDownloadStaysWithItsDocumentWhenTheListIsRefilled() throws Exception {
		File deck = new File(SlideApplication.PPT_DIR, "市场报告2014");
		deleteAll(deck);
		openLibrary();
		ListView list = page(0);
		waitFor(() -> rows(list).size() == 4);
		// Starts the first document's download, and the list is refilled before it ends.
		list.getChildAt(1).findViewById(R.id.btnDownload).performClick();
		// a refresh before the download's news: the document moved from the top to the end
		DocumentListAdapter adapter = (DocumentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Document> refilled = new ArrayList<Document>();
		// i % 4 over 1 to 4 takes items 1, 2, 3, 0, so the first document moves to the end.
		for (int i = 1; i <= 4; i++) {
			refilled.add((Document) adapter.getItem(i % 4));
		}
		adapter.refreshSparseArray(refilled);
		// Measuring at the current size and laying out rebinds the visible rows to the new order
		// without idling the looper.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom()); // its next frame
		// Child 4 is adapter row 3, where the document now sits, so the open label there means the
		// progress followed the document, not the row position.
		waitFor(() -> "打开".equals(text(list.getChildAt(4), R.id.btnDownload)));
		assertEquals(Arrays.asList("数学复习.ppt", "语文第一课.ppt", "Algorithms Intro.pdf", "市场报告2014.ppt"), rows(list));
		assertEquals(2, deck.list().length);
	}

	// ---- rules the jobs rest on ----

	@Test
	public void aNewSearchStartsAgainAtItsFirstPage() throws Exception {
		CategorySearchSub sub = build(CategorySearchSub.class,
				new Intent().putExtra("content", "ppt").putExtra("type", 0));
		ListView list = (ListView) sub.findViewById(R.id.mListView);
		waitFor(() -> rows(list).size() == 3);
		EditText edit = (EditText) sub.findViewById(R.id.et_searchtext_search);
		// Enter down and up on the field runs the same search again.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		// The same three rows, not six: the new search replaced the rows from its first page
		// instead of appending.
		assertEquals(Arrays.asList("市场报告2014.ppt", "数学复习.ppt", "语文第一课.ppt"), rows(list));
	}

	@Test
	public void theTypeSwitchServesTheSearchOpenedLast() throws Exception {
		Intent intent = new Intent().putExtra("content", "报").putExtra("type", 0);
		ActivityController<CategorySearchSub> first = Robolectric.buildActivity(CategorySearchSub.class, intent).setup();
		// The first search activity is fully destroyed before the second is built, and the switch
		// must act on the second.
		first.pause().stop().destroy();
		CategorySearchSub second = build(CategorySearchSub.class, intent);
		switchSearchType(second);
		// The second activity's title changes, so the switch reached the search opened last.
		assertEquals(second.getString(R.string.category_search_personal), text(second, R.id.search_sub_title));
	}

	@Test
	@Config(qualifiers = "xhdpi") // a dense screen: the rows' text must still fit them
	public void aLevelTwoClassWithoutChildrenAndALevelThreeClassWithoutDocuments() throws Exception {
		File store = stop();
		// The true argument appends to classes.txt, adding class 13 under 1 and class 122 under
		// 12.
		try (FileWriter w = new FileWriter(new File(store, "classes.txt"), true)) {
			w.write("13|1|Graduate\n122|12|Databases\n");
		}
		restart(store);
		openLibrary();
		// Opens the level-two view of class 1 directly, with its title and id as extras.
		CategorySub sub = build(CategorySub.class, new Intent().putExtra("title", "教育").putExtra("content", "1"));
		TableLayout level2 = (TableLayout) sub.findViewById(R.id.row2);
		TableLayout level3 = (TableLayout) sub.findViewById(R.id.row3);
		TextView first = (TextView) ((TableRow) level2.getChildAt(0)).getChildAt(0);
		save(sub, "category-sub-xhdpi");
		// On the dense screen, the first level-two cell must be at least one text line tall.
		assertTrue(first.getHeight() >= first.getLineHeight());
		level2.getChildAt(2).performClick();
		// A level-two class without children leaves row3 with no children, not the previous
		// class's cells.
		assertEquals(0, level3.getChildCount());
		level2.getChildAt(1).performClick();
		level3.getChildAt(1).performClick();
		CategoryDetail detail = build(CategoryDetail.class, next(sub));
		// The level-three class without documents shows the no_content view once its request
		// answers.
		waitFor(() -> detail.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		save(detail, "category-no-content");
	}

	@Test
	public void aDocumentAlreadyShownLeavesNoGapInTheRows() {
		DocumentListAdapter adapter = new DocumentListAdapter(RuntimeEnvironment.getApplication());
		// d2 comes twice, and the add keeps only d3, giving three rows with d3 at index 2 and no
		// null slot; rows() maps a null item to null for such gaps.
		adapter.refreshSparseArray(docs("d1", "d2"));
		adapter.addSpareeArrayItem(docs("d2", "d3"));
		assertEquals(3, adapter.getCount());
		assertEquals("d3", ((Document) adapter.getItem(2)).getDocumentId());
	}

	@Test
	public void rowsArrivingOnARequestThreadChangeTheListOnlyWithItsNotice() throws Exception {
		final DocumentListAdapter adapter = new DocumentListAdapter(RuntimeEnvironment.getApplication());
		final int[] notices = new int[1];
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				notices[0]++;
			}
		});
		// Rows filled on another thread must not change the adapter at once: the count stays 0
		// until the main looper runs the posted change, which sends one onChanged.
		Thread request = new Thread(() -> adapter.refreshSparseArray(docs("d1", "d2")));
		request.start();
		request.join();
		assertEquals(0, adapter.getCount());
		ShadowLooper.idleMainLooper();
		assertEquals(2, adapter.getCount());
		assertEquals(1, notices[0]);
	}

	// ---- helpers ----

	/** stops the cloud replacement to change its store */
	private File stop() {
		CloudReplacement.stop(server);
		// The store lives in the store subfolder of the only folder under the temporary root.
		return new File(tmp.getRoot().listFiles()[0], "store");
	}

	private void restart(File store) throws Exception {
		server = new CloudServer(0, store);
		// The system property under CloudReplacement.API_BASE sends the app's requests to the new
		// server's apiBase.
		System.setProperty(CloudReplacement.API_BASE, server.apiBase());
	}

	private void openLibrary() throws Exception {
		AppRun.phone("127.0.0.1");
		// The intent from AppRun.splash starts home, and setup runs it to resume.
		home = Robolectric.buildActivity(PptHomeActivity.class, AppRun.splash()).setup();
		home.get().findViewById(R.id.main_tab_addExam).performClick();
		// The library tab hosts Library as a local activity with the id first.
		library = (Library) home.get().getLocalActivityManager().getActivity("first");
		settle();
	}

	private ListView page(int position) {
		ViewPager pager = (ViewPager) library.findViewById(R.id.viewPager);
		// Each position is a ListView page: 0 is New, 1 is Hot.
		return (ListView) pager.getAdapter().instantiateItem(pager, position);
	}

	/** opens the library title's popup and picks one of its boxes */
	private void choose(int box) {
		library.findViewById(R.id.title).performClick();
		// The popup is read from the application shadow, since Library opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(box).performClick();
		settle();
	}

	private static void switchSearchType(CategorySearchSub sub) {
		sub.findViewById(R.id.search_switch).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.box_personal).performClick();
		settle();
	}

	private static void logIn(Intent login) throws Exception {
		// Builds the login screen from an intent that another activity started.
		logIn(build(AcountLogin.class, login));
	}

	private static void logIn(AcountLogin login) throws Exception {
		((EditText) login.findViewById(R.id.userNameText)).setText("demo");
		((EditText) login.findViewById(R.id.paswordText)).setText("demo123");
		login.findViewById(R.id.back).performClick();
		// Finishing marks success, and waitFor fails after its 10 s if it never comes.
		waitFor(login::isFinishing);
		assertEquals(login.getString(R.string.msg_login_succ), ShadowToast.getTextOfLatestToast());
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so successive calls walk the
		// started intents in turn.
		assertNotNull(intent);
		return intent;
	}

	private static List<String> rows(ListView list) {
		// The list wraps its adapter for header and footer views, so the DocumentListAdapter is
		// unwrapped to read the rows themselves.
		DocumentListAdapter adapter = (DocumentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Document d = (Document) adapter.getItem(i);
			names.add(d == null ? null : d.getDocumentName());
		}
		return names;
	}

	private static List<Document> docs(String... ids) {
		List<Document> list = new ArrayList<Document>();
		for (String id : ids) {
			Document d = new Document();
			d.setDocumentId(id);
			list.add(d);
		}
		return list;
	}

	private static String text(Object in, int id) {
		// Accepts an Activity or a View, so the same lookup works on screens and rows.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** lets requests, the lists' 300 ms waits and layout run for a while */
	private static void settle() {
		// 20 rounds of a 50 ms sleep and a 100 ms looper advance: about 1 s of real time and 2 s
		// of looper time.
		for (int i = 0; i < 20; i++) {
			sleep();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 200 rounds, 10 s of real time and 20 s of looper time; the condition is checked
		// once more for the assert.
		for (int i = 0; i < 200 && !done.call(); i++) {
			sleep();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue("waited 10 s", done.call());
	}

	private static void sleep() {
		try {
			// Rethrows the interrupt unchecked so the lambdas and helpers need no throws clause.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void deleteAll(File f) {
		// listFiles is null for a missing path or a plain file, and children go first because
		// File.delete fails on a non-empty folder.
		File[] in = f.listFiles();
		if (in != null) {
			for (File c : in) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	private static void save(Activity activity, String name) throws Exception {
		// Advances the looper 100 ms so pending layout lands before the decor view is drawn.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File dir = new File("target/library");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
