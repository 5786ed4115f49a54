/*
 * Shows a paged list of public presentation entries fetched from an online library. Requests run
 * on a two-thread pool through OnLineLibraryUtil, whose callbacks on this activity post Messages
 * to a main-thread Handler that updates views and appends results to the list the adapter shows.
 * On create, the page count and the first page are requested. A count answer may add a "more"
 * footer whose clicks request the next page, and pull-to-refresh clears the list and reloads page
 * 1. A static pause flag makes callbacks drop answers while paused and record them so onResume
 * asks again; a missing local IP is shown as a network message.
 */
package com.altavex.slide.home;

import android.app.Activity;
import android.content.res.Resources;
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
import com.altavex.slide.home.control.PublicOnlineListAdapter;
import com.altavex.slide.home.util.OnLineLibraryUtil;
import com.altavex.slide.home.util.PPtLibraryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the library callbacks so answers from worker threads arrive here; each callback hands
 * its result to publicLibraryHandler instead of touching views itself.
 */
public class PublicLibraryActivity extends Activity implements OnLineLibraryUtil.HttpCallBack{

    private OnLineLibraryUtil libraryUtil;
    
    private TextView myLibrary;
    private TextView myLibraryRe;
    private TextView libraryNetDis;
    
    /**
     * pageNum is the 1-based page last requested; pageCount stays 0 until the count answer
     * arrives, so a list answer that comes first finds pageNum >= pageCount and hides the more
     * text.
     */
    private int pageNum = 1;
    private int pageCount = 0;
    
    private LinearLayout libraryProgress;
    private TouchMoreListView onLinePPtListView;
    private List<PPtLibraryInfo> libraryInfos;
    private PublicOnlineListAdapter onlineListAdapter;
    
    private TextView moreTextView;
    private LinearLayout loadProgressBar;
    
    /**
     * The what codes that the callbacks and connectNetwork post to publicLibraryHandler.
     */
    private static final int PUBLICLIBRARY_HANDLER_LOGINRETURN = 1001;
    private static final int PUBLICLIBRARY_HANDLER_GETPPTLIST = 1002;
    private static final int PUBLICLIBRARY_HANDLER_NETWORKDISALBE = 1003;
    private static final int PUBLICLIBRARY_HANDLER_ADDMORE = 1004;
    private static final int PUBLICLIBRARY_HANDLER_TOUCHMORE = 1005;
    private Handler publicLibraryHandler = null;
    
    private GetPublicPPtInfoListAsyncTask getPublicPPtInfoListAsyncTask;
    
    /** Set when an answer came while paused and was dropped; onResume asks for it again. */
    private boolean countDropped, listDropped;
    
