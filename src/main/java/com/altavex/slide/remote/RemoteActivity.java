/*
 * Runs the presenter's side of a slide session. It shows the deck's slide images in a gallery,
 * keeps an elapsed-time clock and a wall clock, and broadcasts page changes, share state and quit
 * commands to the peer IPs in ips through SlideCommandSend. It also acts as the PPtServer
 * callback. When a peer rocks or sends "iComeIn", its IP is recorded and it gets a seed URL,
 * Base64Util-encoded along with the password when one is set. A later "get" naming that same seed
 * URL is answered with a one-time download URL for the deck folder. Attendance messages build
 * SlideApplication.audiencesInfo, which sendAfterMeetingToServer folds into a log on exit.
 */
package com.altavex.slide.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.command.AfterMeetingCommand;
import com.altavex.command.SeedCommand;
import com.altavex.command.SlideCommand;
import com.altavex.flymsg.HuiMeetingSP;
import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.server.PPtServer;
import com.altavex.server.ServerCallBack;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.browse.NotesGraffitiView;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.db.LogInfoBean;
import com.altavex.slide.db.LogInfoSender;
import com.altavex.slide.db.LogType;
import com.altavex.slide.home.util.Base64Util;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.OnLineLibraryUtil;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.remote.util.SlideCommandSend;
import com.altavex.slide.remote.util.SlideGallery;
import com.altavex.slide.remote.util.SlideGalleryAdapter;
import com.altavex.slide.util.CommonUtil;
import com.altavex.slide.util.MsgHandler;
import com.altavex.slide.util.MyLocationProvider;
import com.altavex.slide.util.exception.MsgException;
import com.umeng.common.Log;

import java.io.File;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 远程控制、录屏
 *
 */
public class RemoteActivity extends Activity implements ServerCallBack {

	/**
	 * Intent extra key; its int value is compared with NOPROJECTOR to choose which back dialog
	 * appears.
	 */
	public static final String ACTIVITY_TYPE="activity_type";

	private Button backBtn;
	private TextView remoteTimeView;
	private TextView sysTimeView;
	private ImageButton notesImageButton;
	private ImageButton graffitiImageBtn;
	private ImageButton shareImageBtn;
	private ImageButton notShareImageBtn;// 未共享

	private ImageView notesImageView;

	private RelativeLayout viewBottom;

	private SlideGallery gallery;
	private SlideGalleryAdapter galleryAdapter;
	private DisplayMetrics dm;

	private Calendar calendar;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/** 定位 */
	private MyLocationProvider locationProvider;

	/*
	 * 是否显示标注
	 */
	public static boolean isShowNotes = false;

	/*
	 * 是否是无投影仪模式
	 */
	public static boolean isNoProjector = false;
	/**
	 * ACTIVITY_TYPE value that selects the end-speech dialog, which also sends the meeting log,
	 * instead of the projector quit dialog.
	 */
	public static final int NOPROJECTOR = 1001;

	private RelativeLayout toolBottom;
	private RelativeLayout toolTop;

	private ImageButton graffitiCloseBtn;

	private String sharePassword;// 分享密码
	private String projectName;// 投影仪名称
	private TextView pageNumView;
	/**
	 * Gallery entries; their toString values are matched against the "pptFilePath" extra and sent
	 * as the page selection.
	 */
	private List<?> imageList;

	/**
	 * String form of the image entry now shown; GraffitiActivity receives it as "selectString".
	 */
	private String selectString;

	private PPtInfo pptInfo;
	private String localIp;
	private OnLineLibraryUtil libraryUtil;
	/**
	 * Bundle.getInt returns 0 when the extra is absent, so a missing type takes the projector
	 * path.
	 */
	private int activityType = 0;
	/**
	 * milliSeconds is the session time, grown by 1000 per tick. pageSize is the adapter count and
	 * selectIndex is the one-based page shown as "selectIndex/pageSize".
	 */
	private int milliSeconds, pageSize, selectIndex;

	/**
	 * XML of the latest "sendFiles" command, written by initSliceCommand and read right after by
	 * sendCommand.
	 */
	private String slideCommandStr;
	/**
	 * Created in onResume, then cancelled and cleared in onPause, so the clock stops while the
	 * screen is away.
	 */
	private Timer timer;
	private TimerTask mTimerTask;
	/**
	 * Peer IPs that get slide commands. It is null when the intent carried none, which onCreate
	 * treats as no-projector mode and replaces with an empty list that grows as peers join.
	 */
	private ArrayList<String> ips;
	/**
	 * Message codes dispatched by handler: a clock tick, or the box ending the speech.
	 */
	private final int HANDLER_UPDATE_TIME = 1;
	private final int HANDLER_PROJECTOR_QUIT = 2;
	private NotesGraffitiView notesView;
	/**
	 * Set once an "endSpeechByBox" command arrives. From then on, back skips the confirm dialogs
	 * and just sends the log and finishes.
	 */
	private boolean projectorQuit = false;

	private PPtServer pPtServer;

	/**
	 * Last created instance, handed out statically by getRemoteActivity.
	 */
	private static RemoteActivity remoteActivity;
	/**
	 * Counts selection events so the first one, fired by the initial setSelection, broadcasts no
	 * changePage.
	 */
	private int firstTime = 0;
	/**
	 * Makes hideToolView skip its first call, so the toolbars stay as laid out when the page first
	 * opens.
	 */
	private boolean isFistIn = true;
	IntentFilter filter;
	/**
	 * Share state. Rock replies carry it as "true"/"false", and the device info carries it as
	 * "on"/"off".
	 */
	private boolean isShare = false;
	private Animation toolTopIn;
	private Animation toolTopOut;
	private Animation toolBottomIn;
	private Animation toolBottomOut;

	/**
	 * Raised by "attendMeeting" and lowered by "leaveMeeting". Once it exceeds connectionsNumMax,
	 * seed replies carry fullHouse "true"; with a max of 9 that starts at the tenth attendee.
	 */
	private int connectionsNum = 0;
	private int connectionsNumMax = 9;
	private ServerCallBack remoteCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first so other screens can reach this instance through getRemoteActivity.
		remoteActivity = this;
		pPtServer = PPtServer.getServer();
		localIp = SlideApplication.getLocalIp(this);
		setContentView(R.layout.remote_activity);
		sp = getSharedPreferences("slide_save", Activity.MODE_PRIVATE);
		editor = sp.edit();
		locationProvider = new MyLocationProvider(getApplicationContext());
		locationProvider.startLocation();

