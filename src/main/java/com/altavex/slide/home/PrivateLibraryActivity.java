/*
 * Shows the signed-in user's private library as a paged list, fetched through OnLineLibraryUtil
 * with this activity registered as its HttpCallBack. When a session exists and the network is up,
 * a worker thread asks for the page count and then page 1. Every callback hands its result to
 * privateHandler, so views change only on the main thread. The count answer adds a "more" footer
 * when pages remain, and each list answer appends rows. While the screen is paused, answers are
 * dropped and flagged, and onResume asks for them again.
 */
package com.altavex.slide.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.home.control.PrivateOnlineListAdapter;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.OnLineLibraryUtil;
import com.altavex.slide.home.util.PPtLibraryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrivateLibraryActivity extends Activity implements
	OnLineLibraryUtil.HttpCallBack {
	
	private LinearLayout privateLibraryProgress;
	private PrivateOnlineListAdapter privateOnlineListAdapter;
	private List<PPtLibraryInfo> privateLibraryInfos;
	/**
	 * Shown in place of the list when a request fails or there is no connection.
	 */
	private TextView libraryNetDis;
	/**
	 * Null until addPageMore inflates the footer, which is why the list handler checks it before
	 * hiding it.
	 */
	private TextView moreTextView;
	private LinearLayout loadProgressBar;
	
	/*登录信息的常量*/
	private static final int HANDLER_LOGINRETURN = 1001;
	/*返回加载资料信息*/
	private static final int HANDLER_GETPRIVATEPPTLIST = 1002;
	/*返回网络错误*/
	private static final int HANDLER_NETWORKDISALBE = 1003;
	/*我的文库初次加载*/
	private static final int HANDLER_PRIVATEADDMORE = 1004;
	private static final int HANDLER_TOUCHMORE = 1005;
	/*标记当前页面的onPause的状态*/
	private boolean privateIsOnPause = true;
	/**
	 * The 1-based page last requested. pageCount is the server's total and stays 0 until a count
	 * arrives, so every "pageNum < pageCount" test is false before then.
	 */
	private int pageNum = 1;
	private int pageCount = 0;
	/**
	 * Runs every network request off the main thread; the util is called only from these workers
	 * or the AsyncTask.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(2);
	private TextView myLibrary;
	private TextView myLibraryRe;
	private TextView notLogin;
	
	private GetPrivatePPtInfoListAsyncTask getPrivatePPtInfoListAsyncTask;
	/** Set when an answer came while paused and was dropped; onResume asks for it again. */
	private boolean countDropped, listDropped;
	private OnLineLibraryUtil libraryUtil;
	private TouchMoreListView privateOnLinePPtListView;
	
	
	/**
	 * 回调函数的处理
	 */
	private Handler privateHandler = new Handler(){
		// Runs on the main thread because the Handler is created during activity construction, so
		// each case may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LOGINRETURN:
				/*登录*/
				int loginReturn = msg.arg1;
				break;
			// The footer is added only when more than one page exists: with pageCount 3 and
			// pageNum 1 it is added, with pageCount 1 it is not.
			case HANDLER_PRIVATEADDMORE:
				if(pageNum < pageCount){
					/*必须在加载前设置加载更多 页面的视图显示 */
					addPageMore();
					privateOnlineListAdapter.notifyDataSetChanged();
					privateOnLinePPtListView.onRefreshComplete();
				}
				break;
			case HANDLER_NETWORKDISALBE:
				privateLibraryProgress.setVisibility(View.GONE);
				libraryNetDis.setVisibility(View.VISIBLE);
				privateOnLinePPtListView.onRefreshComplete();
				break;
			// Appends the page's rows and then decides the footer: with pageNum 2 and pageCount 2
			// the more link is hidden, with pageCount 3 it stays visible.
			case HANDLER_GETPRIVATEPPTLIST:
				if(loadProgressBar != null) {
					loadProgressBar.setVisibility(View.GONE);
				}
				privateLibraryProgress.setVisibility(View.GONE);
				// obj is always the non-null list set by onReturnPrivatePPtInfoList.
				privateLibraryInfos.addAll((List<PPtLibraryInfo>) msg.obj);
				privateOnlineListAdapter.notifyDataSetChanged();
				privateOnLinePPtListView.onRefreshComplete();
				if(pageNum < pageCount){
					moreTextView.setVisibility(View.VISIBLE);
				} else {
					if(moreTextView != null){
						moreTextView.setVisibility(View.GONE);
					}
				}
				break;
			// Hides the footer spinner and shows the more link again, unless the last page has
			// been reached.
			case HANDLER_TOUCHMORE:
				/*在加入触屏加载更多功能的时候运用的handler*/
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				if(pageNum >= pageCount){
					moreTextView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_library);
		initView();
		initListener();
		
		LoginUtil loginUtil = new LoginUtil(this);
		/*初始化工具类*/
		libraryUtil = OnLineLibraryUtil.getLibraryUtil(this);
		
		// Must be registered before any request is submitted, or the answers would not reach this
		// activity.
		libraryUtil.setHttpCallBack(this);
		/*当sessionId存在*/
		if (loginUtil.isHaveLogined()) {
			/*网络可用时加载*/
			if (connectNetwork()) {
				// The count is asked for before the first page, so pageCount can already be set
				// when the first rows are handled.
				executorService.submit(new Runnable() {
					
					@Override
					public void run() {
						/*获取页数*/
						libraryUtil.getPrivatePPtLibraryPageCount();
						/*设置PPt列表数据，相当于获取资料数据*/
						libraryUtil.getPrivatePPtLibraryInfoList(pageNum);
					}
				});
			}
		} else {
			// Without a session nothing is requested; the spinner gives way to the not-logged-in
			// notice.
			privateLibraryProgress.setVisibility(View.GONE);
			notLogin.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void initView() {
		privateLibraryProgress = (LinearLayout) findViewById(R.id.libraryProgress);
		privateOnLinePPtListView = (TouchMoreListView) findViewById(R.id.onLinePPtListView);
		/*初始化数据源对象*/
		privateLibraryInfos = new ArrayList<PPtLibraryInfo>();
		/*初始化listview适配器*/
		privateOnlineListAdapter = new PrivateOnlineListAdapter(this, privateLibraryInfos);
		privateOnLinePPtListView.setAdapter(privateOnlineListAdapter);
		// Pull-to-refresh clears the rows and starts again at page 1. The page count is not asked
		// for again, so pageCount keeps its earlier value.
		privateOnLinePPtListView.setonRefreshListener(new TouchMoreListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				privateLibraryInfos.clear();
				privateOnlineListAdapter.notifyDataSetChanged();
				pageNum = 1;
				// When offline, connectNetwork has already posted the network error message, which
				// ends the refresh spinner.
				if(connectNetwork()) {
					executorService.submit(new Runnable() {
						@Override
						public void run() {
							libraryUtil.getPrivatePPtLibraryInfoList(pageNum);
						}
					});
				}
			}
		});
		
		myLibrary = (TextView) findViewById(R.id.myLibrary);
		myLibraryRe = (TextView) findViewById(R.id.myLibraryRe);
		libraryNetDis = (TextView) findViewById(R.id.libraryNetDis);
		notLogin = (TextView) findViewById(R.id.notLogin);
	}
	
	private void initListener() {
		
	}
	
	@Override
	public void onLogined(Map<String, Object> map) {
		Object sessionId = map.get("sessionId");
		if(!privateIsOnPause){
			/*必须先判断当前页面是否可见，否则即使返回操作也会操作ui，导致不可知错误*/
			Message msg = new Message();
			msg.what = HANDLER_LOGINRETURN;
			if (sessionId != null) {
				msg.arg1 = 1;
				SlideApplication.sessionId = sessionId.toString();
			}
			privateHandler.sendMessage(msg);
		}
	}

	@Override
	public void onRegisterReturn(Map<String, Object> registerInfo) {
	}

	/**增加页面*/
	private void addPageMore(){
		// Each call inflates a new footer and repoints moreTextView and loadProgressBar at it.
		View view = LayoutInflater.from(this).inflate(R.layout.touch_more_bottom, null);
		moreTextView = (TextView) view.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
		moreTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// pageNum is raised on the main thread before submitting, so the worker asks
					// for the next page, whose rows are appended to those already shown.
					pageNum += 1;
					executorService.submit(new Runnable() {
							
						@Override
						public void run() {
							libraryUtil.getPrivatePPtLibraryInfoList(pageNum);
						}
					});
			}
		});
		privateOnLinePPtListView.addFooterView(view);
	}
	
	@Override
	public void onReturnPublicPPtInfoList(List<PPtLibraryInfo> pptInfoList) {}

	@Override
	public void onReturnPublicPPtLibraryPageCount(int pageCount) {}

	@Override
	public void onReturnPrivatePPtLibraryPageCount(int pageCount) {
		// -1 marks a network failure; that error is posted even while paused.
		if(pageCount == -1){
			/*当为返回网络错误时-1*/
			Message msg = new Message();
			msg.what = HANDLER_NETWORKDISALBE;
			privateHandler.sendMessage(msg);
		} else {
			// A count arriving while paused is not stored; countDropped makes onResume ask for it
			// again.
			if(!privateIsOnPause){
				this.pageCount = pageCount;
				Message msg = new Message();
				msg.what = HANDLER_PRIVATEADDMORE;
				privateHandler.sendMessage(msg);
			} else {
				countDropped = true;
			}
		}
	}

	@Override
	public void onReturnPrivatePPtInfoList(List<PPtLibraryInfo> pptInfoList) {
		// A null list means the request failed, so the network error view is shown.
		if(!privateIsOnPause){
			if (pptInfoList != null) {
				// The rows are added on the UI thread with the notify (a layout between them throws).
				Message msg = new Message();
				msg.obj = pptInfoList;
				msg.what = HANDLER_GETPRIVATEPPTLIST;
				privateHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = HANDLER_NETWORKDISALBE;
				privateHandler.sendMessage(msg);
			}
		} else {
			listDropped = true;
		}
	}
	
	@Override
	protected void onPause() {
		// Set before super.onPause so callbacks that arrive from here on are dropped and flagged.
		privateIsOnPause = true;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		privateIsOnPause = false;
		super.onResume();
		// Only what was dropped is asked for again. Offline, the flags stay set, so the next
		// resume retries.
		if((countDropped || listDropped) && connectNetwork()) {
			// Copies are taken before clearing, so a drop that happens while this request runs
			// sets the flags afresh for a later resume.
			final boolean count = countDropped, list = listDropped;
			countDropped = listDropped = false;
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					if(count) libraryUtil.getPrivatePPtLibraryPageCount();
					if(list) libraryUtil.getPrivatePPtLibraryInfoList(pageNum);
				}
			});
		}
	}
	
//----------------------------------判断是否有网络连接--------------------------	
	
	/**网络接入判断*/
	private boolean connectNetwork(){
		String netIp = SlideApplication.getLocalIp(this);
		if(netIp == null || "0.0.0.0".equals(netIp)) {
			Message msg = new Message();
			msg.what = HANDLER_NETWORKDISALBE;
			privateHandler.sendMessage(msg);
			return false;
		} else {
			return true;
		}
	}
	
/**
 * Waits three seconds, then asks for the page count and the current page on a background thread.
 */
class GetPrivatePPtInfoListAsyncTask extends AsyncTask<Void, Void, Void>{

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		libraryUtil.getPrivatePPtLibraryPageCount();
		libraryUtil.getPrivatePPtLibraryInfoList(pageNum);
		return null;
	}
	
}
	
	
}