    /**
     * Two threads let requests from separate submissions overlap, while each submitted runnable
     * makes its own calls one after another.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2);
    
    private Resources resources;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_library);
        
        libraryInfos = new ArrayList<PPtLibraryInfo>();
        resources = this.getResources();
        
        libraryUtil = OnLineLibraryUtil.getLibraryUtil(this);
        // Registers this activity as the receiver of the util's answers before any request is
        // submitted below.
        libraryUtil.setHttpCallBack(this);
        SlideApplication.publicIsOnPause = false; // not an earlier paused library's flag: answers may come before onResume
        
        initView();
        initListener();
        
        // Built without a looper argument, so it runs on the main thread that calls onCreate; it
        // must exist before the first connectNetwork call, which posts to it.
        publicLibraryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PUBLICLIBRARY_HANDLER_TOUCHMORE: {
                        moreTextView.setVisibility(View.GONE);
                        loadProgressBar.setVisibility(View.VISIBLE);
                        onLinePPtListView.requestLayout();
                        onlineListAdapter.notifyDataSetChanged();
                        onLinePPtListView.onRefreshComplete();
                        break;
                    }
                    case PUBLICLIBRARY_HANDLER_LOGINRETURN: {
                        int visble = msg.arg1;
                        break;
                    }
                    case PUBLICLIBRARY_HANDLER_GETPPTLIST: {
                        // loadProgressBar and moreTextView stay null until addPageMore has built
                        // the footer, hence the null checks.
                        if (loadProgressBar != null) {
                            loadProgressBar.setVisibility(View.GONE);
                        }
                        libraryProgress.setVisibility(View.GONE);
                        // msg.obj is the list passed to onReturnPublicPPtInfoList; it is appended,
                        // so earlier pages stay in the shown list.
                        libraryInfos.addAll((List<PPtLibraryInfo>) msg.obj);
                        onlineListAdapter.notifyDataSetChanged();
                        onLinePPtListView.onRefreshComplete();
                        onLinePPtListView.setVisibility(View.VISIBLE);
                        // With pageCount 3, after page 3 arrives pageNum is 3 and the more text
                        // hides; after page 2 it stays visible.
                        if (pageNum >= pageCount) {
                            if (moreTextView != null) {
                                moreTextView.setVisibility(View.GONE);
                            }
                        } else {
                            if (moreTextView != null) {
                                moreTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    // Only hides the spinner and shows the network text; entries already in the
                    // list stay.
                    case PUBLICLIBRARY_HANDLER_NETWORKDISALBE: {
                        libraryProgress.setVisibility(View.GONE);
                        libraryNetDis.setVisibility(View.VISIBLE);
                        onLinePPtListView.onRefreshComplete();
                        break;
                    }
                    case PUBLICLIBRARY_HANDLER_ADDMORE: {
                        // Posted after the count arrives; with pageCount 1 and pageNum 1 no footer
                        // is added, so a single page never offers more.
                        if (pageNum < pageCount) {
                            addPageMore();
                            onlineListAdapter.notifyDataSetChanged();
                            onLinePPtListView.onRefreshComplete();
                        }
                        break;
                    }
                }
            }
        };
        
        if(connectNetwork()){
            executorService.submit(new Runnable() {
               
                @Override
                public void run() {
                    // Count first, then the first page, in order on one pool thread.
                    libraryUtil.getPublicPPtLibraryPageCount();
                    libraryUtil.getPublicPPtLibraryInfoList(pageNum);
                }
            });
            
        }
    }
    
    private void initView() {
        libraryProgress = (LinearLayout) findViewById(R.id.publicLibraryProgress);
        
        onLinePPtListView = (TouchMoreListView) findViewById(R.id.publicPPtListView);
        onLinePPtListView.setVisibility(View.GONE);
        onlineListAdapter = new PublicOnlineListAdapter(this, libraryInfos);
        onLinePPtListView.setAdapter(onlineListAdapter);
        
        myLibrary = (TextView) findViewById(R.id.myLibrary);
        myLibraryRe = (TextView) findViewById(R.id.myLibraryRe);
        
        libraryNetDis = (TextView) findViewById(R.id.publicLibraryNetDis);
        onLinePPtListView.setonRefreshListener(new TouchMoreListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The list is cleared and pageNum reset on the main thread before the request is
                // queued; pageCount keeps its last value.
                libraryInfos.clear();
                onlineListAdapter.notifyDataSetChanged();
                pageNum = 1;
                if(connectNetwork()){
                    executorService.submit(new Runnable() {
                        
                        @Override
                        public void run() {
                            libraryUtil.getPublicPPtLibraryInfoList(pageNum);
                        }
                    });
                }
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The callbacks check this static flag and drop results that arrive while the screen is
        // paused. onResume asks for them again.
        SlideApplication.publicIsOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SlideApplication.publicIsOnPause = false;
        // Only the dropped answers are requested again, and only when connectNetwork finds an
        // address.
        if((countDropped || listDropped) && connectNetwork()){
            // Flags are copied and cleared before submitting, so an answer dropped during the new
            // request sets them again for the next resume.
            final boolean count = countDropped, list = listDropped;
            countDropped = listDropped = false;
            executorService.submit(new Runnable() {
                
                @Override
                public void run() {
                    if(count) libraryUtil.getPublicPPtLibraryPageCount();
                    if(list) libraryUtil.getPublicPPtLibraryInfoList(pageNum);
                }
            });
        }
    }


    /**
     * Builds the footer from touch_more_bottom and keeps its text and progress children in fields
     * the handler toggles.
     */
    private void addPageMore() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View loadMoreView = inflater.inflate(R.layout.touch_more_bottom, null);
        