		libraryUtil = OnLineLibraryUtil.getLibraryUtil(this);
		// 采集大小
		dm = new DisplayMetrics();
		// Screen metrics are handed to the gallery adapter so it can size the slide images.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		/* 设置屏幕长亮 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The extras must be non-null, since init calls containsKey on them directly.
		Bundle extras = getIntent().getExtras();
		// findView must run before init, because init writes into those views.
		findView();
		init(extras);
		// 启动IntentFilter的电量
		filter = new IntentFilter(
				"android.intent.action.BATTERY_CHANGED");
		// Battery broadcasts drive the battery icon; onDestroy unregisters this receiver.
		registerReceiver(batteryReceiver, filter);

		setListener();
		locationProvider.updateListener();
		// init has just loaded ips from the "ips" extra. With no list the device itself serves the
		// deck: it starts out shared, turns on rock reporting and opens the after-meeting record.
		if (ips == null) {
			shareImageBtn.setVisibility(View.VISIBLE);
			notShareImageBtn.setVisibility(View.GONE);
			isNoProjector = true;
			isShare = true;
			ips = new ArrayList<String>();
			startAutoServer();

			// Begin time in local time, formatted "yyyy-MM-dd HH:mm:ss", the same pattern used for
			// audience times.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String beginTime = sdf.format(new Date());
			String boxDevices = SlideApplication.getAndroidId(this);

			AfterMeetingCommand afterMeetingCommand = new AfterMeetingCommand();
			afterMeetingCommand.setBeginTime(beginTime);
			afterMeetingCommand.setMeetingType("1");
			afterMeetingCommand.setBoxDevices(boxDevices);
			// Stored globally so sendAfterMeetingToServer can add audiences and end time, send it,
			// then null it.
			SlideApplication.afterMeetingCommand = afterMeetingCommand;
			double latitude = SlideApplication.latitude;
			double longitude = SlideApplication.longitude;
			// A 0.0 in either coordinate counts as no fix, and both fields are then sent as empty
			// strings.
			if ((0.0 != latitude) && (0.0 != longitude)) {
				afterMeetingCommand
						.setLatitude(latitude + "");
				afterMeetingCommand
						.setLongitude(longitude + "");

			} else {
				afterMeetingCommand.setLatitude("");
				afterMeetingCommand.setLongitude("");
			}

		} else {
			isNoProjector = false;
		}
		// Loads the slide-in and slide-out animations that toolHideAndView and hideToolView play
		// on the toolbars.
		initAnimation();
	}

	private void initAnimation() {
		toolTopIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		toolTopOut = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
		toolBottomIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		toolBottomOut = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);

	}

	/**
	 * 启动AutoServer，使其应答rock
	 */
	private void startAutoServer() {
		// Turns on timed rock-peer reporting in the shared server; onDestroy turns it off again in
		// no-projector mode.
		pPtServer.getHuiMeetingSp().setReportRockPeerOnTime(true);
	}

	private void findView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		sysTimeView = (TextView) findViewById(R.id.sysTimeView);
		remoteTimeView = (TextView) findViewById(R.id.remoteTimeView);
		notesImageButton = (ImageButton) findViewById(R.id.notesImageBtn);
		notesImageView = (ImageView) findViewById(R.id.notesImageView);
		gallery = (SlideGallery) findViewById(R.id.gallery);
		toolTop = (RelativeLayout) findViewById(R.id.layout_tool_top);
		toolBottom = (RelativeLayout) findViewById(R.id.layout_tool_bottom);
		viewBottom = (RelativeLayout) findViewById(R.id.layout_view_bottom);
		pageNumView = (TextView) findViewById(R.id.pageNum);
		graffitiImageBtn = (ImageButton) findViewById(R.id.graffitiImageBtn);
		shareImageBtn = (ImageButton) findViewById(R.id.shareImageBtn);
		notShareImageBtn = (ImageButton) findViewById(R.id.notShareImageBtn);

	}

	/**
	 * Reads the session from the extras, including the password under the "passwrod" key, and
	 * builds the gallery. It then shows the notes controls only if the starting page has notes.
	 */
	private void init(Bundle extras) {
		// 远程控制的密码
		if (extras.containsKey("passwrod")) {
			String password =extras.getString("passwrod");
			// An empty or null password leaves sharePassword null, which means the share is
			// unprotected.
			if ((password != null) && !"".equals(password)) {
				this.sharePassword = password;
			}
		}
		// 投影仪名称
		if (extras.containsKey("deviceName")) {
			projectName =extras.getString("deviceName");
		}
		milliSeconds = 0;
		// Page 1 stays in place when no image matches the "pptFilePath" extra.
		selectIndex = 1;
		ips = extras.getStringArrayList("ips");
		
		activityType = extras.getInt(ACTIVITY_TYPE);
		
			// The adapter reads the images from the "pptFileDir" folder, and pageSize follows its
			// count.
			galleryAdapter = new SlideGalleryAdapter(this, dm, extras
					.getString("pptFileDir"));
			imageList = galleryAdapter.getImageList();
			gallery.setAdapter(galleryAdapter);
			pageSize = galleryAdapter.getCount();

			// Every entry is compared, so with several matches the last one wins. For example, a
			// match at index 2 selects it and shows "3/pageSize".
			for (int i = 0; i < imageList.size(); i++) {
				if (imageList.get(i).toString().equals(
						extras.getString("pptFilePath"))) {
					gallery.setSelection(i);
					selectIndex = i + 1;
					selectString =extras.getString("pptFilePath");
				}
			}
			pageNumView.setText(selectIndex + "/" + pageSize);

		

		// A PPtInfo over the same folder supplies per-slide file names and the notes folders.
		pptInfo = new PPtInfo(extras.getString("pptFileDir"));

		// A slide's notes are a .png under graffitiPath and a .txt under textPath, named after the
		// slide file minus its last four characters. For example, "p3.jpg" gives "p3.png" and
		// "p3.txt".
		String grafftitiName = pptInfo.getPptImages().get(
				gallery.getSelectedItemPosition()).getFileName();
		String bitmapPath = pptInfo.getPptFilePath() + File.separator
				+ PPtInfo.graffitiPath + File.separator
				+ grafftitiName.substring(0, grafftitiName.length() - 4)
				+ ".png";
		String textPath = pptInfo.getPptFilePath() + File.separator
				+ PPtInfo.textPath + File.separator
				+ grafftitiName.substring(0, grafftitiName.length() - 4)
				+ ".txt";

		// The notes button and marker show when at least one of the two files exists.
		if (!(new File(bitmapPath).exists() || new File(textPath).exists())) {
			notesImageView.setVisibility(View.GONE);
			notesImageButton.setVisibility(View.GONE);

		} else {
			notesImageView.setVisibility(View.VISIBLE);
			notesImageButton.setVisibility(View.VISIBLE);
		}

		// The close button is built here, aligned to the parent bottom, with the close drawable.
		graffitiCloseBtn = new ImageButton(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		graffitiCloseBtn.setLayoutParams(lp);
		graffitiCloseBtn.setBackgroundResource(R.drawable.browse_close_btn);

	}

	private void setListener() {

		// A tap on a slide toggles the toolbars.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				toolHideAndView();

			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int arg2, long arg3) {

				// The first event comes from the initial setSelection, so the starting page is
				// neither broadcast nor reset.
				if (firstTime != 0) {

					// Drops the notes overlay of the previous page, if one was added.
					RelativeLayout remoteLayout = (RelativeLayout) findViewById(R.id.remote_Layout);
					remoteLayout.removeView(notesView);

					// The position is zero-based and the label one-based; for example, position 4
					// shows "5/pageSize".
					selectIndex = arg2 + 1;
					pageNumView.setText(selectIndex + "/" + pageSize);
					SlideCommand slideCommand = new SlideCommand();
					slideCommand.setBusinessName("com.altavex.remote");
					slideCommand.setBusinessType("remote");
					slideCommand.setRemoteIp(localIp);
					slideCommand.setSlideName(pptInfo.getPptName());
					slideCommand.setMessageType("changePage");
					// The selection carries the entry's string form, the same key the gallery
					// matched at start.
					selectString = imageList.get(arg2).toString();
					slideCommand.setSelection(imageList.get(arg2).toString());
					// Without a peer list (no ips extra) the page change stays local.
					if (ips != null) {

						new SlideCommandSend(ips, slideCommand).sendSlideCommand(
								"com.altavex.remote", "remote");
					}

					// Re-checks notes for the new page, using the same file rule as init.
					String grafftitiName = pptInfo.getPptImages().get(
							gallery.getSelectedItemPosition()).getFileName();
					String bitmapPath = pptInfo.getPptFilePath() + File.separator
							+ PPtInfo.graffitiPath + File.separator
							+ grafftitiName.substring(0,
									grafftitiName.length() - 4) + ".png";
					String textPath = pptInfo.getPptFilePath() + File.separator
							+ PPtInfo.textPath + File.separator
							+ grafftitiName.substring(0,
									grafftitiName.length() - 4) + ".txt";

					if (!(new File(bitmapPath).exists() || new File(textPath)
							.exists())) {
						notesImageView.setVisibility(View.GONE);
						notesImageButton.setVisibility(View.GONE);

					} else {

						notesImageView.setVisibility(View.VISIBLE);
						notesImageButton.setVisibility(View.VISIBLE);
					}

					// 切换页面，隐藏批注窗口
					isShowNotes = false;
				}
				// Counted on every call, the first one included, so only that first call is
				// skipped.
				firstTime++;
				// Collapses the toolbars after a page change; hideToolView ignores the first call.
				hideToolView();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the box ended the speech there is nothing left to confirm, so back only
				// logs and closes.
				if (projectorQuit) {
					sendAfterMeetingToServer();
					finish();
				} else {
					// Projector mode asks whether to keep or delete the deck on the peers;
					// no-projector mode asks to end the speech.
					if (activityType != NOPROJECTOR) {
						backProjectorDialog();
					} else {
						backNoProjectorDialog();
					}
				}
			}
		});

		// 未共享
		notShareImageBtn.setOnClickListener(shareOnclickListener);
		// 共享
		shareImageBtn.setOnClickListener(shareOnclickListener);
		// 画
		graffitiImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolHideAndView();
				// The drawing screen gets the peers, the deck name and the current entry string so
				// it can work on the same page.
				Intent intent = new Intent(RemoteActivity.this,
						GraffitiActivity.class);
				Bundle extras = new Bundle();
				if (ips != null) {
					extras.putStringArrayList("ips", ips);
				}
				extras.putString("pptName", pptInfo.getPptName());
				extras.putString("selectString", selectString);
				intent.putExtras(extras);

				startActivity(intent);

			}
		});
		// 显示标注
		notesImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolHideAndView();
				// isShowNotes makes toolHideAndView do nothing while the overlay is up; a page
				// change clears it.
				isShowNotes = true;
				RelativeLayout openRemote = (RelativeLayout) findViewById(R.id.remote_Layout);
				DisplayMetrics dm = new DisplayMetrics();
				RemoteActivity.this.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);

				// The overlay is sized to the full screen and kept in notesView so the next page
				// change can remove it.
				notesView = new NotesGraffitiView(RemoteActivity.this,
						openRemote, dm.widthPixels, dm.heightPixels);
				openRemote.addView(notesView);

				// 获取笔记的图片
				String grafftitiName = pptInfo.getPptImages().get(
						gallery.getSelectedItemPosition()).getFileName();
				String bitmapPath = pptInfo.getPptFilePath() + File.separator
						+ PPtInfo.graffitiPath + File.separator
						+ grafftitiName.substring(0,
								grafftitiName.length() - 4) + ".png";
				String textPath = pptInfo.getPptFilePath() + File.separator
						+ PPtInfo.textPath + File.separator
						+ grafftitiName.substring(0, grafftitiName.length() - 4)
						+ ".txt";

				// Drawing and text load independently, so a page may show both.
				if (new File(bitmapPath).exists()) {

					notesView.setGraffitiBitmap(bitmapPath);

				}
				if (new File(textPath).exists()) {

					notesView.setTextFile(textPath);
				}

			}
		});

		graffitiCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}



 /**
  * Both share buttons open this dialog. Confirming sets isShare and sharePassword, swaps the
  * visible button, shows a toast and broadcasts the new state.
  */
 private View.OnClickListener shareOnclickListener=  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RemoteActivity.this);
				final Resources resources = getResources();
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				// Inflated with no parent, because the dialog owns the view.
				final View view = inflater.inflate(
						R.layout.password_protection, null);
				final EditText pEdi = (EditText) view
						.findViewById(R.id.password_protectionEdit);
				pEdi.setHintTextColor(Color.RED);
				final RadioGroup shareOrNotShaare = (RadioGroup) view
						.findViewById(R.id.shareOrNotShaare);
				// Preselects the radio button and fills the password from the current state.
				initPasswordProtectionView(view);
				builder.setView(view)
						.setCancelable(false)
						.setPositiveButton(
								resources.getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										int checkedButtonId = shareOrNotShaare
												.getCheckedRadioButtonId();
										// The typed text is trimmed, and an empty password is
										// allowed.
										String password;
										if (pEdi.getText() == null) {
											password = "";
										} else {
											password = pEdi.getText().toString()
													.trim();
										}
										dialog.cancel();
										// 如果是共享，那么进行共享动作
										if (R.id.share == checkedButtonId) {
											isShare = true;
											sharePassword = password;
											tostShare(false);
											shareImageBtn
													.setVisibility(View.VISIBLE);
											notShareImageBtn
													.setVisibility(View.GONE);
										} else {
											shareImageBtn
													.setVisibility(View.GONE);
											notShareImageBtn
													.setVisibility(View.VISIBLE);
											isShare = false;
											// Turning sharing off also drops the password, so a
											// later share starts unprotected unless one is typed.
											sharePassword = null;
											tostShare(true);
										}
										// Broadcast after the UI update, in both branches.
										sendShareCommand(isShare);
									}
								})
						.setNegativeButton(
								resources.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
	
	/**
	 * 发送共享命令广播

	 */
	private void sendShareCommand(boolean isShare) {
		// Tells the peers the new share state and pushes the same state into the server's device
		// info. Without a peer list, only the device info changes.
		SlideCommand slideCommand = new SlideCommand();
		slideCommand.setSlideName(this.pptInfo.getPptName());
		slideCommand.setBusinessName("com.altavex.remote");
		slideCommand.setBusinessType("remote");
		slideCommand.setMessageType("share");
		slideCommand.setSharePassword(sharePassword);

		String deviceInfo;
		if (isShare) {
			slideCommand.setShareSwitch("on");

			// No-projector mode uses code "20" with the user's own name; projector mode uses "10"
			// with projectName. The last argument mirrors the share switch.
			if (isNoProjector) {

				deviceInfo = CommonUtil.setLocalUserInfo(SlideApplication.getLocalIp(RemoteActivity.this),
						"20", CommonUtil.getPersonalName(RemoteActivity.this),
						CommonUtil.getHeadImageUrl(RemoteActivity.this), "1", 
						CommonUtil.getPersonalName(RemoteActivity.this),
						this.pptInfo.getPptName(), "null", "on");

			} else {

				deviceInfo = CommonUtil.setLocalUserInfo(SlideApplication.getLocalIp(RemoteActivity.this),
						"10", projectName,
						CommonUtil.getHeadImageUrl(RemoteActivity.this), "1",
						CommonUtil.getPersonalName(RemoteActivity.this),
						this.pptInfo.getPptName(), "null", "on");
			}

		} else {
			slideCommand.setShareSwitch("off");
			if (isNoProjector) {
				deviceInfo = CommonUtil.setLocalUserInfo(SlideApplication.getLocalIp(RemoteActivity.this),
						"20", CommonUtil.getPersonalName(RemoteActivity.this),
						CommonUtil.getHeadImageUrl(RemoteActivity.this), "1", 
						CommonUtil.getPersonalName(RemoteActivity.this),
						this.pptInfo.getPptName(), "null", "off");
			} else {
				deviceInfo = CommonUtil.setLocalUserInfo(SlideApplication.getLocalIp(RemoteActivity.this),
						"10", projectName,
						CommonUtil.getHeadImageUrl(RemoteActivity.this), "1",
						CommonUtil.getPersonalName(RemoteActivity.this),
						this.pptInfo.getPptName(), "null", "off");
			}
		}
		if (ips != null) {
			new SlideCommandSend(ips, slideCommand).sendSlideCommand(
					"com.altavex.remote", "remote");

		}
		// Unlike onResume, which sets the device info, this path updates the info already held by
		// the server.
		PPtServer.getServer().getHuiMeetingSp().updateDeviceInfo(deviceInfo);
	}

	/**
	 * 
	 * @category 共享和不共享的提示框
	 * @param type
	 */
	private void tostShare(boolean type) {
		// true means sharing was turned off. Each branch inserts an icon at index 0 of the toast's
		// LinearLayout so it sits before the text.
		if (type) {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.remote_dialog_notShare, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject
					.setImageResource(R.drawable.remote_tool_share_btn);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.remote_dialog_share, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject
					.setImageResource(R.drawable.remote_tool_share_hoverbtn);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		}
	}

	/**
	 * 
	 * @category 初始化部分内容
	 */
	private void initPasswordProtectionView(View view) {
		// Finds the same views the caller looked up in the inflated layout.
		final EditText pEdi = (EditText) view
				.findViewById(R.id.password_protectionEdit);
		pEdi.setHintTextColor(Color.RED);
		RadioGroup shareOrNotShare = (RadioGroup) view
				.findViewById(R.id.shareOrNotShaare);
		if (isShare) {
			shareOrNotShare.check(R.id.share);
			pEdi.setVisibility(View.VISIBLE);
			// The red hint asks for a password only when the session is shared without one.
			if (sharePassword == null || "".equals(sharePassword)) {
				pEdi.setHint(R.string.protect_password);
				pEdi.setHintTextColor(Color.RED);
			}
		} else {
			shareOrNotShare.check(R.id.notShare);
		}
		// A stored password is prefilled whichever radio button is checked.
		if ((sharePassword != null) && !"".equals(sharePassword)) {
			pEdi.setText(sharePassword);
		}
		
		// The password field shows only while "share" is checked; the listener is attached after
		// the initial check() call.
		shareOrNotShare
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(R.id.share==group.getCheckedRadioButtonId()){
							pEdi.setVisibility(View.VISIBLE);
						}else{
							pEdi.setVisibility(View.GONE);
						}
						
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger lifted anywhere outside the gallery also toggles the toolbars.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			toolHideAndView();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Formats elapsed milliseconds as HH:mm:ss in GMT so the local offset adds no hours; for
	 * example, 3723000 gives "01:03:43". It wraps after 24 hours, so 86400000 gives "00:00:00".
	 */
	public String timeIntToStr(int time) {

		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT+00:00:00"));
		Date date = new Date(time);
		return df.format(date);
	}

	/**
	 * Formats an epoch time as the local wall clock, HH:mm:ss.
	 */
	public String timeFormat(long time) {

		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date(time);
		return df.format(date);
	}

	@Override
	protected void onPause() {
		// Stops the ticks so paused time is not added to the session clock.
		mTimerTask.cancel();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registers for server callbacks on every resume, fetching the server first if the field
		// is empty.
		if(pPtServer!=null){
			//注册服务器回调监听
			pPtServer.registerCallback(this);
		}else{
			pPtServer = PPtServer.getServer();
			pPtServer.registerCallback(this);
		}
		
			// Picks the device info from mode and share state: "10" with projectName, or "20" with
			// the user's name, each ending "on" or "off".
			String deviceInfo = null;
			
				if (!isNoProjector) {
					if (isShare) {
						deviceInfo = CommonUtil.setLocalUserInfo(
								SlideApplication.getLocalIp(RemoteActivity.this), "10",
								projectName,
								CommonUtil.getHeadImageUrl(RemoteActivity.this), "1",
								CommonUtil.getPersonalName(RemoteActivity.this),
								this.pptInfo.getPptName(), "null", "on");

					} else {
						deviceInfo = CommonUtil.setLocalUserInfo(
								SlideApplication.getLocalIp(RemoteActivity.this), "10",
								projectName,
								CommonUtil.getHeadImageUrl(RemoteActivity.this), "1",
								CommonUtil.getPersonalName(RemoteActivity.this),
								this.pptInfo.getPptName(), "null", "off");
					}
				} else {

					if (isShare) {

						deviceInfo = CommonUtil.setLocalUserInfo(
								SlideApplication.getLocalIp(RemoteActivity.this), "20",
								 CommonUtil.getPersonalName(RemoteActivity.this),
								CommonUtil.getHeadImageUrl(RemoteActivity.this), "1",
								 CommonUtil.getPersonalName(RemoteActivity.this),
								this.pptInfo.getPptName(), "null", "on");

					} else {

						deviceInfo = CommonUtil.setLocalUserInfo(
								SlideApplication.getLocalIp(RemoteActivity.this), "20",
								CommonUtil.getPersonalName(RemoteActivity.this),
								CommonUtil.getHeadImageUrl(RemoteActivity.this), "1",
								 CommonUtil.getPersonalName(RemoteActivity.this),
								this.pptInfo.getPptName(), "null", "off");
					}

				}
			PPtServer.getServer().getHuiMeetingSp()
				.setLocaldeviceInfo(deviceInfo);
		
		// 设置本地设备的IP和广播地址
		try {
			// Gives the server the local IP and a broadcast address; getBroadcast may return null
			// when no interface has one.
			PPtServer.getServer().getHuiMeetingSp()
					.setLocalDevice(
							SlideApplication.getLocalIp(remoteActivity), getBroadcast());
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		// Daemon timer that posts a tick every second after a one-second delay. The handler runs
		// the ticks on the main thread, which owns the views.
		Timer mTimer = new Timer(true);
		timer = mTimer;
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = HANDLER_UPDATE_TIME;
				handler.sendMessage(msg);
			}
		};

		mTimer.schedule(mTimerTask, 1000, 1000);

		super.onResume();
	}

	/**
	 * Returns the broadcast address of the first non-loopback interface that has one, or null.
	 * substring(1) drops the leading slash of InetAddress.toString. The IPv4 property is set for
	 * the whole process.
	 */
	@SuppressLint("NewApi") @SuppressWarnings("rawtypes")
	private String getBroadcast() throws SocketException {
		System.setProperty("java.net.preferIPv4Stack", "true");
		for (Enumeration niEnum = NetworkInterface.getNetworkInterfaces(); niEnum
				.hasMoreElements();) {
			NetworkInterface ni = (NetworkInterface) niEnum.nextElement();
			if (!ni.isLoopback()) {
				for (InterfaceAddress interfaceAddress : ni
						.getInterfaceAddresses()) {
					if (interfaceAddress.getBroadcast() != null) {
						return interfaceAddress.getBroadcast().toString()
								.substring(1);
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Turns off the rock reporting that onCreate enabled in no-projector mode.
		if (isNoProjector) {

			pPtServer.getHuiMeetingSp().setReportRockPeerOnTime(false);
		}
		unregisterReceiver(batteryReceiver);

	}

	/*
	 * 更新时间Handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HANDLER_UPDATE_TIME:
				// Adds 1000 to a counter instead of reading the clock, so the session time counts
				// only resumed time.
				calendar = Calendar.getInstance();
				milliSeconds = milliSeconds + 1000;

				String time = timeIntToStr(milliSeconds);
				String systemTime = timeFormat(calendar.getTimeInMillis());
				sysTimeView.setText(systemTime);
				remoteTimeView.setText(time);
				break;
			// Ends the drawing screen before showing the end dialog, so the dialog is not left
			// behind that screen.
			case HANDLER_PROJECTOR_QUIT:

				closeGraffitiActivity();
				endSpeechByBoxDialog();
				break;
			}
		}
	};

	public static RemoteActivity getRemoteActivity() {

		return remoteActivity;
	}

	@Override
	public void onBackPressed() {

		// Uses the same mode choice as the back button.
		if (activityType != NOPROJECTOR) {
			backProjectorDialog();
		} else {
			backNoProjectorDialog();
		}
	}

	/**
	 * On confirm, peers receive an "endSpeechByBox" broadcast carrying the document id (only when
	 * pptInfo exists). The meeting log is then sent and the screen closes.
	 */
	private void backNoProjectorDialog() {

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info)
				.setMessage(R.string.remote_back_quit_message)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (pptInfo != null) {
									SlideCommand slideCommand = new SlideCommand();
									slideCommand.setRemoteIp(localIp);
									slideCommand.setSlideName(pptInfo.getPptName());
									// 记录标识号
									slideCommand.setDocumentId(pptInfo.getId());
									slideCommand.setMessageType("endSpeechByBox");
									 // 发送结束讲话命令广播
									SlideCommandSend.sendBroadcastCommand(slideCommand);
								}
								sendAfterMeetingToServer();
								finish();

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.cancel();
							}
						}).show();
	}

	/**
	 * "Save" sends quit with delete "false", the neutral button sends quit with delete "true", and
	 * the positive button only cancels.
	 */
	private void backProjectorDialog() {

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info)
				.setMessage(R.string.remote_back_message)
				.setNegativeButton(R.string.remote_back_save,

						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								SlideCommand slideCommand = new SlideCommand();
								slideCommand.setSlideName(pptInfo.getPptName());
								slideCommand.setBusinessName("com.altavex.remote");
								slideCommand.setBusinessType("remote");
								slideCommand.setMessageType("quit");
								slideCommand.setDelete("false");
								if (ips != null) {
									new SlideCommandSend(ips, slideCommand)
											.sendSlideCommand(
													"com.altavex.remote",
													"remote");

								}
								finish();
							}
						})
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {

						dialog.cancel();
					}
				})

				.setNeutralButton(R.string.remote_back_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								SlideCommand slideCommand = new SlideCommand();
								slideCommand.setSlideName(pptInfo.getPptName());
								slideCommand.setBusinessName("com.altavex.remote");
								slideCommand.setBusinessType("remote");
								slideCommand.setMessageType("quit");
								slideCommand.setDelete("true");
								if (ips != null) {
									new SlideCommandSend(ips, slideCommand)
											.sendSlideCommand(
													"com.altavex.remote",
													"remote");

								}
								finish();
							}
						}).show();
	}

	@Override
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		// Peers whose user name contains "projector" get nothing. Any other peer gets a simulated
		// rock with isShare, is added to ips once, and gets a seed, encrypted when a password is
		// set.
		if (rockDeviceInfo != null) {
			try {
				if ((rockDeviceInfo.getUserName().indexOf("projector")) == -1) {
					String ip = rockDeviceInfo.getIp();
					// 模拟发送rockPeer信号
					pPtServer
							.getHuiMeetingSp()
							.sendSimulateRockSignal(ip,
									String.valueOf(isShare),
									"com.altavex.slide.home", "home",
									pptInfo.getPptName());
					if (ips.indexOf(ip) == -1) {
						ips.add(ip);
					}
					if ((sharePassword != null) && !"".equals(sharePassword)) {
						doSendEncryptSeed(rockDeviceInfo.getIp(), sharePassword);

					} else {

						sendSeedCommand(rockDeviceInfo.getIp());
					}
				}
			} catch (Exception e) {
				// Any failure, such as a null user name, is logged and the rest of this peer's
				// handling is skipped.
				e.printStackTrace();
				Log.d("RemoteActivity-->onRockPeer", "匹配玩处理异常！");
			}
		} else {
			Log.d("RemoteActivity-->onRockPeer", "rockDeviceInfo is null");
		}
	}

	@Override
	public void onRockPeers(RockDeviceInfo[] rockDeviceInfos) {

	}

	/**
	 * 发送 共享地址
	 * 
	 * @param ip
	 */
	private void sendCommand(String ip) {
		// Builds a fresh "sendFiles" command with a one-time URL for this IP, then sends it over
		// both TCP and the server's other command channel.
		initSliceCommand(ip);
		pPtServer.getHuiMeetingSp().sendTcpCommand(ip,
				PPtBrowseActivity.BUSINESS_NAME,
				PPtBrowseActivity.BUSINESS_TYPE, slideCommandStr);
		pPtServer.getHuiMeetingSp().sendCommand(ip,
				PPtBrowseActivity.BUSINESS_NAME,
				PPtBrowseActivity.BUSINESS_TYPE, slideCommandStr);

	}
