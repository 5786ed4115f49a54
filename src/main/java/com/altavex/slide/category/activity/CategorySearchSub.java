/*
 * Runs a document search against a public or private cloud library and shows the result pages in a
 * list with pull-to-refresh and load-more. Each search reads the text and library type from the
 * search bar, sets the shared page number, and runs a DocumentHelper on a new thread. Its
 * callbacks report back by posting messages to MyHandler, which updates the adapter, the list
 * view's refresh or load state and the empty-result view on the thread that created the handler.
 * Intent extras fill the search bar before the first search, and choosing a library in the search
 * switch starts a fresh search.
 */
package com.altavex.slide.category.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.category.control.DocumentHelper;
import com.altavex.slide.category.control.DocumentListAdapter;
import com.altavex.slide.category.model.Document;
import com.altavex.slide.category.model.Type.RefreshType;
import com.altavex.slide.category.model.Type.SearchType;
import com.altavex.slide.category.model.Type.UrlType;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.view.DocumentListView;
import com.altavex.slide.view.DocumentListView.OnLoadListener;
import com.altavex.slide.view.DocumentListView.OnRefreshListener;
import com.altavex.slide.view.SearchBarSub;
import com.altavex.slide.view.SearchBarSub.MyClickListener;
import com.altavex.slide.view.SearchSwitch;
import com.altavex.slide.view.SearchSwitch.BoxListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategorySearchSub extends Activity implements BoxListener {

	/**
	 * Page number sent with each request. It is static, so every instance shares it. REFRESH
	 * and SEARCH reset it to 1, GET_MORE adds one.
	 */
	private static int count = 1;

	private DocumentListAdapter mAdapter;
	private SearchBarSub searchBarSub;
	private DocumentListView mListView;
	private SearchSwitch searchSwitch;
	private TextView back;
	private TextView noConentView;

	private LoginUtil loginUtil;

	/**
	 * Flipped on each Enter key event; a search starts only on the events that set it to true.
	 */
	private boolean isSearch;
	/**
	 * Created first in onCreate, because the search started at the end of onCreate posts its
	 * results to this handler.
	 */
	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myHandler = new MyHandler(this);
		loginUtil = new LoginUtil(this);
		initUI();
		search(RefreshType.REFRESH);
	}

	/**
	 * Does nothing when the search text is null or only blanks. The page number is adjusted before
	 * the request is built, so the index passed below is the page being asked for.
	 */
	private void search(RefreshType refreshType) {
		String searchContent = searchBarSub.getSearchContent();
		if (searchContent == null || searchContent.trim().length() == 0) {
			return;
		}
		autoCount(refreshType);

		DocumentHelper documentHelper = new DocumentHelper(getSearchType(),
				refreshType) {
			@Override
			public void onFailed() {
				// A failed request shows the empty-result view and ends the load state with isEnd
				// true, so the list reports no further pages.
				sendRefreshViewMessage(true);
				loadData(1, true);
			}

			@Override
			public void onDone(RefreshType refreshType, List<Document> list,
					int currenrIndex, int totalPage) {
				// Each case hides the empty view, changes the adapter and reports whether the last
				// page has arrived; for page 3 of 3 the end flag is true. GET_MORE appends and
				// ends the load, REFRESH replaces and ends the refresh, and SEARCH empties the
				// adapter first.
				switch (refreshType) {
				case GET_MORE:
					sendRefreshViewMessage(false);
					mAdapter.addSpareeArrayItem(list);
					loadData(1, currenrIndex == totalPage);
					break;
				case REFRESH:
					sendRefreshViewMessage(false);
					mAdapter.refreshSparseArray(list);
					loadData(0, currenrIndex == totalPage);
					break;
				case SEARCH:
					sendRefreshViewMessage(false);
					mAdapter.clearSparseArray();
					mAdapter.refreshSparseArray(list);
					loadData(0, currenrIndex == totalPage);
					break;
				default:
					break;
				}
			}
		};
		documentHelper.setSearchString(searchContent);
		documentHelper.setIndex(count);
		documentHelper.setSessionid(loginUtil.getLoginSessionId());
		// The request runs off the calling thread, and its results reach the views only through
		// the handler messages above.
		new Thread(documentHelper).start();
	}

	/**
	 * Posts the flag so that view visibility is changed in handleMessage, on the handler's thread.
	 */
	private void sendRefreshViewMessage(boolean isEmpty) {
		Message message = myHandler.obtainMessage(MyHandler.REFRESH_VIEW);
		message.obj = isEmpty;
		message.sendToTarget();
	}

	/**
	 * Returns null for any search type other than PUBLIC or PRIVATE.
	 */
	private UrlType getSearchType() {
		UrlType type = null;
		switch (searchBarSub.getSearchType()) {
		case PUBLIC:
			type = UrlType.SearchInPublicCloudLib;
			break;
		case PRIVATE:
			type = UrlType.SearchInPrivateCloudLib;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Example: after a search count is 1, two load-more calls make it 2 and then 3, and a
	 * pull-to-refresh sets it back to 1.
	 */
	private void autoCount(RefreshType refreshType) {
		switch (refreshType) {
		case GET_MORE:
			count++;
			break;
		case SEARCH:
		case REFRESH:
			count = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Type 0 reports a finished refresh and type 1 a finished load-more. Any other type leaves
	 * what at 0, which MyHandler ignores.
	 */
	public void loadData(int type, boolean isEnd) {
		Message message = Message.obtain(myHandler);
		message.obj = isEnd;
		if (type == 0)
			message.what = MyHandler.REFRESH_DATA_FINISH;
		else if (type == 1)
			message.what = MyHandler.LOAD_DATA_FINISH;
		message.sendToTarget();
	}

	/**
	 * INVISIBLE keeps the hidden view's space in the layout instead of removing it.
	 */
	private void refreshView(boolean isEmpty) {
		if (isEmpty) {
			noConentView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
		} else {
			noConentView.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void initUI() {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_search_sub);
		noConentView = (TextView) findViewById(R.id.no_content);
		searchBarSub = (SearchBarSub) findViewById(R.id.search_main_sub);
		searchBarSub.getEditText().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter sends both a down and an up event, and
				// toggling isSearch lets only every other event start a search. Returning false
				// lets the edit text still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					isSearch = !isSearch;
					if (isSearch) {
						search(RefreshType.SEARCH);
						hideKetBoard();
					}
				}
				return false;
			}
		});
		back = (TextView) findViewById(R.id.back);
		mAdapter = new DocumentListAdapter(this);
		mListView = (DocumentListView) findViewById(R.id.mListView);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				search(RefreshType.REFRESH);
			}
		});
		mListView.setonLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				search(RefreshType.GET_MORE);
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The adapter is marked busy while a finger is down or moving and cleared on
				// ACTION_UP. Returning false lets the list still scroll.
				mAdapter.setFlagBusy(event.getAction() != MotionEvent.ACTION_UP);
				return false;
			}
		});
		// initSearchBar runs inside initUI, so the first search in onCreate already sees the text
		// and type from the intent.
		initSearchBar();
		initSearchSwitch();
		setListener();
	}

	private void hideKetBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBarSub.getEditText().getWindowToken(),
				0);
	}

	private void initSearchSwitch() {
		// Passes this activity, which implements BoxListener, so a library choice comes back
		// through onBoxClicked.
		searchSwitch = SearchSwitch.getSearchSwitch(this, this);
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				killMe();
			}
		});
		searchBarSub.setMyClickListener(new MyClickListener() {

			@Override
			public void onClick(int id) {
				// A click on the search bar's button, whatever its id, opens the library-type
				// popup.
				searchSwitch.clickPopWindow();
			}
		});
	}

	private void initSearchBar() {
		// A missing type reads as 0 and selects PUBLIC. Any value other than 0 or 1 leaves the bar
		// unchanged, including its text.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String contentString = bundle.getString("content");
			switch (bundle.getInt("type")) {
			case 0:
				searchBarSub.setSearchType(SearchType.PUBLIC);
				searchBarSub.setSearchContent(contentString);
				break;
			case 1:
				searchBarSub.setSearchType(SearchType.PRIVATE);
				searchBarSub.setSearchContent(contentString);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// killMe adds the slide-out-to-right transition after the default back handling.
		killMe();
	}

	private void killMe() {
		finish();
		overridePendingTransition(R.anim.anim_in_from_left,
				R.anim.anim_out_to_right);
	}

	@Override
	public void onBoxClicked(SearchType type) {
		// The type change and the new search happen in handleMessage. A SEARCH resets the page to
		// 1 and clears the old results.
		Message message = Message.obtain(myHandler);
		message.what = MyHandler.REFRESH_TITLE_BAR;
		message.obj = type;
		message.sendToTarget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.setOpen(false);
	}

	// ///////////////////////////////HANDLER/////////////////////////////////
	static class MyHandler extends Handler {

		final static int LOAD_DATA_FINISH = 10;
		final static int REFRESH_DATA_FINISH = 11;
		final static int REFRESH_TITLE_BAR = 12;
		final static int REFRESH_VIEW = 13;

		/**
		 * Holds the activity only through a WeakReference, so messages waiting in the queue do not
		 * keep a finished activity reachable.
		 */
		private WeakReference<CategorySearchSub> activity;

		public MyHandler(CategorySearchSub activity) {
			this.activity = new WeakReference<CategorySearchSub>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CategorySearchSub mActivity = activity.get();
			switch (msg.what) {
			// The adapter announces its new data before the list view leaves its load state.
			// msg.obj carries the isEnd flag from loadData.
			case LOAD_DATA_FINISH: {
				if (mActivity.mAdapter != null) {
					mActivity.mAdapter.notifyDataSetChanged();
				}
				mActivity.mListView.onLoadComplete((Boolean) msg.obj);
			}
				break;
			case REFRESH_DATA_FINISH: {
				if (mActivity.mAdapter != null) {
					mActivity.mAdapter.notifyDataSetChanged();
				}
				mActivity.mListView.onRefreshComplete((Boolean) msg.obj);
			}
				break;
			case REFRESH_TITLE_BAR: {
				SearchType type = (SearchType) msg.obj;
				mActivity.searchBarSub.setSearchType(type);
				mActivity.search(RefreshType.SEARCH);
			}
				break;
			case REFRESH_VIEW: {
				boolean isEmpty = (Boolean) msg.obj;
				mActivity.refreshView(isEmpty);
			}
				break;
			default:
				break;
			}
		}
	}
}
