/*
 * Shows a slide deck that a presenter sends to this audience device, and keeps the on-screen page
 * in step with the presenter. An incoming "command" extra takes one of two paths. A SeedCommand is
 * answered with a "get" reply, and three seconds later the user is moved to a wait screen. A
 * SlideCommand with "sendFiles" leads to a GetXmlUrl thread that fetches the file listing and then
 * a DocumentLoaderAsyncTask that downloads each file into PPT_DIR/slideName and fills the gallery
 * as images arrive. Background threads reach the UI only by posting MyHandler messages keyed by a
 * "messageType" bundle int. Page choice, remote-control lock and note-editing flags live in static
 * SlideApplication fields shared with other screens.
 */
package com.altavex.slide.audience;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.command.SeedCommand;
import com.altavex.command.SlideCommand;
import com.altavex.server.PPtServer;
import com.altavex.server.imp.AudienceServerCallBack;
import com.altavex.settings.LoginActivity;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.audience.util.PptFileUtil;
import com.altavex.slide.audience.util.ProjectorFile;
import com.altavex.slide.audience.util.SlideCommandSend;
import com.altavex.slide.audience.util.SliderComparators;
import com.altavex.slide.audience.util.XmlUtil;
import com.altavex.slide.browse.GraffitiPageView;
import com.altavex.slide.browse.NotesGraffitiView;
import com.altavex.slide.browse.NotesTextView;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.listen.ListenerActivty;
import com.altavex.slide.remote.util.SlideGallery;
import com.altavex.slide.remote.util.SlideGalleryAdapter;
import com.altavex.slide.util.CommonUtil;
import com.altavex.slide.util.MsgHandler;
import com.altavex.slide.util.exception.MsgException;
import com.altavex.slide.weibo.ui.WeiboActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A single live instance is published through the static audienceActivity field, so the static
 * OnNoteClosed watcher and outside callers can reach its handler and dialogs.
 */
public class AudienceActivity extends Activity {

    /**
     * Dismissed and cleared in startDownLoad before a download starts into an existing slide
     * folder.
     */
    AlertDialog alerDialog;

    /**
     * Set to the newest instance in onCreate. It is used as the Context for dialogs and intents,
     * and by OnNoteClosed to reach myHandler.
     */
    private static AudienceActivity audienceActivity;

    /**
     * Built on the UI thread in onCreate, so every handleMessage runs there, even for messages
     * posted by download or polling threads.
     */
    private MyHandler myHandler;

    private LinearLayout noteScrawlBtn;
    private LinearLayout noteTextBtn;

    private NotesGraffitiView notesView;

    /**
     * Makes the first hideToolView call a no-op; every later call may hide the toolbars.
     */
    private boolean isFistIn = true;

    private ImageView notesImageView;
    private ImageButton graffitiCloseBtn;
    private GraffitiPageView grPageView;
    private List<String> imageList;
    /**
     * True while a confirm dialog is pending: the graffiti save prompt or the abort-download
     * prompt. The download loop sleeps while it is set, and the touch handler will not click the
     * graffiti close button again while it is set.
     */
    private boolean isSowing_OK_Cancle = false;

    /**
     * Set when the user confirms aborting a download. doInBackground checks it before each file
     * and stops, and onPostExecute then finishes the activity.
     */
    private boolean isSure_exit = false;

    private SlideGallery slideGallery;
    private TextView pageNumView;

    private RelativeLayout layout;
    private Button backBtn;
    private ImageButton browseNoteBtn;
    private ImageButton controlledOrUnControlled;
    private LinearLayout noteBg;
    private RelativeLayout toolTop;
    private RelativeLayout toolBottom;
    private ImageButton shareImageBtn;
    private ImageButton notesImageBtn;

    private Animation toolTopIn;
    private Animation toolTopOut;
    private Animation toolBottomIn;
    private Animation toolBottomOut;

    final String descript = "Android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while slides are followed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be assigned before the next call, which takes its application context from this
        // field.
        audienceActivity = this;

        // Routes server events to the audience callback while this screen is active. doBack and
        // showEndSpeechByBox clear it with null before finishing.
        PPtServer
                .getServer()
                .registerCallback(
                        AudienceServerCallBack
                                .getAudienceServerCallBack(audienceActivity
                                        .getApplicationContext()));// 设置回调处理
        loginUtil = new LoginUtil(audienceActivity);

        // This private preferences file is later passed to SlideApplication.saveSeed after a
        // successful download.
        sp = getSharedPreferences("SLIDER_INFO_TAG", // 指定操作的文件名
                Context.MODE_PRIVATE // 私有数据
        );

        editor = sp.edit();

        // 创建等待的对话框
        progressDialog = ProgressDialog.show(this, "", getResources()
                .getString(R.string.loading), true);

        // Screen metrics are captured once and handed to every SlideGalleryAdapter built in
        // doSendFiles.
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The handler has to exist before init runs, because doSendFiles posts messages through it
        // right away.
        myHandler = new MyHandler();

        // findView must run before setListener, which attaches listeners to those views.
        // setListener also needs progressDialog, created above.
        setContentView(R.layout.audience_activity);
        findView();
        setListener();
        initAnimation();