/**
 * 
 * @category 发送加密的Seed
 * @param ip
 * @param sharePassword
 */
	private void doSendEncryptSeed(String ip, String sharePassword) {
		// Same flow as sendSeedCommand, except the seed URL and password both pass through
		// Base64Util.encrypt before sending.
		SeedCommand seedCommand = new SeedCommand();
		// The seed URL is created once, for the first peer's IP, and reused for every peer while
		// set.
		if ((SlideApplication.seedUrl == null)
				|| "".equals(SlideApplication.seedUrl)) {
			SlideApplication.seedUrl = pPtServer.getHuiMeetingSp()
					.createOnetimeUrl(new String[] { ip }, HuiMeetingSP.CONTENT_TYPE_FILEDIR,
							pptInfo.getPptFilePath());
		}

		String encryptSeedUrl = Base64Util.encrypt(SlideApplication.seedUrl);
		String encryptSharePassword = Base64Util.encrypt(sharePassword);

		seedCommand.setSeedUrl(encryptSeedUrl);
		seedCommand.setSharePassword(encryptSharePassword);
		seedCommand.setMessageType("send");
		// In no-projector mode, each seed sent bumps the "noneProjectNum" counter in the
		// "slide_save" preferences.
		if (isNoProjector) {
			this.editor.putInt("noneProjectNum", this.sp.getInt("noneProjectNum",
					0) + 1);
			this.editor.commit();
		}

			// Peers are told the room is full once attendance passes connectionsNumMax.
			if (this.connectionsNum > this.connectionsNumMax) {

				seedCommand.setFullHouse("true");
			}

		MsgHandler msgHandler = MsgHandler.getInstance();
		String commandXml = msgHandler.getDocString(seedCommand);

		pPtServer.getHuiMeetingSp().sendTcpCommand(ip,
				PPtBrowseActivity.BUSINESS_NAME,
				PPtBrowseActivity.BUSINESS_TYPE, commandXml);
		pPtServer.getHuiMeetingSp().sendCommand(ip,
				PPtBrowseActivity.BUSINESS_NAME,
				PPtBrowseActivity.BUSINESS_TYPE, commandXml);

	}

	private void sendSeedCommand(String ip) {

		// Builds the seed with a plain URL and no password, and sends it to one peer over both
		// channels.
		SeedCommand seedCommand = new SeedCommand();

		// one seed URL for the talk, as doSendEncryptSeed keeps it: every audience's "get" names it
		if ((SlideApplication.seedUrl == null) || "".equals(SlideApplication.seedUrl)) {
			SlideApplication.seedUrl = pPtServer.getHuiMeetingSp().createOnetimeUrl(
					new String[] { ip }, HuiMeetingSP.CONTENT_TYPE_FILEDIR, pptInfo.getPptFilePath());
		}

		seedCommand.setSeedUrl(SlideApplication.seedUrl);
		seedCommand.setMessageType("send");
		// Same "noneProjectNum" counter as the encrypted path.
		if (isNoProjector) {
			editor.putInt("noneProjectNum", sp.getInt("noneProjectNum", 0) + 1).commit();
		}
		if (connectionsNum > connectionsNumMax) {
			seedCommand.setFullHouse("true");
		}
		MsgHandler msgHandler = MsgHandler.getInstance();
		String commandXml = msgHandler.getDocString(seedCommand);

		pPtServer.getHuiMeetingSp().sendTcpCommand(ip,
				PPtBrowseActivity.BUSINESS_NAME,
				PPtBrowseActivity.BUSINESS_TYPE, commandXml);
		pPtServer.getHuiMeetingSp().sendCommand(ip,
				PPtBrowseActivity.BUSINESS_NAME,
				PPtBrowseActivity.BUSINESS_TYPE, commandXml);

	}

	@Override
	public void onReceivedCommand(String fromIp, String busName, String busType,
			String contentStr) {
		try {

			// The content type is found by substring search; only a "get" whose URL matches the
			// current seed URL is answered.
			if (contentStr.indexOf("SeedCommand") != -1) {
				SeedCommand seedCommand = (SeedCommand) MsgHandler
						.getInstance().getObject(contentStr, SeedCommand.class);
				if (("get").equals(seedCommand.getMessageType())
						&& (SlideApplication.seedUrl != null)
						&& (seedCommand.getSeedUrl() != null)
						&& SlideApplication.seedUrl.equals(seedCommand
								.getSeedUrl())) {

					int httpCount = PPtServer.getServer().getHuiMeetingSp()
							.getHttpConnectionsCount();

					// The download URL is sent only while fewer than 3 HTTP connections are open.
					// With 3 open, the request is dropped without a reply.
					if (3 > httpCount) {

						sendCommand(fromIp);

					}
				}
			}
		} catch (MsgException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedText(String fromIp, String busName, String busType,
			String text) {
	}



	//电池电量
	private class MyBatteryReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Integer percent from level and scale. The bands are 100, 76–99, 51–75, 26–50 and
			// 1–25; for example, level 60 of scale 100 gives 60 and the "50" icon. At 0 the icon
			// is left unchanged.
			int level=intent.getExtras().getInt("level");
			int max=intent.getExtras().getInt("scale");
			int percent=level*100/max;
			ImageView batteryView=(ImageView)findViewById(R.id.batteryView);
			if(percent==100){
				batteryView.setBackgroundResource(R.drawable.remote_battery_100);
			}else if((percent<100)&&(percent>75)){
				batteryView.setBackgroundResource(R.drawable.remote_battery_75);
			}else if((percent<=75)&&(percent>50)){
				batteryView.setBackgroundResource(R.drawable.remote_battery_50);
			}else if((percent<=50)&&(percent>25)){
				batteryView.setBackgroundResource(R.drawable.remote_battery_25);
			}else if((percent<=25)&&(percent>0)){
				batteryView.setBackgroundResource(R.drawable.remote_battery_0);
			}
		}
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	MyBatteryReceiver batteryReceiver=new MyBatteryReceiver();
	

	/**
	 * 
	 * @category 显示和隐藏工具栏
	 */

	public void toolHideAndView() {
		// Does nothing while the notes overlay is shown. Otherwise it refreshes the notes button
		// for the current page, toggles the top bar, and swaps the bottom toolbar with viewBottom
		// in opposite directions.
		if (!isShowNotes) {
			
				if (haveNotes()) {
					notesImageButton.setVisibility(View.VISIBLE);
				} else {
					notesImageButton.setVisibility(View.GONE);
				}
			
			if (toolTop.getVisibility() == View.GONE) {
				toolTop.startAnimation(toolTopIn);
				toolTop.setVisibility(View.VISIBLE);

			} else {

				toolTop.startAnimation(toolTopOut);
				toolTop.setVisibility(View.GONE);

			}
			if (toolBottom.getVisibility() == View.GONE) {
				toolBottom.startAnimation(toolBottomIn);
				toolBottom.setVisibility(View.VISIBLE);
				viewBottom.startAnimation(toolBottomOut);
				viewBottom.setVisibility(View.GONE);
			} else {
				toolBottom.startAnimation(toolBottomOut);
				toolBottom.setVisibility(View.GONE);
				viewBottom.startAnimation(toolBottomIn);
				viewBottom.setVisibility(View.VISIBLE);

			}
		}

	}

	/**
	 * Same rule as init: true when the current slide has a notes .png or .txt.
	 */
	private boolean haveNotes() {
		String grafftitiName = pptInfo.getPptImages()
				.get(gallery.getSelectedItemPosition()).getFileName();
		String bitmapPath = pptInfo.getPptFilePath() + File.separator
				+ PPtInfo.graffitiPath + File.separator
				+ grafftitiName.substring(0, grafftitiName.length() - 4)
				+ ".png";
		String textPath = pptInfo.getPptFilePath() + File.separator
				+ PPtInfo.textPath + File.separator
				+ grafftitiName.substring(0, grafftitiName.length() - 4)
				+ ".txt";
		return new File(bitmapPath).exists()
				|| new File(textPath).exists();
	}



	/**
	 * 隐藏头顶部选项      
	 */
	private void hideToolView() {
		// Hides both bars and shows viewBottom only when the top bar is visible and this is not
		// the first call.
		if (toolTop.getVisibility() == View.VISIBLE && !this.isFistIn) {

			toolTop.startAnimation(toolTopOut);
			toolTop.setVisibility(View.GONE);

			toolBottom.startAnimation(toolBottomOut);
			toolBottom.setVisibility(View.GONE);

			viewBottom.startAnimation(toolBottomIn);
			viewBottom.setVisibility(View.VISIBLE);

		}
		this.isFistIn = false;

	}

	@Override
	public void onReceivedTCPCommand(String fromIp, String busName,
			String busType, String contentStr) {
		// A peer announcing itself over TCP is recorded once and sent a seed, as on rock, but
		// without the simulated rock.
		if (contentStr.indexOf("iComeIn") != -1) {
			if (ips.indexOf(fromIp) == -1) {
				ips.add(fromIp);
			}

			if ((sharePassword != null) && !"".equals(sharePassword)) {
				doSendEncryptSeed(fromIp, sharePassword);
			} else {

				sendSeedCommand(fromIp);
			}

		}

		if (contentStr.indexOf("SlideCommand") != -1) {
			try {
				SlideCommand slideCommand = (SlideCommand) MsgHandler
						.getInstance().getObject(contentStr, SlideCommand.class);
				String messageType = slideCommand.getMessageType();
				// Each "attendMeeting" raises the count. A new IP gets a record
				// "accountId,ip,deviceType,beginTime," whose trailing comma leaves room for the
				// end time.
				if ("attendMeeting".equals(messageType)) {
					this.connectionsNum++;
					if (!SlideApplication.audiencesInfo.containsKey(fromIp)) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String beginTime = sdf.format(new Date());
						String audienceIfo = slideCommand.getAccountId() + ","
								+ fromIp + "," + slideCommand.getDeviceType()
								+ "," + beginTime + ",";
						SlideApplication.audiencesInfo.put(fromIp, audienceIfo);
					}

				} else if ("leaveMeeting".equals(messageType)) {
					// "leaveMeeting" lowers the count and appends the end time. An IP with no
					// record gets "unkownBeginTime" in place of the begin time.
					this.connectionsNum--;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String endTime = sdf.format(new Date());
					if (SlideApplication.audiencesInfo.containsKey(fromIp)) {
						String audienceIfo = SlideApplication.audiencesInfo
								.get(fromIp);
						audienceIfo = audienceIfo + endTime;
						SlideApplication.audiencesInfo.put(fromIp, audienceIfo);
					} else {
						String audienceIfo = slideCommand.getAccountId() + ","
								+ fromIp + "," + slideCommand.getDeviceType()
								+ "," + "unkownBeginTime" + "," + endTime;
						SlideApplication.audiencesInfo.put(fromIp, audienceIfo);
					}

				} else if ("endSpeechByBox"
						.equals(slideCommand.getMessageType())) {

					// The flag is set at once, and the dialog work goes through the handler so it
					// runs on the main thread.
					projectorQuit = true;
					Message msg = new Message();
					msg.what = HANDLER_PROJECTOR_QUIT;
					handler.sendMessage(msg);

				} else if ("iQuit".equals(slideCommand.getMessageType())) {

					// An "iQuit" peer is removed, so later broadcasts skip it.
					deleteIp(fromIp);

				}
			} catch (MsgException e) {
				e.printStackTrace();
			}
		} else if (contentStr.indexOf("SeedCommand") != -1) {
			try {
				SeedCommand seedCommand = (SeedCommand) MsgHandler
						.getInstance().getObject(contentStr, SeedCommand.class);
				// Same "get" handling and 3-connection limit as onReceivedCommand, for requests
				// that arrive over TCP.
				if (("get").equals(seedCommand.getMessageType())
						&& (SlideApplication.seedUrl != null)
						&& (seedCommand.getSeedUrl() != null)
						&& SlideApplication.seedUrl.equals(seedCommand
								.getSeedUrl())) {

					int httpCount = PPtServer.getServer().getHuiMeetingSp()
							.getHttpConnectionsCount();

					if (3 > httpCount) {

						sendCommand(fromIp);

					}
				}
			} catch (MsgException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 发送会后日志到服务器
	 */

	private void sendAfterMeetingToServer() {
		// Runs on its own thread. Each audience record is followed by "|", so records "a" and "b"
		// give "a|b|".
		new Thread() {
			@Override
			public void run() {
				Iterator<String> it = SlideApplication.audiencesInfo.keySet()
						.iterator();
				String audiences = "";
				while (it.hasNext()) {
					audiences = audiences
							+ SlideApplication.audiencesInfo.get(it.next())
							+ "|";

				}

				// Only a session opened in no-projector mode has this record. It is cleared
				// together with the audiences after sending, so a second call sends nothing.
				if (SlideApplication.afterMeetingCommand != null) {

					SlideApplication.afterMeetingCommand.setAudiences(audiences);

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String endTime = sdf.format(new Date());
					SlideApplication.afterMeetingCommand.setEndTime(endTime);

					LogInfoBean logInfoBean = new LogInfoBean();
					logInfoBean.setAudiences(audiences);
					logInfoBean
							.setBeginTime(SlideApplication.afterMeetingCommand
									.getBeginTime());
					logInfoBean.setEndTime(endTime);
					logInfoBean
							.setBoxDevices(SlideApplication.afterMeetingCommand
									.getBoxDevices());
					logInfoBean
							.setMeetingId(SlideApplication.afterMeetingCommand
									.getMeetingId());
					logInfoBean
							.setMeetingType(SlideApplication.afterMeetingCommand
									.getMeetingType());
					// A deck without an id is logged with an empty document id.
					if (pptInfo.getId() != null) {
						logInfoBean.setDocumentId(pptInfo.getId());
					} else {
						logInfoBean.setDocumentId("");
					}
					logInfoBean.setSessionid(new LoginUtil(RemoteActivity.this)
							.getLoginSessionId());

					logInfoBean
							.setLatitude(SlideApplication.afterMeetingCommand
									.getLatitude());
					logInfoBean
							.setLongitude(SlideApplication.afterMeetingCommand
									.getLongitude());
					logInfoBean.setLog_type(LogType.AFTERMEETING_LOG.toString());

					LogInfoSender.sendLogInfoToServer(RemoteActivity.this,
							logInfoBean);
					SlideApplication.afterMeetingCommand = null;
					SlideApplication.audiencesInfo.clear();
				}

			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down is handled; the branches match the back button, and
		// returning true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (projectorQuit) {
				sendAfterMeetingToServer();
				finish();
			} else {
				if (activityType != NOPROJECTOR) {
					backProjectorDialog();
				} else {
					backNoProjectorDialog();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 停止 画笔Activity
	 */
	private void closeGraffitiActivity() {

		// Finishes the drawing screen only if it has a live instance.
		if (GraffitiActivity.getActivityInstance() != null) {
			GraffitiActivity.getActivityInstance().finish();
		}

	}

	/**
	 * 结束讲话弹出框
	 */
	private void endSpeechByBoxDialog() {

		// The only button sends the meeting log and closes this screen.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info)
				.setMessage(R.string.remote_end_speech_by_box)
				.setNegativeButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								sendAfterMeetingToServer();
								finish();
							}
						}).show();
	}

	/**
	 * 从接收列表中删除指定的ip
	 * 
	 * @param ip
	 */
	private void deleteIp(String ip) {
		// Removes entries equal to the IP so later page and share broadcasts skip that peer.
		for (int i = 0; i < ips.size(); i++) {
			if (ips.get(i).equals(ip)) {
				ips.remove(i);
			}
		}
	}

	/**
	 * The selection is only the current slide's file name, while the URL is a new one-time link to
	 * the whole deck folder for this IP. The XML is left in slideCommandStr for sendCommand.
	 */
	private void initSliceCommand(String ip) {
		SlideCommand slideCommand = new SlideCommand();

		slideCommand.setDownloadIp(localIp);// --当前的IP

		slideCommand.setMessageType("sendFiles");// ---任务类型

		String filePath = pptInfo.getPptImages()
				.get(gallery.getSelectedItemPosition()).getFilePath();

		slideCommand.setSelection(new File(filePath).getName());// --文件名称
		slideCommand.setBusinessName(PPtBrowseActivity.BUSINESS_NAME);// --业务名称
		slideCommand.setBusinessType(PPtBrowseActivity.BUSINESS_TYPE);// --业务类型
		slideCommand.setSlideName(pptInfo.getPptName());// --名称
		slideCommand.setFolderName(pptInfo.getPptFilePath());// ---文件夹路径
		slideCommand.setDocumentId(pptInfo.getId());
		String pPtDirUrl = pPtServer.getHuiMeetingSp().createOnetimeUrl(
				new String[] { ip }, HuiMeetingSP.CONTENT_TYPE_FILEDIR, pptInfo.getPptFilePath());
		slideCommand.setUrl(pPtDirUrl);// 地址
		MsgHandler msgHandler = MsgHandler.getInstance();
		slideCommandStr = msgHandler.getDocString(slideCommand);
	}

}
