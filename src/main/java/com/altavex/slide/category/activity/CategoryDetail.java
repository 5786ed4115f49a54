/*
 * Shows a paged list of documents for the class id passed in the launching Intent. Pages are
 * fetched by a DocumentHelper on a new thread each time. Pull-down resets to page 1 and replaces
 * the list, and pull-up moves to the next page and appends it. Each result first posts a
 * REFRESH_UI message that toggles between the empty tip and the list. loadData then posts, 300 ms
 * later, a completion message that refreshes the adapter and tells the list view whether the last
 * page has been reached. initData must run before initUI, because initUI reads the title and
 * classId and starts the first fetch.
 */
package com.altavex.slide.category.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.category.control.DocumentHelper;
import com.altavex.slide.category.control.DocumentListAdapter;
import com.altavex.slide.category.model.Document;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.view.DocumentListView;
import com.altavex.slide.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 文档列表控制类
 * @see         DocumentListView
 * 
 */
public class CategoryDetail extends Activity {

	private TitleBar titleBar;
	/**
	 * Page number sent with each request. It is static, so every instance of this activity shares
	 * it. REFRESH resets it to 1 and GET_MORE increments it.
	 */
	private static int count = 1;

	private DocumentListAdapter mAdapter;
	private DocumentListView mListView;
	private TextView no_content_tips;

	private String classId;
	private String title;
	private MyHandler handler;
	/* 下拉刷新数据完成 */
	private static final int REFRESH_DATA_FINISH = 11;
	/* 上拉刷新数据完成 */
	private static final int LOAD_DATA_FINISH = 10;