        moreTextView = (TextView) loadMoreView.findViewById(R.id.more_id);
        loadProgressBar = (LinearLayout) loadMoreView.findViewById(R.id.load_id);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Incremented before submitting, and only when there is a network to ask. The task
                // reads pageNum when it runs, not when it was queued.
                if(connectNetwork()){
                    pageNum++;
                    executorService.submit(new Runnable() {
                        
                        @Override
                        public void run() {
                            libraryUtil.getPublicPPtLibraryInfoList(pageNum);
                        }
                    });
                    
                }
            } }); onLinePPtListView.addFooterView(loadMoreView);
    }
    
    private void initListener() {
        
    }
    
    @Override
    public void onReturnPrivatePPtLibraryPageCount(int pageCount) {}

    @Override
    public void onReturnPublicPPtLibraryPageCount(int pageCount) {
        if(!SlideApplication.publicIsOnPause){
            // A count of -1 is treated as a network failure, like a null list below.
            if(pageCount == -1){
                Message message = new Message();
                message.what = PUBLICLIBRARY_HANDLER_NETWORKDISALBE;
                publicLibraryHandler.sendMessage(message);
            }else {
                // Stored from the callback thread before the ADDMORE post, so the handler compares
                // against the new count.
                this.pageCount = pageCount;
                Message message = new Message();
                message.what = PUBLICLIBRARY_HANDLER_ADDMORE;
                publicLibraryHandler.sendMessage(message);
            }
        }else {
            countDropped = true;
        }
    }

    @Override
    public void onLogined(Map<String, Object> loginInfo) {}

    @Override
    public void onRegisterReturn(Map<String, Object> registerInfo) {}

    @Override
    public void onReturnPrivatePPtInfoList(List<PPtLibraryInfo> pptInfoList) {}

    @Override
    public void onReturnPublicPPtInfoList(List<PPtLibraryInfo> pptInfoList) {
        if(!SlideApplication.publicIsOnPause){
            if(pptInfoList==null){
                Message message = new Message();
                message.what = PUBLICLIBRARY_HANDLER_NETWORKDISALBE;
                publicLibraryHandler.sendMessage(message);
            }else {
                // Pages accumulate, so page 2 is appended after page 1 in the list the adapter
                // shows, added on the UI thread by the handler with the notify.
                Message message = new Message();
                message.obj = pptInfoList;
                message.what = PUBLICLIBRARY_HANDLER_GETPPTLIST;
                publicLibraryHandler.sendMessage(message);
            }
        }else {
            listDropped = true;
        }
    }
    
    private boolean connectNetwork(){
        boolean netDisable = true;
        String ip =  SlideApplication.getLocalIp(this);
        if(ip==null||"0.0.0.0".equals(ip)){
            Message message = new Message();
            message.what = PUBLICLIBRARY_HANDLER_NETWORKDISALBE;
            publicLibraryHandler.sendMessage(message);
            netDisable = false;
        }
        return netDisable;
    }
    
    /**
     * Sleeps three seconds on its background thread, then asks for the page count and the current
     * page; an interrupt only prints the trace and both requests still go out.
     */
    class GetPublicPPtInfoListAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            libraryUtil.getPublicPPtLibraryPageCount();
            libraryUtil.getPublicPPtLibraryInfoList(pageNum);
            return null;
        }
        
    }
    
}