        // 解析参数
        Bundle bundle = getIntent().getExtras();
        // Parsing runs last, once views, listeners and animations are ready, since both command
        // paths touch the gallery or the dialogs.
        init(bundle);

    }

    /**
     * The four animations are loaded once and reused by toolHideAndView, changePageInfo and
     * hideToolView each time the top or bottom bar slides in or out.
     */
    private void initAnimation() {
        toolTopIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        toolTopOut = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
        toolBottomIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        toolBottomOut = AnimationUtils.loadAnimation(this,
                R.anim.push_bottom_out);
    }

    /**
     * Handles later commands delivered to the already running activity. Its extras come from the
     * new intent, not from getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // Re-registers the audience callback because another screen may have replaced it in the
        // meantime.
        PPtServer
                .getServer()
                .registerCallback(
                        AudienceServerCallBack
                                .getAudienceServerCallBack(audienceActivity
                                        .getApplicationContext()));// 设置回调处理
        Bundle bundle = intent.getExtras();

        // An empty or missing messageType means there is nothing to do.
        String messageType = bundle.getString("messageType");
        if (messageType == null || "".equals(messageType))
            return;
        // sendFiles is acted on only when a SlideCommand is already stored. doSendFiles keeps that
        // stored command and only reuses its slide name.
        if ("sendFiles".equals(messageType)) {
            if (SlideApplication.slideCommand == null)
                return;
            doSendFiles(bundle);
        } else if ("changePage".equals(messageType)) {
            // The literal text "null" is treated the same as no selection.
            String select = bundle.getString("selection");
            if(select==null || "".equals(select) || "null".equals(select)) 
                return;
            // The raw selection is mapped through getSelectionName. The page is changed only when
            // the result differs from the current one, so a repeat of the same page does not move
            // the gallery.
            String selection = SlideApplication.getSelectionName(bundle
                    .getString("selection"));
            if (!SlideApplication.selection.equals(selection)) {
                SlideApplication.selection = selection;
                changeSlidePage();
            }
        }

    }

    /**
     * Restarts the download from scratch. It clears per-deck state, gives the gallery a fresh
     * empty adapter, shows the loading spinner, resolves the slide name from the stored command,
     * and then starts GetXmlUrl on a new thread.
     */
    private void doSendFiles(Bundle bundle) {
        // Reset here; doInBackground sets it back to true once downloading begins.
        isReceiveGraffit = false;
        pfFiles.clear();
        pageSize = 0;

        // 显示progressDialog
        galleryAdapter = new SlideGalleryAdapter(this, dm, null);
        // imageList is the adapter's own list object, so paths added in onProgressUpdate show up
        // in the gallery after notifyDataSetChanged.
        galleryAdapter.getImageList().clear();
        imageList = galleryAdapter.getImageList();

        slideGallery.setAdapter(galleryAdapter);

        // Messages carry their type in the bundle under "messageType", not in Message.what;
        // MyHandler reads it from there.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("messageType", myHandler.show_prepareDownload);
        msg.setData(data);
        myHandler.sendMessage(msg);

        try {

            String contentStr = bundle.getString("command");
            MsgHandler msgHandler = MsgHandler.getInstance();
            // The selection is written before parsing the command, so it is set even if parsing
            // fails.
            SlideApplication.selection = SlideApplication.getSelectionName(bundle
                    .getString("selection"));
            // MsgHandler turns the serialized command text back into a SlideCommand.
            SlideCommand slideCommand = (SlideCommand) msgHandler.getObject(contentStr,
                    SlideCommand.class);

            // A command that is already stored wins. The newly parsed one is kept only when
            // nothing was stored before.
            if (SlideApplication.slideCommand == null)
                {
                // When remoteIp is missing, it is filled from downloadIp.
                if (slideCommand.getRemoteIp() == null || "".equals(slideCommand.getRemoteIp()))
                    {
                    slideCommand.setRemoteIp(slideCommand.getDownloadIp());
                    }
                SlideApplication.slideCommand = slideCommand;
                }
            // The folder name comes from the stored command, which may be an earlier one and not
            // the one just parsed.
            this.slideName = SlideApplication.slideCommand.getSlideName();

        } catch (Exception e) {
            // On a parse failure the stored command is cleared and the spinner hidden. GetXmlUrl
            // still starts, finds no command to read, and so ends in dealError.
            e.printStackTrace();
            SlideApplication.slideCommand = null;
            msg = new Message();
            data = new Bundle();
            data.putInt("messageType", myHandler.hidden_prepareDownload);
            msg.setData(data);
            myHandler.sendMessage(msg);
        }

        // The network fetch runs off the UI thread. It reports back through START_DOWNLOAD or
        // dealError.
        Thread thread = new Thread(new GetXmlUrl());
        thread.start();
    }

    /**
     * Runs on the UI thread through START_DOWNLOAD, which it needs because the task constructor
     * shows a dialog. Both branches start the same task on the shared pfFiles list. The first
     * branch creates a missing slide folder; the second dismisses any open alert.
     */
    @SuppressLint("NewApi")
    private void startDownLoad() {
        String pptForder = getPptDir();
        File file = new File(pptForder);
        if (!file.exists()) {
            file.mkdirs();

            // On API 11 and above the task runs on AsyncTask.THREAD_POOL_EXECUTOR; older devices
            // use plain execute().
            if (Build.VERSION.SDK_INT > 10) {
                new DocumentLoaderAsyncTask(pfFiles).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
            } else {
                new DocumentLoaderAsyncTask(pfFiles).execute();
            }

        } else {

            // buidIsShowing is raised only while the alert is dismissed. doChangePage checks it
            // before re-showing the spinner.
            buidIsShowing = true;

            if (alerDialog != null && alerDialog.isShowing()) {
                alerDialog.dismiss();
                alerDialog = null;
            }

            buidIsShowing = false;

            if (Build.VERSION.SDK_INT > 10) {
                new DocumentLoaderAsyncTask(pfFiles).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
            } else {
                new DocumentLoaderAsyncTask(pfFiles).execute();
            }
        }

    }

    /**
     * Handles a failed listing or download. A background thread deletes this deck's folder, while
     * the user is sent to WaitDownloadActivity with SHOW_ERROR and this activity finishes.
     */
    private void dealError() {

        new Thread() {
            public void run() {
                // An empty slide name returns early, so the delete never targets PPT_DIR itself.
                if (slideName == null || "".equals(slideName)) {
                    return;
                }
                String errorPPtDir = SlideApplication.PPT_DIR + File.separator
                        + slideName;
                File f = new File(errorPPtDir);
                try {
                    // Deletion goes ahead only if the canonical folder lies strictly under
                    // PPT_DIR. For example, a slide name with ".." that resolves outside PPT_DIR
                    // skips the delete.
                    if (!isInsideDir(new File(SlideApplication.PPT_DIR), f)) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                PptFileUtil.deleteDir(f);
            }
        }.start();

        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is set because dealError can run on a non-UI thread such as
        // GetXmlUrl.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("messageType", WaitDownloadActivity.SHOW_ERROR);
        intent.putExtras(bundle);
        intent.setClass(audienceActivity, WaitDownloadActivity.class);
        audienceActivity.startActivity(intent);
        audienceActivity.finish();
    }

    /**
     * Picks the first unused "<folder>_<n>" name, counting up from 1, creates it, and appends the
     * same suffix to slideName.
     */
    private void creatNewFolderName() {
        String pptDir = getPptDir();

        int i = 1;
        pptDir = pptDir + "_" + i;
        File file = new File(pptDir);
        // For example, if "deck_1" exists and "deck_2" does not, the loop stops at i = 2. The
        // folder deck_2 is created and slideName becomes "deck_2".
        while (file.exists()) {
            i++;
            pptDir = getPptDir() + "_" + i;
            file = new File(pptDir);
        }
        file.mkdirs();

        slideName = slideName + "_" + i;

    }

    /**
     * Back goes to doBack instead of the default, so the activity is not closed directly. The
     * method returns false for Back; every other key goes to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bool = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
        } else {
            bool = super.onKeyDown(keyCode, event);
        }

        return bool;
    }

    /**
     * Back works in priority order. An active graffiti or text-note session is closed through its
     * close button, which shows that button's own dialog. Otherwise an open notes view is closed.
     * Only then is the user asked whether to quit.
     */
    private void doBack() {
        if (SlideApplication.isSelfGraffiting || SlideApplication.isNoting) {
            if (SlideApplication.isSelfGraffiting && graffitiCloseBtn != null) {
                graffitiCloseBtn.performClick();
            }
            if (SlideApplication.isNoting && notesTextView != null
                    && notesTextView.getBrowseNotesCloseBtn() != null) {
                notesTextView.getBrowseNotesCloseBtn().performClick();
            }

        } else {
            if (isShowNotes()) {
                notesView.closeNotes();
            } else {

                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.huimeeting_logo)
                        .setTitle(
                                audienceActivity
                                        .getString(R.string.dialog_title_info))
                        .setMessage(
                                audienceActivity.getString(R.string.whether_quit))
                        .setCancelable(false)
                        .setPositiveButton(
                                audienceActivity.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        // Clearing the server callback first stops server events
                                        // from reaching this screen once it is gone.
                                        PPtServer.getServer().registerCallback(
                                                null);// 设置回调处理

                                        if (notesView != null) {
                                            notesView.closeNotes();
                                        }
                                        // The "iQuit" command is sent only when
                                        // ListenerActivty.isInCome is set.
                                        if (ListenerActivty.isInCome) {
                                            sendLeaveCommand();
                                        }
                                        // Static flags are reset before finish, so the next screen
                                        // starts with no stored command and control locked back
                                        // on.
                                        initAll();
                                        finish();
                                    }
                                })
                        .setNegativeButton(
                                audienceActivity.getString(R.string.cancel),
                                null).show();
            }
        }
    }

    // 初始化各项标志位
    private void initAll() {
        // These statics are shared with other screens. whetherControlled goes back to true, so a
        // new session starts locked to the presenter's page.
        SlideApplication.slideCommand = null;
        SlideApplication.isSelfGraffiting = false;
        SlideApplication.isNoting = false;
        SlideApplication.selection = "";
        SlideApplication.whetherControlled = true;

        SlideApplication.isWaitSendFilesCommand = false;
        buidIsShowing = false;
        screenIp = "";
        isReceiveGraffit = false;
        seedCommand = null;
        isSure_exit = false;
        isSowing_OK_Cancle = false;
    }

    /**
     * The gallery is moved first. changePageInfo reads the gallery's selected position for the
     * page label, so the order matters.
     */
    private void changeSlidePage() {
        setMainPageView();
        changePageInfo();
    }

    /**
     * Does nothing when no selection is set.
     */
    private void setMainPageView() {

        if (!(SlideApplication.selection == null || ""
                .equals(SlideApplication.selection)))
            doChangePage(SlideApplication.selection);
    }

    /**
     * The lookup uses SlideApplication.selection, resolved to PPT_DIR/slideName/<selection>. If
     * that image has not been downloaded yet, the gallery is hidden and the spinner shown. Because
     * onProgressUpdate calls setMainPageView after every image, the gallery jumps to the page once
     * its file arrives.
     */
    private void doChangePage(String selection) {
        // A null imageList, or an empty selection (which getFileAbsolutePath turns into ""), gives
        // -1.
        int index = imageList == null ? -1 : imageList.indexOf(getFileAbsolutePath(SlideApplication.selection));

        if (index >= 0) {
            // setSelection is skipped when the gallery is already on that index.
            if (index != slideGallery.getSelectedItemPosition()) {
                slideGallery.setSelection(index);
            }
            slideGallery.setVisibility(View.VISIBLE);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            // The spinner is not shown again while buidIsShowing is true.
            slideGallery.setVisibility(View.GONE);
            if (progressDialog != null && !buidIsShowing)
                progressDialog.show();
        }
    }

    /**
     * Closes any open notes view. After a download has finished and pptInfo is set, it also
     * refreshes the page label, the note marker and the toolbars for the newly selected page.
     */
    private void changePageInfo() {
        if (isShowNotes()) {
            notesView.closeNotes();
        }

        // pptInfo stays null until the first onPostExecute, so during a download only the notes
        // are closed.
        if (pptInfo != null) {
            // The label is the zero-based gallery position plus one, over pageSize. For example,
            // position 2 with 10 pages shows "3/10".
            pageNumView.setText(new StringBuilder().append(
                    slideGallery.getSelectedItemPosition() + 1).append("/")
                    .append(pageSize).toString());
            // Removes the notes overlay from the layout even if closeNotes already ran.
            RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.browseLayout);
            layout1.removeView(notesView);

            // viewTop works as a marker that this page has a saved graffiti or text note.
            if (haveNotes()) {
                viewTop.setVisibility(View.VISIBLE);
            } else {
                viewTop.setVisibility(View.GONE);
            }

            // Both bars are hidden after a page change. Each is animated only if it was visible.
            if (toolTop.getVisibility() == View.VISIBLE) {
                toolTop.startAnimation(toolTopOut);
                toolTop.setVisibility(View.GONE);
            }

            if (toolBottom.getVisibility() == View.VISIBLE) {
                toolBottom.startAnimation(toolBottomOut);
                toolBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the views from audience_activity.
     */
    private void findView() {
        layout = (RelativeLayout) findViewById(R.id.browseLayout);
        backBtn = (Button) findViewById(R.id.backBtn);
        browseNoteBtn = (ImageButton) findViewById(R.id.browseNoteBtn);
        controlledOrUnControlled = (ImageButton) findViewById(R.id.controlledOrUnControlled);
        noteBg = (LinearLayout) findViewById(R.id.noteBg);

        slideGallery = (SlideGallery) findViewById(R.id.gallery);
        toolTop = (RelativeLayout) findViewById(R.id.layout_tool_top);
        toolBottom = (RelativeLayout) findViewById(R.id.layout_tool_bottom);

        weiboBg = (RelativeLayout) findViewById(R.id.weiboBg);
        sinaBtn = (ImageView) findViewById(R.id.sinaBtn);
        qqBtn = (ImageView) findViewById(R.id.qqBtn);

        viewTop = (RelativeLayout) findViewById(R.id.layout_view_top);
        viewBottom = (RelativeLayout) findViewById(R.id.layout_view_bottom);

        pageNumView = (TextView) findViewById(R.id.pageNum);
        shareImageBtn = (ImageButton) findViewById(R.id.shareImageBtn);
        notesImageBtn = (ImageButton) findViewById(R.id.notesImageBtn);

        notesImageView = (ImageView) findViewById(R.id.notesImageView);
        noteScrawlBtn = (LinearLayout) findViewById(R.id.noteScrawlBtn);
        noteTextBtn = (LinearLayout) findViewById(R.id.noteTextBtn);

        // The graffiti close button is created in code, not the layout. It is pinned to the
        // top-right corner and added to browseLayout only while a graffiti session is open.
        graffitiCloseBtn = new ImageButton(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        graffitiCloseBtn.setLayoutParams(lp);
        graffitiCloseBtn.setBackgroundResource(R.drawable.browse_close_btn);

    }

    /**
     * Reads the launch intent. It makes sure PPT_DIR exists and then picks a path by searching the
     * raw command text.
     */
    private void init(Bundle bundle) {

        File file = new File(SlideApplication.PPT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        String contentStr = null;

        // Without a "command" extra the activity stays idle until onNewIntent delivers one.
        if (bundle.containsKey("command")) {
            contentStr = bundle.getString("command");
            System.out.println("seedCommand.command" + contentStr);
        } else {
            return;
        }
        if (contentStr == null || "".equals(contentStr))
            return;

        // Text that contains both "SlideCommand" and "sendFiles" starts a download. Otherwise text
        // that contains "SeedCommand" is handled once, and only while no seed command has been
        // stored.
        if (contentStr.indexOf("SlideCommand") >= 0
                && contentStr.indexOf("sendFiles") > 0) {
            doSendFiles(bundle);
        } else if (contentStr.indexOf("SeedCommand") > 0
                && seedCommand == null) {
            doSendSeed(bundle);
        }

    }

    /**
     * Handles a seed announcement. A "send" seed gets a "get" reply sent by TCP to the sender and
     * by broadcast. The activity then marks itself as waiting for sendFiles and schedules the move
     * to the wait screen.
     */
    private void doSendSeed(Bundle bundle) {
        try {
            String contentStr = bundle.getString("command");
            MsgHandler msgHandler = MsgHandler.getInstance();
            // The raw text is kept so goWaitPage can forward it to WaitDownloadActivity.
            this.seedCommandStr = contentStr;
            // Once seedCommand is set, later seeds are ignored until initAll clears it.
            if (seedCommand == null) {
                seedCommand = (SeedCommand) msgHandler.getObject(seedCommandStr, SeedCommand.class);
                // A missing seed URL is replaced with a fixed fallback URL so that the host split
                // below has something to work on.
                if (seedCommand.getSeedUrl() == null) {
                    seedCommand.setSeedUrl("http://192.168.1.1//s/2");
                    System.out.println("\u4f60\u5988\u4e86\u4e2aB");
                }
                // Only "send" seeds get a reply. The same object is changed to "get" and sent
                // back.
                if ("send".equals(seedCommand.getMessageType())) {
                    // The sender's IP is kept for the reply now and for the attend and leave
                    // commands later.
                    this.screenIp = bundle.getString("ip");

                    seedCommand.setMessageType("get");
                    // While this flag is set, GoToWaitPage is allowed to open the wait screen.
                    SlideApplication.isWaitSendFilesCommand = true;
                    System.out.println("seedCommand.getSeedUrl()"
                            + seedCommand.getSeedUrl());
                    // The literal text "null" is treated as a missing URL.
                    if (seedCommand.getSeedUrl().equals("null")) {
                        seedCommand.setSeedUrl("http://192.168.1.1//s/2");
                    }
                    String[] murl = seedCommand.getSeedUrl().split("/");
                    String[] sender = null;
                    String seedUrlIp = null;
                    try {
                        for (int i = 0; i < murl.length; i++) {
                            sender = murl[2].split(":");
                            for (int j = 0; j < sender.length; j++) {
                                seedUrlIp = sender[0];
                                System.out.println("sender" + sender[0]);
                            }
                        }
                    } catch (Exception ex) {
                        // A URL with fewer than three "/" parts throws here. The user sees a toast
                        // and the activity finishes, and seedUrlIp stays null so no reply is sent.
                        Toast.makeText(audienceActivity, "主讲人版本过低",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // seedUrlIp serves only as a check that the URL could be parsed; its value is
                    // not sent.
                    if (seedUrlIp != null) {
                        // 发送已到达消息
                        PPtServer
                                .getServer()
                                .getHuiMeetingSp()
                                .sendTcpCommand(screenIp, businessName,
                                        businessType,
                                        msgHandler.getDocString(seedCommand));
                        // The same reply also goes out as a broadcast. The final argument, true,
                        // is passed to sendBroadcastCommand.
                        PPtServer
                                .getServer()
                                .getHuiMeetingSp()
                                .sendBroadcastCommand(businessName,
                                        businessType,
                                        msgHandler.getDocString(seedCommand), true);

                        // 转换到等候界面
                        GoToWaitPage rc = new GoToWaitPage();
                        // The move to the wait screen happens on a separate thread, so the UI
                        // thread is not blocked during the three-second delay.
                        Thread t = new Thread(rc);
                        t.start();
                    }
                }
            }
        } catch (MsgException e) {
            e.printStackTrace();
            Log.e("seedCommandStr", seedCommandStr);
        }
    }

    /**
     * Wires all touch, click and dialog listeners. It needs findView and progressDialog to be
     * ready.
     */
    private void setListener() {

        // Decides on every finger move whether the gallery may scroll. Returning true consumes the
        // move and blocks scrolling.
        slideGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                boolean flag = false;

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    flag = true;
                    // While the presenter controls the page, scrolling is blocked and the control
                    // button shakes.
                    if (SlideApplication.whetherControlled) { // 如果统一被控制了
                        doShake();
                    } else {
                        // While editing, a drag asks to close the editor instead of changing page.
                        if (SlideApplication.isSelfGraffiting
                                || SlideApplication.isNoting) {
                            // Checking isSowing_OK_Cancle stops each extra move event from opening
                            // another save dialog while one is already showing.
                            if (SlideApplication.isSelfGraffiting
                                    && graffitiCloseBtn != null
                                    && !isSowing_OK_Cancle) {
                                graffitiCloseBtn.performClick();
                            }
                            // The text-note close is guarded the same way, by that view's own
                            // dialog flag.
                            if (SlideApplication.isNoting
                                    && notesTextView != null
                                    && notesTextView
                                            .getBrowseNotesCloseBtn() != null
                                    && !notesTextView.isShowing_Ok_Cancle()) {
                                notesTextView.getBrowseNotesCloseBtn()
                                        .performClick();
                            }
                        } else {
                            // When unlocked and not editing, an open notes view is closed, and
                            // false lets the gallery scroll.
                            if (notesView != null
                                    && notesView.isShowNotes()) {
                                notesView.closeNotes();
                            }
                            flag = false;
                        }
                    }

                }

                return flag;
            }
        });
        // A user swipe and a programmatic setSelection both pass through here, so the shared
        // selection always follows the gallery.
        slideGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View view,
                            int position, long id) {
                        // The selection is derived from the image path at that position, so
                        // imageList must hold the same entries as the adapter.
                        SlideApplication.selection = SlideApplication
                                .getSelectionName(imageList.get(position));

                        changePageInfo();

                        hideToolView();
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        // A tap toggles the toolbars only when the page is not locked; otherwise the control
        // button shakes.
        slideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                if (SlideApplication.whetherControlled) { // 如果统一被控制了
                    doShake();
                } else {
                    toolHideAndView();
                }

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doBack();
            }
        });

        // Closing graffiti asks whether to save. The flag set here pauses the download loop and
        // blocks repeat clicks until the user answers. Both answers remove the overlay and the
        // close button and clear isSelfGraffiting, which lets OnNoteClosed finish.
        graffitiCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isSowing_OK_Cancle = true;

                final Resources resources = getResources();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AudienceActivity.this);
                builder.setIcon(R.drawable.huimeeting_logo)
                        .setTitle(resources.getString(R.string.dialog_title_info))
                        .setMessage(resources.getString(R.string.issavegraffiti))
                        .setCancelable(false)
                        .setPositiveButton(resources.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    // The graffiti is saved as a PNG under the deck's graffiti
                                    // folder and named after the current image. This relies on
                                    // pptInfo, which is only assigned in onPostExecute.
                                    public void onClick(DialogInterface dialog,
                                            int id) {

                                        isSowing_OK_Cancle = false;
                                        Bitmap bitmap = grPageView.getGraffitiBitmap();
                                        File file = new File(
                                                pptInfo.getPptFilePath()
                                                        + File.separator
                                                        + PPtInfo.graffitiPath);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        try {
                                            FileOutputStream fileOutputStream;

                                            // The page index comes from imageList and is then used
                                            // in pptInfo.getPptImages(). This assumes both lists
                                            // are in the same order.
                                            String grafftitiName = pptInfo.getPptImages()
                                                    .get(imageList.indexOf(getFileAbsolutePath(SlideApplication.selection)))
                                                    .getFileName();
                                            // The last four characters of the image name are
                                            // replaced by ".png". For example, "slide07.jpg"
                                            // becomes "slide07.png".
                                            String graffitiFilePath = file
                                                    .getPath()
                                                    + File.separator
                                                    + grafftitiName.substring(
                                                            0,
                                                            grafftitiName
                                                                    .length() - 4)
                                                    + ".png";

                                            // An existing file is overwritten at full PNG quality,
                                            // 100.
                                            File file2 = new File(
                                                    graffitiFilePath);
                                            if (!file2.exists()) {
                                                file2.createNewFile();
                                            }
                                            fileOutputStream = new FileOutputStream(
                                                    file2);
                                            bitmap.compress(
                                                    Bitmap.CompressFormat.PNG,
                                                    100, fileOutputStream);
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // browseLayout is looked up again to remove the overlay
                                        // and then the close button.
                                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.browseLayout);
                                        layout.removeView(grPageView);
                                        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.browseLayout);
                                        layout1.removeView(graffitiCloseBtn);

                                        // Showing viewTop marks that this page now has a note.
                                        viewTop.setVisibility(View.VISIBLE);
                                        SlideApplication.isSelfGraffiting = false;

                                    }
                                })
                        .setNegativeButton(resources.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    // Discarding removes the overlay and also deletes any graffiti
                                    // PNG already saved for this page.
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        isSowing_OK_Cancle = false;

                                        dialog.cancel();

                                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.browseLayout);
                                        layout.removeView(grPageView);
                                        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.browseLayout);
                                        layout1.removeView(graffitiCloseBtn);

                                        File file = new File(
                                                pptInfo.getPptFilePath()
                                                        + File.separator
                                                        + PPtInfo.graffitiPath);
                                        String grafftitiName = pptInfo
                                                .getPptImages()
                                                .get(imageList.indexOf(getFileAbsolutePath(SlideApplication.selection)))
                                                .getFileName();
                                        String graffitiFilePath = file
                                                .getPath()
                                                + File.separator
                                                + grafftitiName.substring(0,
                                                        grafftitiName.length() - 4)
                                                + ".png";
                                        File file2 = new File(graffitiFilePath);
                                        if (file2.exists()) {
                                            file2.delete();
                                        }
                                        // The marker is hidden after the discard, even if a text
                                        // note for the page still exists.
                                        viewTop.setVisibility(View.GONE);
                                        SlideApplication.isSelfGraffiting = false;
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // A tap on the note thumbnail toggles the toolbars.
        notesImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toolHideAndView();
            }
        });
        // Opens a full-screen NotesGraffitiView for the current page. It loads that page's saved
        // graffiti PNG and text file from the deck folder when they exist.
        notesImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toolHideAndView();
                if (viewTop.getVisibility() == View.VISIBLE) {
                    viewTop.setVisibility(View.GONE);
                }

                RelativeLayout layout = (RelativeLayout) findViewById(R.id.browseLayout);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The view is given the layout and the current screen size, measured again at each
                // open.
                notesView = new NotesGraffitiView(
                        AudienceActivity.this, layout, dm.widthPixels,
                        dm.heightPixels);
                layout.addView(notesView);

                // 加载并显示笔记缩略图
                String grafftitiName = pptInfo.getPptImages().get(
                        imageList.indexOf(getFileAbsolutePath(SlideApplication.selection)))
                        .getFileName();

                // The file names are built the same way as when graffiti is saved: the image name
                // minus its last four characters, then ".png" or ".txt".
                String bitmapPath = pptInfo.getPptFilePath() + File.separator
                        + PPtInfo.graffitiPath + File.separator
                        + grafftitiName.substring(0, grafftitiName.length() - 4)
                        + ".png";

                String textPath = pptInfo.getPptFilePath() + File.separator
                        + PPtInfo.textPath + File.separator
                        + grafftitiName.substring(0, grafftitiName.length() - 4)
                        + ".txt";

                if (new File(bitmapPath).exists()) {
                    notesView.setGraffitiBitmap(bitmapPath);
                }
                if (new File(textPath).exists()) {
                    notesView.setTextFile(textPath);
                }

            }
        });

        // Toggles the note tools panel between shown and gone.
        browseNoteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (noteBg.getVisibility() == View.GONE) {
                    noteBg.setVisibility(View.VISIBLE);
                } else {
                    noteBg.setVisibility(View.GONE);
                }
            }
        });

        // Toggles whether the gallery follows the presenter. The icon and a toast show the new
        // state.
        controlledOrUnControlled.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (SlideApplication.whetherControlled) {
                    Toast.makeText(
                            AudienceActivity.this,
                            audienceActivity
                                    .getString(R.string.disconnected_controlled),
                            Toast.LENGTH_SHORT).show();

                    SlideApplication.whetherControlled = false;
                    controlledOrUnControlled
                            .setImageResource(R.drawable.uncontrol_btn);
                } else {
                    // When control is switched back on, hideTool posts HIDE_TOOL_VIEW so the
                    // toolbars close.
                    hideTool();
                    Toast.makeText(
                            AudienceActivity.this,
                            audienceActivity
                                    .getString(R.string.has_been_controlled),
                            Toast.LENGTH_SHORT).show();
                    SlideApplication.whetherControlled = true;
                    controlledOrUnControlled
                            .setImageResource(R.drawable.control_btn);
                }
            }
        });

        // Starts a graffiti session over the current slide. It adds the drawing view and the close
        // button, sets isSelfGraffiting, and starts the OnNoteClosed watcher unless one is already
        // running.
        noteScrawlBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toolHideAndView();

                if (viewTop.getVisibility() == View.VISIBLE) {
                    viewTop.setVisibility(View.GONE);
                }

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The drawing surface is sized to the full screen in pixels.
                grPageView = new GraffitiPageView(
                        AudienceActivity.this, dm.widthPixels,
                        dm.heightPixels);

                RelativeLayout layout = (RelativeLayout) findViewById(R.id.browseLayout);
                layout.addView(grPageView);

                RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.browseLayout);
                // The close button is added after the drawing view so it sits on top of it.
                layout1.addView(graffitiCloseBtn);
                graffitiCloseBtn.setVisibility(View.VISIBLE);
                SlideApplication.isSelfGraffiting = true;

                // The watcher refreshes the toolbars once both editing flags are false again.
                if (!OnNoteClosed.isRunning) {
                    Thread thread = new Thread(new OnNoteClosed());
                    thread.start();
                }

            }
        });

        // Starts a text-note session with a NotesTextView bound to the deck and gallery. It is
        // watched by the same OnNoteClosed thread.
        noteTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toolHideAndView();

                if (viewTop.getVisibility() == View.VISIBLE) {
                    viewTop.setVisibility(View.GONE);
                }

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // isNoting is set before the view is built and before the watcher starts, so the
                // watcher does not exit at once.
                SlideApplication.isNoting = true;
                notesTextView = new NotesTextView(pptInfo, slideGallery, layout,
                        AudienceActivity.this, dm.widthPixels, dm.heightPixels);
                layout.addView(notesTextView);

                if (!OnNoteClosed.isRunning) {
                    Thread thread = new Thread(new OnNoteClosed());
                    thread.start();
                }
            }
        });

        // Back on the loading spinner hides it through the handler instead of cancelling it.
        // Returning true consumes the key.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {

                boolean bool = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("messageType", myHandler.hidden_prepareDownload);
                    msg.setData(data);
                    myHandler.sendMessage(msg);

                    bool = true;
                }
                return bool;
            }
        });

        // Signed-in users toggle the share panel; everyone else is sent to LoginActivity. The
        // "fromWhere" extra carries this class's toString().
        shareImageBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (loginUtil.isHaveLogined()) {
                    if (weiboBg.getVisibility() == View.GONE) {
                        weiboBg.setVisibility(View.VISIBLE);
                    } else {
                        weiboBg.setVisibility(View.GONE);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("fromWhere", AudienceActivity.class.toString());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(AudienceActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Shares the current page image through SHARE_MEDIA.SINA and closes the share panel first.
        // If not yet authorized, the OAuth flow runs and WeiboActivity opens only when a non-empty
        // "uid" comes back. If already authorized, WeiboActivity opens directly.
        sinaBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                weiboBg.setVisibility(View.GONE);
                if (!UMInfoAgent.isOauthed(AudienceActivity.this,
                        SHARE_MEDIA.SINA)) {
                    controller = UMServiceFactory.getUMSocialService("Android",
                            RequestType.SOCIAL);
                    controller.doOauthVerify(AudienceActivity.this,
                            SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA arg0) {
                                }

                                @Override
                                public void onError(SocializeException arg0,
                                        SHARE_MEDIA arg1) {
                                }

                                @Override
                                public void onComplete(Bundle value,
                                        SHARE_MEDIA platform) {
                                    // A null bundle or a blank "uid" counts as a failed
                                    // authorization and only a toast is shown.
                                    if (value == null
                                            || TextUtils.isEmpty(value
                                                    .getString("uid"))) {
                                        Toast.makeText(AudienceActivity.this,
                                                R.string.share_oauth_error,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(AudienceActivity.this,
                                                R.string.share_oauth_success,
                                                Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(
                                                AudienceActivity.this,
                                                WeiboActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(
                                                "imageFilePath",
                                                getFileAbsolutePath(SlideApplication.selection));
                                        // On this path the slide name comes from pptInfo. The
                                        // already-authorized path below passes the slideName
                                        // field.
                                        bundle.putString("slideName",
                                                pptInfo.getPptName());
                                        bundle.putString("shareMedia", ""
                                                + SHARE_MEDIA.SINA);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA arg0) {
                                }

                            });
                } else {
                    // Already authorized: the same extras are passed, with slideName in place of
                    // pptInfo.getPptName().
                    Intent intent = new Intent(AudienceActivity.this,
                            WeiboActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("imageFilePath",
                            getFileAbsolutePath(SlideApplication.selection));
                    bundle.putString("slideName", slideName);
                    bundle.putString("shareMedia", "" + SHARE_MEDIA.SINA);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        // Same flow as the button above, for SHARE_MEDIA.TENCENT.
        qqBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                weiboBg.setVisibility(View.GONE);
                if (!UMInfoAgent.isOauthed(AudienceActivity.this,
                        SHARE_MEDIA.TENCENT)) {
                    controller = UMServiceFactory.getUMSocialService("Android",
                            RequestType.SOCIAL);
                    controller.doOauthVerify(AudienceActivity.this,
                            SHARE_MEDIA.TENCENT, new SocializeListeners.UMAuthListener() {

                                @Override
                                public void onStart(SHARE_MEDIA arg0) {

                                }

                                @Override
                                public void onError(SocializeException arg0,
                                        SHARE_MEDIA arg1) {

                                }

                                @Override
                                public void onComplete(Bundle value,
                                        SHARE_MEDIA platform) {
                                    if (value == null
                                            || TextUtils.isEmpty(value
                                                    .getString("uid"))) {
                                        Toast.makeText(AudienceActivity.this,
                                                R.string.share_oauth_error,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(AudienceActivity.this,
                                                R.string.share_oauth_success,
                                                Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(
                                                AudienceActivity.this,
                                                WeiboActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(
                                                "imageFilePath",
                                                getFileAbsolutePath(SlideApplication.selection));
                                        bundle.putString("slideName",
                                                pptInfo.getPptName());
                                        bundle.putString("shareMedia", ""
                                                + SHARE_MEDIA.TENCENT);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA arg0) {

                                }
                            });
                } else {
                    Intent intent = new Intent(AudienceActivity.this,
                            WeiboActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("imageFilePath",
                            getFileAbsolutePath(SlideApplication.selection));
                    bundle.putString("slideName", slideName);
                    bundle.putString("shareMedia", "" + SHARE_MEDIA.TENCENT);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Touches that no child view handles reach the activity. A finger lift there toggles the
     * toolbars.
     */
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            toolHideAndView();
        }
        return super.onTouchEvent(event);
    }

    /**
     * While paused, the spinner is closed and the control button hidden; onResume shows the button
     * again.
     */
    protected void onPause() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (controlledOrUnControlled != null)
            controlledOrUnControlled.setVisibility(View.GONE);

        super.onPause();
    }

    /**
     * Makes sure the server reports to the audience callback again. It registers the callback when
     * none is set or when a callback of another kind is registered. It also refreshes the control
     * button's icon.
     */
    protected void onResume() {
        super.onResume();
        if (PPtServer.getServer() == null
                || PPtServer.getServer().getServerCallBack() == null) {
            PPtServer
                    .getServer()
                    .registerCallback(
                            AudienceServerCallBack
                                    .getAudienceServerCallBack(getApplicationContext()));// 设置回调处理
        } else if (!(PPtServer.getServer().getServerCallBack() instanceof AudienceServerCallBack)) {
            PPtServer
                    .getServer()
                    .registerCallback(
                            AudienceServerCallBack
                                    .getAudienceServerCallBack(getApplicationContext()));// 设置回调处理
        }
        // SlideApplication.context points at this activity while it is in the foreground.
        SlideApplication.context = this;

        if (controlledOrUnControlled != null) {
            if (SlideApplication.whetherControlled) { // 如果统一被控制了
                controlledOrUnControlled
                        .setImageResource(R.drawable.control_btn);
            } else {
                controlledOrUnControlled
                        .setImageResource(R.drawable.uncontrol_btn);
            }

            controlledOrUnControlled.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The spinner is dismissed before super.onDestroy. Shared flags are reset afterwards so no
     * stale deck state outlives the screen.
     */
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();

        initAll();
    }

    /**
     * Runs UI work for background threads. The type is read from the bundle's "messageType" int.
     * The constants are instance fields, so senders reach them through myHandler.
     */
    class MyHandler extends Handler {

        public final int SHOW_MESSAGE = 1;
        public final int REFREASH_VIEW = 2;
        public final int BACK_PRESSED = 4;
        public final int HIDE_TOOL_VIEW = 5;
        public final int START_DOWNLOAD = 6;
        public final int GO_TO_WAITPAGE = 7;
        public final int SHOW_DOWNLOADING = 8;
        public final int show_prepareDownload = 9;
        public final int hidden_prepareDownload = 10;
        public final int show_endSpeechByBox = 11;
        public final int DO_SHAKE = 12;

        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI
            super.handleMessage(msg);
            Bundle b = msg.getData();
            // A missing key reads as 0, which matches no case and is ignored.
            int messageType = b.getInt("messageType");
            switch (messageType) {
            // Posted by doInBackground when the next file is larger than the space left.
            case SHOW_MESSAGE:
                Toast.makeText(AudienceActivity.this,
                        audienceActivity.getString(R.string.not_enough_storage),
                        Toast.LENGTH_SHORT).show();
                break;

            case REFREASH_VIEW:
                toolHideAndView();
                break;

            case BACK_PRESSED:
                doBackPressed();
                break;

            case HIDE_TOOL_VIEW:

                hideToolView();
                break;

            // The spinner is closed and the download started on the UI thread, where the task's
            // progress dialog must be created.
            case START_DOWNLOAD:
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                startDownLoad();
                break;

            case GO_TO_WAITPAGE:
                goWaitPage();
                break;

            // Posted when doInBackground starts; this case takes no action.
            case SHOW_DOWNLOADING:

                break;

            // Shown only if it is not already showing, so a repeat post does nothing.
            case show_prepareDownload:
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
                break;

            case hidden_prepareDownload:
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                break;
            case show_endSpeechByBox:
                showEndSpeechByBox();
                break;
            // Shakes the control button to show that the page is locked to the presenter.
            case DO_SHAKE:
                Animation shake = AnimationUtils.loadAnimation(
                        audienceActivity, R.anim.shake);
                controlledOrUnControlled.startAnimation(shake);

                break;

            default:
                break;
            }
        }
    }

    /**
     * Toggles the top and bottom bars on their own, and does nothing while the notes view is open.
     * Showing the top bar shows the notes button only if the page has notes and hides the marker.
     * Hiding it also hides the share panel and, when notes exist, brings the marker back.
     */
    private void toolHideAndView() {

        boolean isHaveNotes = haveNotes();

        if (notesView == null || !notesView.isShowNotes()) {
            if (toolTop.getVisibility() == View.GONE) {
                toolTop.startAnimation(toolTopIn);
                toolTop.setVisibility(View.VISIBLE);

                if (isHaveNotes) {
                    notesImageBtn.setVisibility(View.VISIBLE);
                    viewTop.setVisibility(View.GONE);
                } else {
                    notesImageBtn.setVisibility(View.GONE);
                    viewTop.setVisibility(View.GONE);
                }
            } else {
                toolTop.startAnimation(toolTopOut);
                toolTop.setVisibility(View.GONE);
                weiboBg.setVisibility(View.GONE);
                if (isHaveNotes) {
                    viewTop.startAnimation(toolTopIn);
                    viewTop.setVisibility(View.VISIBLE);
                }
            }

            // The bottom bar is toggled by its own visibility, and the share button follows it.
            // Hiding it also closes the note tools panel.
            if (toolBottom.getVisibility() == View.GONE) {
                toolBottom.startAnimation(toolBottomIn);
                toolBottom.setVisibility(View.VISIBLE);
                shareImageBtn.setVisibility(View.VISIBLE);
            } else {
                noteBg.setVisibility(View.GONE);

                toolBottom.startAnimation(toolBottomOut);
                toolBottom.setVisibility(View.GONE);
                shareImageBtn.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Hides the marker and shows the notes button only when the current page has notes.
     */
    private void toolHideAndViewNotesImageBtn() {

        if (haveNotes()) {
            viewTop.setVisibility(View.GONE);
            notesImageBtn.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
            notesImageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A page has notes when its graffiti PNG or its text file exists in the deck folder. The
     * current gallery position picks the page from pptInfo.
     */
    private boolean haveNotes() {

        boolean bool = false;

        // There are no notes before the first download completes, since pptInfo is still null.
        if (pptInfo == null) {
            return bool;
        }

        int selectPosition = slideGallery.getSelectedItemPosition();
        // An empty page list, no selection (-1) or a position past the end gives false and avoids
        // a bad index.
        if (pptInfo.getPptImages().size() <= 0 || selectPosition == -1
                || selectPosition >= pptInfo.getPptImages().size())
            return bool;

        // For example, page file "p3.jpg" leads to the checks for "p3.png" under graffitiPath and
        // "p3.txt" under textPath.
        String grafftitiName = pptInfo.getPptImages()
                .get(slideGallery.getSelectedItemPosition()).getFileName();

        String bitmapPath = pptInfo.getPptFilePath() + File.separator
                + PPtInfo.graffitiPath + File.separator
                + grafftitiName.substring(0, grafftitiName.length() - 4)
                + ".png";

        String textPath = pptInfo.getPptFilePath() + File.separator
                + PPtInfo.textPath + File.separator
                + grafftitiName.substring(0, grafftitiName.length() - 4)
                + ".txt";

        if (new File(bitmapPath).exists() || new File(textPath).exists()) {// 笔记标识
            bool = true;
        }
        return bool;

    }

    /**
     * Shows both the top and bottom note marker bars.
     */
    public void viewToolVisible() {
        viewTop.setVisibility(View.VISIBLE);
        viewBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the instance last set in onCreate.
     */
    public static AudienceActivity getAudienceActivity() {
        return audienceActivity;
    }

    /**
     * The download list, holding only file entries. GetXmlUrl fills it, and
     * DocumentLoaderAsyncTask iterates this same object. doSendFiles clears it before each new
     * download.
     */
    private List<ProjectorFile> pfFiles = new ArrayList<ProjectorFile>();
    /**
     * The folder name under PPT_DIR. It is taken from the stored SlideCommand in doSendFiles, and
     * creatNewFolderName may suffix it.
     */
    private String slideName;

    /**
     * Plain string concatenation, so a null slideName yields a folder ending in "null".
     */
    public String getPptDir() {
        return SlideApplication.PPT_DIR + File.separator
                + slideName;
    }

    private LoginUtil loginUtil;

    /**
     * After a successful download, tells the sender at screenIp that this device joined. The
     * message carries the login session id ("" if none), the local IP and the device model, and is
     * sent by TCP on a new thread to keep network I/O off the UI thread.
     */
    private void sendAttendMeetingCommand() {

        new Thread() {
            public void run() {

                SlideCommand slideCommand = new SlideCommand();
                slideCommand.setBusinessName("com.altavex.remote");
                slideCommand.setBusinessType("remote");
                slideCommand.setMessageType("attendMeeting");

                String sessionId = loginUtil.getLoginSessionId();
                slideCommand.setAccountId(sessionId == null ? "" : sessionId);
                slideCommand
                        .setIpAddress(SlideApplication
                                .getLocalIp(audienceActivity));
                slideCommand.setDeviceType(android.os.Build.MODEL);

                SlideCommandSend slideCommandSend = new SlideCommandSend(
                        screenIp,  slideCommand);
                slideCommandSend
                        .sendTcpSlideCommand(
                                "com.altavex.remote",
                                "remote");
            }

        }.start();
    }

    /**
     * Sends "leaveMeeting" to the given address on a new thread. It carries the session id and
     * local IP but no device model. Used when the presenter has ended the talk.
     */
    private void sendLeaveMeetingCommand(final String screenip) {

        new Thread() {
            public void run() {

                SlideCommand slideCommand = new SlideCommand();
                slideCommand.setBusinessName("com.altavex.remote");
                slideCommand.setBusinessType("remote");
                slideCommand.setMessageType("leaveMeeting");

                String sessionId = loginUtil.getLoginSessionId();
                slideCommand.setAccountId(sessionId == null ? "" : sessionId);
                slideCommand
                        .setIpAddress(SlideApplication
                                .getLocalIp(audienceActivity));

                SlideCommandSend slideCommandSend = new SlideCommandSend(
                        screenip, slideCommand);
                slideCommandSend
                        .sendTcpSlideCommand(
                                "com.altavex.remote",
                                "remote");

            }

        }.start();
    }

    /**
     * Sends "iQuit" without account or IP details to the device from
     * CommonUtil.getLanRemoteDevice(). doBack calls it only when ListenerActivty.isInCome is set.
     */
    private void sendLeaveCommand() {
        new Thread() {
            public void run() {

                SlideCommand slideCommand = new SlideCommand();
                slideCommand.setBusinessName("com.altavex.remote");
                slideCommand.setBusinessType("remote");
                slideCommand.setMessageType("iQuit");

                SlideCommandSend slideCommandSend = new SlideCommandSend(
                        CommonUtil.getLanRemoteDevice(), slideCommand);
                slideCommandSend
                        .sendTcpSlideCommand(
                                "com.altavex.remote",
                                "remote");
            }

        }.start();
    }

    /**
     * After a successful download, finds image files in the deck folder that this deck did not
     * list. For example, a re-sent deck with 10 pages leaves two stale images from a 12-page copy.
     */
    private void deleteRedundant() {

        File f = new File(getPptDir());

        if (f.exists()) {
            File[] fs = f.listFiles();
            if (fs == null || fs.length <= 0)
                return;
            for (File file : fs) {
                String filePath = file.getAbsolutePath();
                if (PptFileUtil.isImageFilePath(filePath)) {
                    // imageList entries are absolute paths in the same form as getAbsolutePath, so
                    // a plain contains check matches them.
                    if (!imageList.contains(filePath)) {
                        // deleteOnExit only schedules removal for when the JVM exits; the files
                        // stay on disk until then.
                        file.deleteOnExit();
                    }
                }

            }
        }

    }

    /**
     * Null or empty input returns "", which matches no imageList entry, so lookups give -1.
     */
    private String getFileAbsolutePath(String fileName) {

        if (fileName == null || "".equals(fileName))
            return "";

        return SlideApplication.PPT_DIR + File.separator + slideName
                + File.separator + fileName;
    }

    /**
     * True only when file resolves to a path strictly below base.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the prefix test.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as ".../pptx" from passing as inside
        // ".../ppt".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // The base itself fails, because its canonical path lacks the added separator.
        return filePath.startsWith(basePath);
    }

    // 返回当前是否是笔记状态
    public boolean isShowNotes() {
        // False while no notes view has ever been created.
        return notesView == null ? false : notesView.isShowNotes();
    }

    // 询问是否中止下载
    private void doBackPressed() {

        // The pad that the back key on the download progress bar opens. The download loop stays
        // paused until an answer clears isSowing_OK_Cancle.
        isSure_exit = false;

        // The dialog is built in the handler's BACK_PRESSED case, on the UI thread.
        new AlertDialog.Builder(audienceActivity)
                .setIcon(R.drawable.huimeeting_logo)
                .setTitle(R.string.dialog_title_info)
                .setMessage(
                        audienceActivity.getString(R.string.sure_exit_download))
                .setCancelable(false)
                .setPositiveButton(audienceActivity.getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            // Confirming sets isSure_exit and releases the pause. The loop then
                            // stops before its next file, and the deck folder is deleted if it
                            // lies inside PPT_DIR.
                            public void onClick(DialogInterface dialog, int id) {
                                isSure_exit = true;
                                isSowing_OK_Cancle = false;

                                File pptDirFile = new File(getPptDir());
                                try {
                                    if (isInsideDir(new File(SlideApplication.PPT_DIR), pptDirFile)) {
                                        PptFileUtil.deleteDir(pptDirFile);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                .setNegativeButton(audienceActivity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancelling only releases the pause, and downloading carries on with
                            // the next file.
                            public void onClick(DialogInterface dialog, int id) {
                                isSure_exit = false;
                                isSowing_OK_Cancle = false;
                            }
                        }).show();

    }

    /**
     * Shown when the presenter ends the talk. Exit leaves the meeting and closes the screen.
     * Relook opens the local copy in PPtBrowseActivity at the current page and also closes this
     * screen.
     */
    private void showEndSpeechByBox() {
      
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.huimeeting_logo)
                .setTitle(
                        audienceActivity.getString(R.string.dialog_title_info))
                .setMessage(
                        audienceActivity
                                .getString(R.string.speechEnd))
                .setCancelable(false)
                .setPositiveButton(audienceActivity.getString(R.string.exit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Unregisters the callback before leaving, as doBack does.
                                PPtServer.getServer().registerCallback(null);// 设置回调处理

                                if (notesView != null) {
                                    notesView.closeNotes();
                                }
                                // The leave command goes to the seed sender's address kept in
                                // screenIp.
                                sendLeaveMeetingCommand(screenIp);
                                initAll();
                                finish();
                            }
                        })
                .setNegativeButton(audienceActivity.getString(R.string.relook),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                String selection = SlideApplication.selection;

                                Intent intent = new Intent();
                                intent.setClass(AudienceActivity.this,
                                        PPtBrowseActivity.class);

                                Bundle b = new Bundle();
                                b.putString("pptFilePath",
                                        pptInfo.getPptFilePath());
                                // pptInfo.getCurrentIndex(selection) gives the starting page, so
                                // browsing resumes where the user was. This needs pptInfo, which
                                // is set only after a download.
                                b.putInt("pptIndex",
                                        pptInfo.getCurrentIndex(selection));
                                intent.putExtras(b);

                                startActivity(intent);
                                finish();
                            }
                        }).show();

    }

    private void hideToolView() {

        // Both bars and the note panel are hidden only if the top bar is visible and this is not
        // the first call.
        if (toolTop.getVisibility() == View.VISIBLE && !isFistIn) {
            toolTop.startAnimation(toolTopOut);
            toolTop.setVisibility(View.GONE);
            noteBg.setVisibility(View.GONE);

            toolBottom.startAnimation(toolBottomOut);
            toolBottom.setVisibility(View.GONE);
        }
        // The first call, made when the gallery first selects an item, only clears the flag.
        isFistIn = false;

    }

    /**
     * Posts HIDE_TOOL_VIEW instead of touching views, so it can be called from any thread.
     */
    public void hideTool() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("messageType", myHandler.HIDE_TOOL_VIEW);
        msg.setData(data);
        myHandler.sendMessage(msg);

    }

//  返回当前工具栏是否显示
    public boolean isToolViewIsVisible(){
        // False before findView has run.
        return toolTop == null?false:toolTop.getVisibility() == View.VISIBLE;
    }

    /**
     * Downloads each listed file in order into the deck folder. A horizontal progress bar, shown
     * at 60% opacity near the bottom of the screen, counts the files. Each finished image is
     * published so the gallery grows as it downloads. Any failure ends the whole task, and
     * onPostExecute then picks success, abort or error.
     */
    class DocumentLoaderAsyncTask extends AsyncTask<Void, String, Void> {

        /**
         * This is the activity's pfFiles list itself, not a copy.
         */
        private List<ProjectorFile> files;
        private ProgressDialog pBar;
        /**
         * Stays true unless a file fails, space runs out or the user aborts; onPostExecute then
         * branches on it.
         */
        boolean isReceiveSuccess = true;

        /**
         * The constructor shows the dialog, so it has to run on the UI thread, which startDownLoad
         * ensures.
         */
        public DocumentLoaderAsyncTask(List<ProjectorFile> files) {
            this.files = files;
            fileSize = files.size();
            pBar = new ProgressDialog(AudienceActivity.audienceActivity);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.show();
            pBar.setCancelable(true);
            // Back on the progress bar is always consumed. The first press sets the pause flag and
            // posts BACK_PRESSED. Later presses are ignored until the dialog is answered.
            pBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {

                    boolean bool = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        bool = true;
                        if (!isSowing_OK_Cancle) {
                            isSowing_OK_Cancle = true;
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("messageType", myHandler.BACK_PRESSED);
                            msg.setData(data);
                            myHandler.sendMessage(msg);
                        }
                    }
                    return bool;
                }
            });

            Window window = pBar.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.6f;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        /**
         * The bar's maximum, which is the number of listed files.
         */
        int fileSize = 0;
        /**
         * Starts at 1 so the first published file shows as 1 of fileSize.
         */
        int now = 1;

        protected Void doInBackground(Void... params) {

            // Free space is read once here and then lowered as files are written.
            pBar.setMax(fileSize);

            long tf_availaleSize = PptFileUtil.getAvailaleSize();

            // The adapter's list is emptied before downloading, so pages are rebuilt in download
            // order.
            if (imageList != null) {
                imageList.clear();
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("messageType", myHandler.SHOW_DOWNLOADING);
            msg.setData(data);
            myHandler.sendMessage(msg);

            // Marks that downloading has begun; isReceiveGraffit() reports this flag.
            isReceiveGraffit = true;

            for (ProjectorFile projectorFile : files) {

                // Polls every 10 ms while a confirm dialog is open, so no new file starts until
                // the user answers.
                while (isSowing_OK_Cancle) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Checked only between files, so an abort takes effect after the current file.
                if (isSure_exit) {
                    isReceiveSuccess = false;
                    return null;

                }

                if (projectorFile.isFile()) {
                    try {
                        String fileUrl = projectorFile.getFilePath();

                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(fileUrl);

                        String name = projectorFile.getFileName();

                        long currentFileSize = 0;
                        // A blank or missing size counts as 0. A size that is not a number throws,
                        // which the outer catch treats as a failed download.
                        if (projectorFile.getFileSize() != null
                                && !"".equals(projectorFile.getFileSize()
                                        .trim())) {
                            currentFileSize = Long
                                    .parseLong(projectorFile.getFileSize()
                                            .trim());
                        }
                        // tf_availaleSize is read once and lowered after each written file. For
                        // example, 10,000,000 free bytes and a 4,000,000-byte file leave 6,000,000
                        // for the rest. A file whose size is blank counts as 0 and always passes.
                        // The first file that does not fit ends the whole task with a toast, as a
                        // failed download.
                        if (tf_availaleSize < currentFileSize) {
                            msg = new Message();
                            data = new Bundle();
                            data.putInt("messageType", myHandler.SHOW_MESSAGE);
                            msg.setData(data);
                            myHandler.sendMessage(msg);
                            isReceiveSuccess = false;
                            return null;
                        }
                        // The HTTP GET is sent only after the space check passes.
                        HttpResponse response = client.execute(get);

                        HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();

                        FileOutputStream fileOutputStream = null;
                        if (is != null) {
                            // The name comes from the server listing. Both checks below make sure
                            // the folder lies under PPT_DIR and the file lies inside the folder;
                            // otherwise the thrown IOException fails the task.
                            String path = SlideApplication.PPT_DIR + File.separator + slideName + File.separator + name;
                            File projectorFile2 = new File(path);
                            File pptDirFile = new File(getPptDir());
                            if (!isInsideDir(new File(SlideApplication.PPT_DIR), pptDirFile)
                                    || !isInsideDir(pptDirFile, projectorFile2)) {
                                throw new IOException("Invalid file path: " + name);
                            }
                            // A file already on disk whose length equals the announced size is
                            // kept and published without downloading it again. Any other length is
                            // deleted and fetched again. For example, announced "52340" with a
                            // 52340-byte local file is skipped.
                            if (projectorFile2.exists()) {
                                String fileSize = projectorFile2.length() + "";
                                // Sizes are compared as decimal strings of the long value, so a
                                // blank announced size matches only an empty local file.
                                if (String.valueOf(currentFileSize)
                                        .equals(fileSize)) {
                                    publishProgress(path);

                                    // A skipped file neither counts against free space nor reaches
                                    // the flush below.
                                    continue;
                                } else
                                    projectorFile2.delete();
                            }
                            fileOutputStream = new FileOutputStream(
                                    projectorFile2);

                            // Copies the response in 4 KB chunks until end of stream.
                            byte[] buf = new byte[4096];
                            int ch = -1;
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                            }
                            
                            // A file is published only after all of its bytes are written.
                            publishProgress(path);
                            
                            tf_availaleSize-=currentFileSize;
                        }

                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }

                    } catch (Exception e) {
                        // Any error, whether network, parse, path or write, stops the remaining
                        // files and marks the task failed.
                        Log.d("projector", String.valueOf(e));
                        isReceiveSuccess = false;
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread once per published file, in order.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            // Each published file advances the bar, images and other files alike.
            pBar.setProgress(now);
            now++;

            String imagePath = values[0];
            // Only image paths become pages. pageSize counts them, so other files move the bar but
            // not the page total.
            if (PptFileUtil.isImageFilePath(imagePath)) {
                pageSize++;

                // 将地址存进去
                if (!galleryAdapter.getImageList().contains(imagePath)) {
                    // An image already in the list is not added twice, but pageSize has still been
                    // incremented.
                    imageList.add(imagePath);
                }
                galleryAdapter.notifyDataSetChanged();
                // Tries to show the presenter's current page as soon as its image exists.
                setMainPageView();
            }

        }

        /**
         * Runs on the UI thread after every ending. It always shows the gallery, builds pptInfo
         * from whatever is in the folder, and closes the bar. Then there are three outcomes: abort
         * finishes the activity, success completes the deck, and failure goes to dealError.
         */
        @Override
        protected void onPostExecute(Void result) {

            slideGallery.setVisibility(View.VISIBLE);
            pptInfo = new PPtInfo(getPptDir());
            pptInfo.setOpened(true);

            pBar.cancel();

            if (isSure_exit) {
                isSure_exit = false;
                finish();
            } else if(isReceiveSuccess){
                // Success path. Stale images are marked for deletion and the seed record is saved
                // with the command's URL, the folder and the page count.
                deleteRedundant();

                SlideApplication.saveSeed(sp, SlideApplication.slideCommand.getUrl(), getPptDir(),
                        imageList.size());
                // Sorting the shared list in place reorders the adapter's data.
                // notifyDataSetChanged then redraws it.
                Comparator<Object> myComparator = new SliderComparators();
                Collections.sort(imageList, myComparator);
                galleryAdapter.notifyDataSetChanged();

                // The page is jumped to after sorting, so the index lookup uses final positions
                // and pptInfo is already set for the page label.
                changeSlidePage();

                PPtUIDataSource.getSource().addPPtInfo(pptInfo);
                Toast.makeText(
                        AudienceActivity.this,
                        audienceActivity.getString(R.string.msg_download),
                        Toast.LENGTH_SHORT).show();
                // The presenter is told that this device has joined only after the whole deck
                // arrived.
                sendAttendMeetingCommand();
                
            }else {
                
                // On failure the folder is removed and the user is sent to the error page.
                dealError();
                
            }
        }

    }

    /**
     * Address of the device that sent the seed. It is the target of the seed reply, attendMeeting
     * and leaveMeeting, and initAll resets it to "".
     */
    private String screenIp;
    private String seedUrl = "";// 记录种子地址

    private RelativeLayout weiboBg;
    private ImageView sinaBtn;
    private ImageView qqBtn;

    UMSocialService controller;

    /**
     * The note marker bars that viewToolVisible, haveNotes-driven toggles and the graffiti dialogs
     * show or hide.
     */
    private RelativeLayout viewTop;
    private RelativeLayout viewBottom;

    /**
     * Screen metrics captured in onCreate and given to each new gallery adapter.
     */
    private DisplayMetrics dm;

    // 正在读取的提示
    private ProgressDialog progressDialog;

    /**
     * Private preferences passed to saveSeed after each successful download.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Replaced with a fresh adapter at the start of each doSendFiles.
     */
    private SlideGalleryAdapter galleryAdapter;

    private NotesTextView notesTextView = null;
    /**
     * Number of images published in the current download, reset in doSendFiles. It is the
     * denominator of the page label.
     */
    private int pageSize;

    /**
     * Null until the first onPostExecute. haveNotes and changePageInfo check for null, while the
     * note and share handlers use it directly.
     */
    private PPtInfo pptInfo;

    private String seedCommandStr;
    /**
     * Cleared only by initAll. While it is set, init ignores further seed commands.
     */
    private SeedCommand seedCommand = null;

    /**
     * Business name and type attached to the seed replies sent by TCP and broadcast.
     */
    private final String businessName = "com.altavex.audience";
    private final String businessType = "audience";

    // 是否接收到了笔迹
    private boolean isReceiveGraffit = false;
    /**
     * Checked by doChangePage before re-showing the spinner. startDownLoad sets it only around
     * dismissing alerDialog, and initAll clears it.
     */
    private boolean buidIsShowing = false;

    /**
     * Fetches the deck's XML listing on a worker thread and fills pfFiles with its file entries.
     * It then posts START_DOWNLOAD. Any failure, including an empty list, hides the spinner, drops
     * the stored command and calls dealError.
     */
    class GetXmlUrl implements Runnable {

        public void run() {
            // Gives this worker thread its own Looper. On success the thread ends in
            // Looper.loop(); on failure it returns before that.
            Looper.prepare();

            try {

                // Throws when no command is stored, for example after a parse failure in
                // doSendFiles, and lands in the catch below.
                String url = SlideApplication.slideCommand.getUrl();
                String contentStr = XmlUtil.getXmlUrl(url);

                Log.d("contentStr-->", contentStr);

                if (contentStr != null && !"".equals(contentStr)) {
                    // 过滤<DIR>标记
                    contentStr = contentStr.replaceAll("<DIR>", "DIR");

                    // A selection given by changePage or doSendFiles wins. The command's own
                    // selection is used only when none is set.
                    if (SlideApplication.selection == null
                            || "".equals(SlideApplication.selection)) {
                        SlideApplication.selection = SlideApplication
                                .getSelectionName(SlideApplication.slideCommand
                                        .getSelection());
                    }

                    // The absolute path of the selected image is passed along with the listing
                    // text.
                    List<ProjectorFile> files = XmlUtil.getFilesFromXmlStr(
                            contentStr,
                            getFileAbsolutePath(SlideApplication.selection));
                    // Folder entries are dropped, so the task only handles files.
                    pfFiles.clear();
                    for (ProjectorFile pf : files) {
                        if (pf.isFile()) {
                            pfFiles.add(pf);
                        }
                    }
                }

                // A listing with no files counts as an error.
                if (pfFiles.size() == 0) {
                    throw new Exception();
                }

            } catch (Exception e) {

                e.printStackTrace();

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("messageType", myHandler.hidden_prepareDownload);
                msg.setData(data);
                myHandler.sendMessage(msg);

                SlideApplication.slideCommand = null;

                // dealError is called from this worker thread; it starts the error page with
                // FLAG_ACTIVITY_NEW_TASK.
                dealError();
                return; // 中断线程
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("messageType", myHandler.START_DOWNLOAD);
            msg.setData(data);
            myHandler.sendMessage(msg);

            // Entered only on success. It blocks this thread after the download has been handed to
            // the UI thread.
            Looper.loop();

        }

    }

    /**
     * Opens WaitDownloadActivity in SHOW_WAIT mode with the raw seed text and the sender's IP.
     * Unlike dealError, this activity is not finished.
     */
    private void goWaitPage() {
        // Without a stored seed there is nothing to forward, so nothing happens.
        if (seedCommandStr == null || "".equals(seedCommandStr))
            return;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle data = new Bundle();
        data.putInt("messageType", WaitDownloadActivity.SHOW_WAIT);
        data.putString("command", new String(seedCommandStr));
        data.putString("ip", screenIp);

        intent.putExtras(data);
        intent.setClass(audienceActivity, WaitDownloadActivity.class);
        audienceActivity.startActivity(intent);
    }

    /**
     * Waits three seconds, then posts GO_TO_WAITPAGE if the activity is still waiting for
     * sendFiles and WaitDownloadActivity is not running. If initAll clears the flag during the
     * delay, nothing is posted.
     */
    class GoToWaitPage implements Runnable {

        public void run() {
            try {
                // If the sleep is interrupted, WaitDownloadActivity.isRunning is forced to false
                // and the check below still runs.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                WaitDownloadActivity.isRunning = false;
            }

            if (SlideApplication.isWaitSendFilesCommand
                    && !WaitDownloadActivity.isRunning) {

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("messageType", myHandler.GO_TO_WAITPAGE);
                msg.setData(data);
                myHandler.sendMessage(msg);

            }

        }
    }

    /**
     * Resets shared state and then finishes, for callers outside this class.
     */
    public void doFinish() {
        initAll();
        finish();
    }

    /**
     * True from the start of a download loop until the next doSendFiles or initAll.
     */
    public boolean isReceiveGraffit() {
        return isReceiveGraffit;
    }

    /**
     * Polls every 10 ms until no text-note or graffiti session is active, then posts REFREASH_VIEW
     * through the static activity's handler so the toolbars toggle on the UI thread.
     */
    static class OnNoteClosed implements Runnable {

        /**
         * Static, so at most one watcher is started by the click handlers while it is true.
         */
        public static boolean isRunning = false;

        public void run() {
            isRunning = true;
            // An interrupt does not end the loop; only both flags turning false does.
            while (SlideApplication.isNoting||SlideApplication.isSelfGraffiting) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isRunning = false;
                }
            }
            isRunning = false;

            // 笔记结束后在主线程刷新工具栏
            Message msg = new Message();
            Bundle data = new Bundle();
            // Uses the static audienceActivity, so the refresh goes to the most recently created
            // instance.
            data.putInt("messageType", audienceActivity.myHandler.REFREASH_VIEW);
            msg.setData(data);
            audienceActivity.myHandler.sendMessage(msg);
        }
    }

    /**
     * Posts show_endSpeechByBox so the dialog is built on the UI thread, whichever thread calls
     * this.
     */
    public void showEndSpeechByBoxByHandler() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("messageType", myHandler.show_endSpeechByBox);
        msg.setData(data);
        myHandler.sendMessage(msg);
    }

    /**
     * Goes through the handler even from UI-thread listeners, so the shake always runs as a queued
     * message.
     */
    private void doShake(){
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("messageType", myHandler.DO_SHAKE);
        msg.setData(data);
        myHandler.sendMessage(msg);
    }
}