	/* 刷新UI */
	private static final int REFRESH_UI = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_detail);
		initData();
		initUI();
	}

	/**
	 * 接收上个Activity传递的参数
	 */
	private void initData() {
		// 创建handler 用于处理后台线程发来的消息
		handler = new MyHandler(this);
		// 获取传入的参数
		Bundle bundle = getIntent().getExtras();
		// Both values come from the extras "classId" and "title". A missing or blank title falls
		// back to the default text in setTitleString.
		setClassId(bundle.getString("classId"));
		setTitleString(bundle.getString("title"));
	}

	/**
	 * 上拉或下拉获取文档
	 * 
	 * @param classId
	 *            小类ID
	 * @param refreshType
	 *            下拉：REFRESH 上拉：GET_MORE 类别参见RefreshType
	 */
	private void moreDocument(String classId, Type.RefreshType refreshType) {
		// With a null classId no request is made and the page counter is left untouched.
		if (classId != null) {
			// The counter is updated before the request so that setIndex below sends the new page,
			// e.g. after page 2 a GET_MORE makes count 3 and requests page 3.
			autoCount(refreshType);
			DocumentHelper documentHelper = new DocumentHelper(
					Type.UrlType.GetPublicSlidesByClass, refreshType) {

				@Override
				public void onFailed() {
					// On failure the empty tip is shown and a load-more completion with isEnd true
					// is reported, whichever refresh type was requested.
					sendRefreshUIMessage(true);
					loadData(1, true);
				}

				@Override
				public void onDone(Type.RefreshType refreshType,
						List<Document> list, int currenrIndex, int totalPage) {
					// A totalPage of 0 is treated as empty content, so the no-content tip replaces
					// the list.
					sendRefreshUIMessage(totalPage == 0 ? true : false);
					switch (refreshType) {
					case GET_MORE:
						mAdapter.addSpareeArrayItem(list);
						// isEnd is true when the page just appended is the last one, e.g.
						// currenrIndex 3 with totalPage 3.
						loadData(1, currenrIndex == totalPage ? true : false);
						break;
					case REFRESH:
						mAdapter.refreshSparseArray(list);
						// Same end test as the GET_MORE case, but reported as a refresh completion
						// after the list was replaced.
						loadData(0, currenrIndex != totalPage ? false : true);
						break;
					}
				}
			};
			documentHelper.setClassId(classId);
			documentHelper.setIndex(count);
			// The fetch runs on its own thread. Visibility and completion updates from its
			// callbacks are posted through the handler.
			new Thread(documentHelper).start();
		}
	}

	/**
	 * 刷新UI
	 * 
	 * @param isEmptyContent
	 *            true 是 fales 否
	 */
	private void sendRefreshUIMessage(boolean isEmptyContent) {
		// Message.obtain(handler) targets the message at the handler, so sendToTarget delivers it
		// to handleMessage on the thread that created the handler in onCreate.
		Message message = Message.obtain(handler);
		// The flag is boxed into a Boolean here and cast back in handleMessage.
		message.obj = isEmptyContent;
		message.what = REFRESH_UI;
		message.sendToTarget();
	}

	/**
	 * 刷新UI
	 * 
	 * @param isEmptyContent
	 *            true 是 fales 否
	 */
	private void refreshUI(boolean isEmptyContent) {
		// 刷新UI
		if (isEmptyContent) {
			no_content_tips.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
		} else {
			no_content_tips.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {

		// titleBar
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getTitleString());
		titleBar.setLeftButtonVisibility(View.VISIBLE);
		titleBar.setLeftButtonText(getString(R.string.back));
		titleBar.setRightButtonVisibility(View.INVISIBLE);

		// init ListView DocumentListView -> ListView //
		mAdapter = new DocumentListAdapter(this);
		mListView = (DocumentListView) findViewById(R.id.mListView);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setAdapter(mAdapter);
		no_content_tips = (TextView) findViewById(R.id.no_content);
		titleBar.setMyOnClickListener(new TitleBar.MyOnClickListener() {

			@Override
			public void onTitleClicked(String title) {
				/* title does not need listener */
			}

			@Override
			public void onRightButtonClicked() {
				/* right button is invalid */
			}

			@Override
			public void onLeftButtonClicked() {
				killMe();
			}
		});
		mListView.setonRefreshListener(new DocumentListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				moreDocument(classId, Type.RefreshType.REFRESH);
			}
		});
		mListView.setonLoadListener(new DocumentListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// 上拉刷新
				moreDocument(classId, Type.RefreshType.GET_MORE);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is shifted down by one before it reaches the adapter, e.g. a
				// click at position 1 selects adapter index 0.
				mAdapter.setIndex(position - 1);
				mAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The adapter is marked busy for every touch action except ACTION_UP. Returning
				// false lets the list still handle the touch itself.
				mAdapter.setFlagBusy((event.getAction() != MotionEvent.ACTION_UP) ? true
						: false);
				return false;
			}
		});
		// Initial load: page 1 is fetched as a refresh once all listeners are in place.
		moreDocument(classId, Type.RefreshType.REFRESH);
	}

	/**
	 * 装载数据完成 type == 1上拉刷新，type == 0下拉刷新
	 */
	public void loadData(final int type, final boolean isEnd) {
		// The 300 ms delay runs on a separate thread, so the caller is not blocked. A type other
		// than 0 or 1 leaves what at 0, which handleMessage ignores.
		new Thread() {

			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// An interruption is only printed, and the message is still sent.
					e.printStackTrace();
				}
				Message message = Message.obtain(handler);
				message.obj = isEnd;
				if (type == 0) {
					message.what = REFRESH_DATA_FINISH;
				} else if (type == 1) {
					message.what = LOAD_DATA_FINISH;
				}
				message.sendToTarget();
			}

		}.start();
	}

	/**
	 * 自增页码
	 * 
	 * @param refreshType
	 *            刷新类别
	 */
	private void autoCount(Type.RefreshType refreshType) {
		switch (refreshType) {
		case GET_MORE:
			count++;
			break;
		case REFRESH:
			count = 1;
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling already finishes the activity; killMe additionally applies the
		// slide-out transition.
		killMe();
	}

	/**
	 * 结束自己
	 */
	private void killMe() {
		this.finish();
		overridePendingTransition(R.anim.anim_in_from_left,
				R.anim.anim_out_to_right);
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getTitleString() {
		return title;
	}

	public void setTitleString(String title) {
		// Null, empty or whitespace-only titles fall back to the default list title.
		if (title == null || title.trim().length() == 0) {
			this.title = "文档列表";
		} else {
			this.title = title;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter's open state is cleared every time the screen returns to the foreground.
		mAdapter.setOpen(false);
	}

	/**
	 * 处理后台线程消息的handler 防止内存泄露可使用 WeakReference<> 或 SoftReference<>
	 * 
	 */
	static class MyHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages from background threads
		 * are still pending.
		 */
		WeakReference<CategoryDetail> activity;

		public MyHandler(CategoryDetail activity) {
			this.activity = new WeakReference<CategoryDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CategoryDetail mActivity = activity.get();
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (mActivity.mAdapter != null) {
					mActivity.mAdapter.notifyDataSetChanged();
				}
				// msg.obj carries the isEnd flag from loadData, telling the list view whether more
				// pages can be loaded.
				mActivity.mListView.onLoadComplete((Boolean) msg.obj);
				break;
			case REFRESH_DATA_FINISH:
				if (mActivity.mAdapter != null) {
					mActivity.mAdapter.notifyDataSetChanged();
				}
				mActivity.mListView.onRefreshComplete((Boolean) msg.obj);
				break;
			case REFRESH_UI:
				mActivity.refreshUI((Boolean) msg.obj);
				break;
			}
		}

	}

}
