/*
 * Shows a document library with a public section, a ViewPager of three lists (new, hot, VIP), and
 * a private section, switched through the LibrarySwitch box. Each list fetches numbered pages on a
 * new thread through a DocumentHelper, and the static page counters are reset to 1 on refresh or
 * advanced on load-more before the request is built. When a fetch finishes, the adapter gets the
 * documents, and loadData posts a delayed message to MyHandler, which notifies the adapter and
 * ends the list's refresh or load state with an is-last-page flag. The VIP and private lists are
 * shown only when LoginUtil reports a login, and onResume checks this again and reloads the
 * current tab.
 */
package com.altavex.slide.category.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.category.control.DocumentHelper;
import com.altavex.slide.category.control.DocumentListAdapter;
import com.altavex.slide.category.control.LibraryPageAdapter;
import com.altavex.slide.category.model.Document;
import com.altavex.slide.category.model.Type.PublicLibType;
import com.altavex.slide.category.model.Type.RefreshType;
import com.altavex.slide.category.model.Type.SearchType;
import com.altavex.slide.category.model.Type.UrlType;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.view.DocumentListView;
import com.altavex.slide.view.DocumentListView.OnLoadListener;
import com.altavex.slide.view.DocumentListView.OnRefreshListener;
import com.altavex.slide.view.LibraryBar;
import com.altavex.slide.view.LibraryBar.MyOnClickListener;
import com.altavex.slide.view.LibrarySwitch;
import com.altavex.slide.view.LibrarySwitch.BoxListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Library extends Activity implements BoxListener {

	// 加载和分页的标识
	private final static int LOAD_NEW_LIB_FINISH = 10;
	/**
	 * LOAD_* codes end a load-more and REFRESH_* codes end a pull-to-refresh; MyHandler maps each
	 * code to one adapter and list pair.
	 */
	private final static int REFRESH_NEW_LIB_FINISH = 11;
	private final static int LOAD_HOT_LIB_FINISH = 12;
	private final static int REFRESH_HOT_LIB_FINISH = 13;
	private final static int LOAD_VIP_LIB_FINISH = 14;
	private final static int REFRESH_VIP_LIB_FINISH = 15;
	private final static int PAGE_DATA_CHANGED = 16;
	private final static int REFRESH_PRIVATE_DATA_FINISH = 17;
	private final static int LOAD_PRIVATE_DATA_FINISH = 18;

	// 分页计数
	private static int private_lib_count = 1;
	/**
	 * The counters are static, so they outlive this activity and are shared by every instance;
	 * autoCount sets one before each request reads it.
	 */
	private static int count_new = 1;
	private static int count_hot = 1;
	private static int count_vip = 1;

	// 单段视图
	private DocumentListView listView_private;
	// 分页视图
	private DocumentListView listView1;// 最新
	private DocumentListView listView2;// 最热
	private DocumentListView listView3;// VIP

	/**
	 * Receives every completion message, so any list's adapter is only notified through this
	 * handler.
	 */
	private MyHandler myHandler;
	/**
	 * Set in onCreate and returned by getLibrary, so it holds the most recently created instance.
	 */
	private static Library library;

	private ViewPager viewPager;
	private List<View> viewList;
	private TextView tab0, tab1, tab2;
	private LibrarySwitch librarySwitch;
	private RelativeLayout layout_private, layout_public;
	private DocumentListAdapter adapter_private;
	private DocumentListAdapter mAdapter1, mAdapter2, mAdapter3;
	private LibraryBar libraryBar;
	/**
	 * The tab index last passed to changeTabBackground; onResume hands it to switchContent.
	 */
	private int currentIndex;
	/**
	 * The VIP page's container, which holds listView3 and the login prompt; the pager shows this
	 * view rather than listView3 itself.
	 */
	private View view_for_vip_unlogin;
	private LinearLayout layout_unLogedLayout;
	private TextView textView_unlog;
	private Button button_unlog;
	private LoginUtil loginUtil;
	
	// 其他参数
	private OnTitleBarClickedListener onTitleBarClickedListener;
	private LibraryPageAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_library);
		// Created before any fetch starts, because every completion posts to it.
		myHandler = new MyHandler(this);
		loginUtil  = new LoginUtil(this);
		library = this;
		// The public UI is built before initContent, since the first search fills mAdapter1 and
		// sets listView1's state.
		initPublicLibUI();
		initPrivateLibUI();
		initContent();
	}

	private void initPrivateLibUI() {
		layout_private = (RelativeLayout) findViewById(R.id.private_lib);
		adapter_private = new DocumentListAdapter(this);
		listView_private = (DocumentListView) findViewById(R.id.mListView);
		listView_private.setVerticalScrollBarEnabled(false);
		listView_private.setAdapter(adapter_private);

		// 为当前视图设置监听器
		listView_private.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				moreDocument(RefreshType.REFRESH);
			}
		});

		listView_private.setonLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				moreDocument(RefreshType.GET_MORE);
			}
		});

		listView_private.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is one less than the list position, so the row at position 1
				// becomes index 0.
				adapter_private.setIndex(position - 1);
				adapter_private.notifyDataSetChanged();
			}
		});

		listView_private.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The busy flag stays set while the finger is down or moving and clears on
				// ACTION_UP; returning false lets the list still scroll and take clicks.
				adapter_private
						.setFlagBusy(event.getAction() == MotionEvent.ACTION_UP ? false
								: true);
				return false;
			}
		});
	}

	private void moreDocument(RefreshType refreshType) {
		// The counter must change before setIndex reads it below, so that a load-more after page 1
		// asks for page 2.
		autoCount(refreshType);
		DocumentHelper documentHelper = new DocumentHelper(
				UrlType.GetPrivateSlidesList2, refreshType) {

			@Override
			public void onFailed() {
				// Any failure ends a load-more with isEnd true, which marks the private list as
				// having no more pages, even when the call was a refresh.
				loadData(1, true);
			}

			@Override
			public void onDone(RefreshType refreshType,
					List<Document> documents, int currenrIndex, int totalPage) {
				switch (refreshType) {
				case GET_MORE:
					adapter_private.addSpareeArrayItem(documents);
					// isEnd is true only when the returned page equals the total, for example page
					// 3 of 3.
					loadData(1, currenrIndex == totalPage ? true : false);
					break;
				case REFRESH:
					adapter_private.refreshSparseArray(documents);
					loadData(0, currenrIndex == totalPage ? true : false);
					break;
				default:
					break;
				}
			}
		};
		// The private list request carries the login session id.
		documentHelper.setSessionid(loginUtil.getLoginSessionId());
		documentHelper.setIndex(private_lib_count);
		// The request runs on its own thread, and results reach the UI only through loadData and
		// myHandler.
		new Thread(documentHelper).start();
	}

	private void autoCount(RefreshType refreshType) {
		switch (refreshType) {
		case GET_MORE:
			private_lib_count++;
			break;
		case REFRESH:
			private_lib_count = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Waits 300 ms on a new thread and then posts to myHandler, so notifying the adapter and
	 * completing the list happen on the handler's thread; type 0 ends a refresh and type 1 ends a
	 * load-more.
	 */
	public void loadData(final int type, final boolean isEnd) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain(myHandler);
				// The end flag travels boxed in obj, and MyHandler casts it back to Boolean.
				msg.obj = isEnd;
				if (type == 0) {
					msg.what = REFRESH_PRIVATE_DATA_FINISH;
				} else if (type == 1) {
					msg.what = LOAD_PRIVATE_DATA_FINISH;
				}
				msg.sendToTarget();
			};
		}.start();
	}

	private void initPublicLibUI() {
		libraryBar = (LibraryBar) findViewById(R.id.lib_bar);
		layout_public = (RelativeLayout) findViewById(R.id.public_lib);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewList = new ArrayList<View>();

		tab0 = (TextView) findViewById(R.id.textView_new);
		tab1 = (TextView) findViewById(R.id.textView_hot);
		tab2 = (TextView) findViewById(R.id.textView_vip);

		tab0.setOnClickListener(new MyClickListener(0));
		tab1.setOnClickListener(new MyClickListener(1));
		tab2.setOnClickListener(new MyClickListener(2));

		// This runs before initLibrarySwitch, so librarySwitch is still null here, and
		// changeTabBackground checks for that.
		changeTabBackground(0);

		// BoxListener
		initLibrarySwitch();

		LayoutInflater inflater = LayoutInflater.from(this);
		listView1 = (DocumentListView) inflater.inflate(
				R.layout.view_pager_list, null);
		listView2 = (DocumentListView) inflater.inflate(
				R.layout.view_pager_list, null);
		view_for_vip_unlogin = inflater.inflate(
				R.layout.layout_for_vip_tab, null);
		// The VIP list starts hidden behind the login prompt until switchContent finds a login.
		listView3 = (DocumentListView) view_for_vip_unlogin.findViewById(R.id.mListView);
		layout_unLogedLayout = (LinearLayout) view_for_vip_unlogin.findViewById(R.id.unlog);
		listView3.setVisibility(View.GONE);
		layout_unLogedLayout.setVisibility(View.VISIBLE);
		textView_unlog = (TextView) view_for_vip_unlogin.findViewById(R.id.unlogin_alert);
		textView_unlog.setText(this.getString(R.string.login_first));
		button_unlog = (Button) view_for_vip_unlogin.findViewById(R.id.loginBtn);
		button_unlog.setText(this.getString(R.string.log_in));

		listView1.setVerticalScrollBarEnabled(false);
		listView2.setVerticalScrollBarEnabled(false);
		listView3.setVerticalScrollBarEnabled(false);

		mAdapter1 = new DocumentListAdapter(this);
		mAdapter2 = new DocumentListAdapter(this);
		mAdapter3 = new DocumentListAdapter(this);

		listView1.setFocusable(true);
		listView2.setFocusable(true);
		listView3.setFocusable(true);
		
		listView1.setAdapter(mAdapter1);
		listView2.setAdapter(mAdapter2);
		listView3.setAdapter(mAdapter3);

		// The order of viewList sets the page indexes 0, 1 and 2 that the tab listeners and
		// onPageSelected use.
		viewList.add(listView1);
		viewList.add(listView2);
		viewList.add(view_for_vip_unlogin);
		pageAdapter = new LibraryPageAdapter(viewList);

		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		setListenerForListView(mAdapter1, listView1, PublicLibType.NEW);
		setListenerForListView(mAdapter2, listView2, PublicLibType.HOT);
		setListenerForListView(mAdapter3, listView3, PublicLibType.VIP);

		setListenerForLibraryBar();

		setListenerForUnLogButton();
	}

	private void setListenerForUnLogButton() {
		button_unlog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inteneToLogin();
			}
		});
	}
	
	private void inteneToLogin() {
		// The login screen slides in from the right; on return, onResume checks the login again.
		startActivity(new Intent(Library.this, AcountLogin.class));
		overridePendingTransition(R.anim.anim_in_from_right,
				R.anim.anim_out_to_left);
	}

	private void initLibrarySwitch() {
		librarySwitch = LibrarySwitch.getLibrarySwitch(this);
		librarySwitch.setOnBoxListener(this);
	}

	private void setListenerForLibraryBar() {
		libraryBar.setMyOnClickListener(new MyOnClickListener() {
			@Override
			public void onTitleClicked(boolean isPrivateLiv) {
				// The switch is rebuilt if it is missing before the popup is toggled.
				if (librarySwitch == null) {
					initLibrarySwitch();
				}
				librarySwitch.clickPopWindow();
				onTitleBarClickedListener.onTitleClicked(isPrivateLiv);
			}

			@Override
			public void onSearchClicked() {
				onTitleBarClickedListener.onSearchClicked();
			}

			@Override
			public void onMenuClicked() {
				onTitleBarClickedListener.onMenuClicked();
			}
		});
	}

	private void initContent() {
		// 显示公共最新图书
		search(RefreshType.REFRESH, PublicLibType.NEW);
	}

	/**
	 * Position 1 always refreshes the hot list. Position 2 refreshes the VIP list only when logged
	 * in, and otherwise shows the login prompt. Position 0 does nothing, so returning to the new
	 * tab keeps its loaded data.
	 */
	private void switchContent(int position) {
		PublicLibType currenType = null;

		switch (position) {
		case 1: {
			currenType = PublicLibType.HOT;
			break;
		}
		case 2: {
			if (loginUtil.isLoged()) {
				currenType = PublicLibType.VIP;
				layout_unLogedLayout.setVisibility(View.GONE);
				listView3.setVisibility(View.VISIBLE);
			} else {//当没有登陆的状态
				currenType = null;
				layout_unLogedLayout.setVisibility(View.VISIBLE);
				listView3.setVisibility(View.GONE);
			}
			// The page adapter is notified after the VIP container changes which child is visible.
			pageAdapter.notifyDataSetChanged();
			break;
		}
		}

		if (currenType != null) {
			search(RefreshType.REFRESH, currenType);
		}
	}

	/**
	 * Each tab view gets one instance that holds its page index.
	 */
	public class MyClickListener implements OnClickListener {
		private int index = 0;

		public MyClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// A new page's onPageSelected loads it; only the page already shown loads here.
			if (viewPager.getCurrentItem() == index) {
				switchContent(index);
			} else {
				viewPager.setCurrentItem(index);
			}
		}
	}

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		// Fired when the pager moves to a page, whether by swipe or by setCurrentItem from a tab
		// click.
		public void onPageSelected(int arg0) {
			changeTabBackground(arg0);
			switchContent(arg0);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Wires the refresh, load-more, click and touch listeners for one public list; the captured
	 * type decides which request and which adapter each listener uses.
	 */
	private void setListenerForListView(
			final DocumentListAdapter documentListAdapter,
			DocumentListView refreshListView, final PublicLibType type) {
		// 为当前视图设置监听器
		refreshListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				search(RefreshType.REFRESH, type);
			}
		});

		refreshListView.setonLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				search(RefreshType.GET_MORE, type);
			}
		});

		refreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				documentListAdapter.setIndex(position - 1);
				documentListAdapter.notifyDataSetChanged();
			}
		});

		refreshListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The adapter is chosen by type, and each call pairs the type with its own
				// adapter.
				switch (type) {
				case NEW:
					mAdapter1.setFlagBusy(event.getAction() == MotionEvent.ACTION_UP ? false : true);
					break;
				case HOT:
					mAdapter2.setFlagBusy(event.getAction() == MotionEvent.ACTION_UP ? false : true);
					break;
				case VIP:
					mAdapter3.setFlagBusy(event.getAction() == MotionEvent.ACTION_UP ? false : true);
					break;
				default:
					break;
				}

				return false;
			}
		});
	}

	private void search(final RefreshType refreshType,
			final PublicLibType type) {
		// The counter must be set before getCount is read below.
		autoCount(refreshType, type);
		DocumentHelper documentHelper = new DocumentHelper(getSearchType(type),
				refreshType) {

			@Override
			public void onFailed() {
				// A failure is reported as the end of a load-more with no more pages, whichever
				// request failed.
				loadData(1, true, type);
			}

			@Override
			public void onDone(RefreshType refreshType,
					List<Document> documents, int currenrIndex, int totalPage) {
				// The branch follows the captured type, and refreshType only decides whether the
				// adapter's data is replaced or added to.
				switch (type) {
				case NEW:
					if (refreshType == RefreshType.REFRESH) {
						mAdapter1.refreshSparseArray(documents);
						loadData(0, currenrIndex == totalPage ? true : false,
								type);
					} else {
						mAdapter1.addSpareeArrayItem(documents);
						loadData(1, currenrIndex == totalPage ? true : false,
								type);
					}
					break;
				case HOT:
					if (refreshType == RefreshType.REFRESH) {
						mAdapter2.refreshSparseArray(documents);
						loadData(0, currenrIndex == totalPage ? true : false,
								type);
					} else {
						mAdapter2.addSpareeArrayItem(documents);
						loadData(1, currenrIndex == totalPage ? true : false,
								type);
					}
					break;
				case VIP:
					if (refreshType == RefreshType.REFRESH) {
						mAdapter3.refreshSparseArray(documents);
						loadData(0, currenrIndex == totalPage ? true : false,
								type);
					} else {
						mAdapter3.addSpareeArrayItem(documents);
						loadData(1, currenrIndex == totalPage ? true : false,
								type);
					}
					break;
				default:
					break;
				}
				// This is posted at once, ahead of the completion message that loadData sends 300
				// ms later.
				Message msg = Message.obtain(myHandler);
				msg.what = PAGE_DATA_CHANGED;
				msg.sendToTarget();
			}
		};
		// For example, a refresh followed by two load-mores asks for pages 1, 2 and 3.
		documentHelper.setIndex(getCount(type));
		new Thread(documentHelper).start();
	}

	/**
	 * Records the index for onResume, calls recyclePopupWindow on the switch if it exists, and
	 * gives only the chosen tab of the three the hover background.
	 */
	private void changeTabBackground(int position) {
		currentIndex = position;
		if (librarySwitch != null)
			librarySwitch.recyclePopupWindow();
		for (int i = 0; i < 3; i++) {
			if (i == position) {
				getTextView(i).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.lib_nav_hover));
			} else {
				getTextView(i).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.lib_nav_basic));
			}
		}
	}

	/**
	 * Any index other than 0, 1 or 2 gives null.
	 */
	private TextView getTextView(int i) {
		TextView view = null;
		switch (i) {
		case 0:
			view = tab0;
			break;
		case 1:
			view = tab1;
			break;
		case 2:
			view = tab2;
			break;
		}
		return view;
	}

	/**
	 * A refresh resets the given type's counter to 1 and any other refresh type adds one; the
	 * other two counters are not touched.
	 */
	private void autoCount(RefreshType refreshType, PublicLibType type) {
		switch (type) {
		case NEW:
			if (refreshType == RefreshType.REFRESH) {
				count_new = 1;
			} else {
				count_new++;
			}
			break;
		case HOT:
			if (refreshType == RefreshType.REFRESH) {
				count_hot = 1;
			} else {
				count_hot++;
			}
			break;
		case VIP:
			if (refreshType == RefreshType.REFRESH) {
				count_vip = 1;
			} else {
				count_vip++;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Falls back to page 1 when the type has no counter.
	 */
	private int getCount(PublicLibType type) {
		int count = 1;
		switch (type) {
		case NEW:
			count = count_new;
			break;
		case HOT:
			count = count_hot;
			break;
		case VIP:
			count = count_vip;
			break;
		default:
			break;
		}

		return count;
	}

	/**
	 * Any type other than HOT or VIP requests the new list.
	 */
	private UrlType getSearchType(PublicLibType type) {
		UrlType searchType = null;
		switch (type) {
		case NEW:
			searchType = UrlType.GetNewPublicSlidesList;
			break;
		case HOT:
			searchType = UrlType.GetHotPublicSlidesList;
			break;
		case VIP:
			searchType = UrlType.GetVipPublicSlidesList;
			break;
		default:
			searchType = UrlType.GetNewPublicSlidesList;
			break;
		}

		return searchType;
	}

	/**
	 * Maps the pair to one of six codes, for example (0, HOT) to REFRESH_HOT_LIB_FINISH and (1,
	 * VIP) to LOAD_VIP_LIB_FINISH.
	 */
	public void loadData(final int type, final boolean isEnd,
			final PublicLibType libType) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain(myHandler);
				msg.obj = isEnd;
				switch (type) {
				case 0:
					switch (libType) {
					case NEW:
						msg.what = REFRESH_NEW_LIB_FINISH;
						break;
					case HOT:
						msg.what = REFRESH_HOT_LIB_FINISH;
						break;
					case VIP:
						msg.what = REFRESH_VIP_LIB_FINISH;
						break;
					default:
						break;
					}
					break;
				case 1:
					switch (libType) {
					case NEW:
						msg.what = LOAD_NEW_LIB_FINISH;
						break;
					case HOT:
						msg.what = LOAD_HOT_LIB_FINISH;
						break;
					case VIP:
						msg.what = LOAD_VIP_LIB_FINISH;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

				msg.sendToTarget();
			};
		}.start();

	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, and killMe then adds the slide-out-to-the-right
		// animation.
		super.onBackPressed();
		killMe();
	}

	private void killMe() {
		finish();
		overridePendingTransition(R.anim.anim_in_from_left,
				R.anim.anim_out_to_right);
	}

	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep it reachable.
	 */
	static class MyHandler extends Handler {

		private WeakReference<Library> libraryReference;
		private Library library;

		public MyHandler(Library library) {
			libraryReference = new WeakReference<Library>(library);
		}

		@Override
		public void handleMessage(Message msg) {
			// The field is read again from the reference for every message.
			library = libraryReference.get();
			switch (msg.what) {
			case LOAD_NEW_LIB_FINISH:
				loadFinish(library.mAdapter1, library.listView1, msg.obj);
				break;
			case REFRESH_NEW_LIB_FINISH:
				refreshFinish(library.mAdapter1, library.listView1, msg.obj);
				break;
			case LOAD_HOT_LIB_FINISH:
				loadFinish(library.mAdapter2, library.listView2, msg.obj);
				break;
			case REFRESH_HOT_LIB_FINISH:
				refreshFinish(library.mAdapter2, library.listView2, msg.obj);
				break;
			case LOAD_VIP_LIB_FINISH:
				loadFinish(library.mAdapter3, library.listView3, msg.obj);
				break;
			case REFRESH_VIP_LIB_FINISH:
				refreshFinish(library.mAdapter3, library.listView3, msg.obj);
				break;
			case REFRESH_PRIVATE_DATA_FINISH:
				refreshFinish(library.adapter_private,
						library.listView_private, msg.obj);
				break;
			case LOAD_PRIVATE_DATA_FINISH:
				loadFinish(library.adapter_private, library.listView_private,
						msg.obj);
				break;
			case PAGE_DATA_CHANGED:
				// The same viewList is handed back to the page adapter before it is notified, so
				// the pager picks up changed page contents.
				library.pageAdapter.setViewLists(library.viewList);
				library.pageAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		/**
		 * The adapter is notified before the list is told that its refresh has ended, with the
		 * is-last-page flag.
		 */
		private void refreshFinish(BaseAdapter adapter,
				DocumentListView refreshListView, Object obj) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			refreshListView.onRefreshComplete((Boolean) obj);
		}

		/**
		 * Same as refreshFinish, but it ends a load-more through onLoadComplete.
		 */
		private void loadFinish(BaseAdapter adapter,
				DocumentListView refreshListView, Object obj) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			refreshListView.onLoadComplete((Boolean) obj);
		}
	}

	@Override
	public void onBoxClicked(SearchType type, String content) {
		libraryBar.setTitle(content);
		switchLib(type);
	}

	/**
	 * Switching to public only changes visibility and fetches nothing. Switching to private checks
	 * the login and refreshes the private list from page 1.
	 */
	private void switchLib(SearchType type) {
		switch (type) {
		case PUBLIC:
			layout_public.setVisibility(View.VISIBLE);
			layout_private.setVisibility(View.INVISIBLE);
			break;
		case PRIVATE:
			layout_public.setVisibility(View.INVISIBLE);
			layout_private.setVisibility(View.VISIBLE);
			showPrivateLib();
			moreDocument(RefreshType.REFRESH);
			break;
		default:
			break;
		}
	}

	/**
	 * When logged in, shows the private list and hides the prompt. Otherwise it shows the prompt
	 * and makes its button open the login screen.
	 */
	public void showPrivateLib() {
		TextView view = (TextView) findViewById(R.id.unlogin_alert);
		Button button = (Button) findViewById(R.id.loginBtn);
		if (loginUtil.isLoged()) {
			view.setVisibility(View.GONE);
			listView_private.setVisibility(View.VISIBLE);
			button.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(this.getString(R.string.login_first));
			button.setVisibility(View.VISIBLE);
			listView_private.setVisibility(View.INVISIBLE);
			
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					inteneToLogin();
				}
			});
		}
	}

	/**
	 * Must be called before the title bar is used, because the bar listener calls it without
	 * checking for null.
	 */
	public void setOnTitleClickedListener(OnTitleBarClickedListener onTitleClickedListener) {
		this.onTitleBarClickedListener = onTitleClickedListener;
	}
	
	public interface OnTitleBarClickedListener {
		void onTitleClicked(boolean isPrivateLiv);

		void onSearchClicked();

		void onMenuClicked();
	}
	
	/**
	 * Returns null until an instance has run onCreate.
	 */
	public static Library getLibrary() {
		return library;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The login state may have changed while away, for example on the login screen, so the
		// private view is checked again.
		showPrivateLib();
		// Each adapter's open flag is cleared on every resume.
		mAdapter1.setOpen(false);
		mAdapter2.setOpen(false);
		mAdapter3.setOpen(false);
		adapter_private.setOpen(false);
		// Reloads the hot or VIP tab when it is current, so a login from the VIP prompt shows and
		// refreshes the VIP list; tab 0 is not reloaded.
		switchContent(currentIndex);
	}
	
}
