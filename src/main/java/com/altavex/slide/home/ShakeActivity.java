/*
 * Runs the shake-to-connect screen: it broadcasts a rock signal through the shared PPtServer,
 * lists the devices that answer, and on confirmation either hands replies to the audience screen
 * or sends the chosen slides and opens the remote screen. The shake_type extra picks one of three
 * flows (home shake, slide-browse shake, share), and sendRockMe and branchSureBtn both branch on
 * it. Server callbacks can arrive off the main thread, so device lists and accepted replies reach
 * the views through the private handler. Replies are kept per sender IP in the static commandMaps
 * and sharePPtCommands, which onCreate and resumeView clear. The shake listener is attached only
 * after both onResume and onRockPeers have run, and is detached again on pause or a new search.
 */
package com.altavex.slide.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altavex.command.SeedCommand;
import com.altavex.command.SlideCommand;
import com.altavex.flymsg.HuiMeetingSP;
import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.server.PPtServer;
import com.altavex.server.ServerCallBack;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.audience.AudienceActivity;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.db.LogInfoBean;
import com.altavex.slide.db.LogInfoSender;
import com.altavex.slide.db.LogType;
import com.altavex.slide.home.control.DownloadPPtFromDevice;
import com.altavex.slide.home.control.DownloadPPtFromDevice.OnDownLoadListener;
import com.altavex.slide.home.control.LoadBrowseDataTask;
import com.altavex.slide.home.control.PPtAdapter;
import com.altavex.slide.home.control.ShakeListAdapter;
import com.altavex.slide.home.util.Base64Util;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.ShakeSensor;
import com.altavex.slide.home.util.ShakeSensor.OnShakeListener;
import com.altavex.slide.remote.RemoteActivity;
import com.altavex.slide.util.CommonUtil;
import com.altavex.slide.util.MsgHandler;
import com.altavex.slide.util.WifiApUtil;
import com.altavex.slide.util.exception.MsgException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the server callback for discovery and commands, as the download listener for shared
 * slides, and as the shake listener that restarts discovery.
 */
public class ShakeActivity extends Activity implements ServerCallBack,
		OnDownLoadListener,OnShakeListener {

	/** 由首页进行摇动 {@value} */
	public static final int HOME_ACTIVITY_SHAKE = 1;

	/** 由PPT浏览页面进行摇动 {@value} */
	public static final int PPTBROWSE_ACTIVITY_SHAKE = 2;

	/** 由PPT分享弹框进行摇动，摇动动作由PPT分享时传递消息引起 {@value} */
	public static final int HOME_ACTIVITY_SHARE = 3;

	/**
	 * Message codes for the private handler: 101 shows the device list, 102 opens AudienceActivity
	 * with the "ip" and "command" data, and 103 shows the wrong-password toast and closes the
	 * screen.
	 */
	private static final int HANDLER_ONROCKPEERS = 101;
	private static final int HANDLER_ONRECEIVEDCOMMAND = 102;
	private static final int SHOW_PASSWORDERROR = 103;

	private Button returnBtn;

	private ImageButton shakeImgBtn;

	private Button sureBtn;

	private ListView shakeListView;

	private RelativeLayout shakeMatchLayout;

	private LinearLayout shakeListLayout;

	private LinearLayout noDevicesLayout;

	private LinearLayout selectLayout;

	private PPtServer pptServer;

	/**
	 * Read from the shake_type extra; the default 0 matches no case, so sendRockMe and
	 * branchSureBtn then do nothing. receiveCommand can switch it to HOME_ACTIVITY_SHARE when a
	 * share command arrives.
	 */
	private int shakeType = 0;

	private Intent intent;
	
	private ShakeSensor shakeSensor;
	

	/** 保存搜索到的设备列表 */
	private List<RockDeviceInfo> rockDeviceInfoes;

	/** 选取的设备 */
	private List<RockDeviceInfo> matchDeviceInfoes;

	/**
	 * Static, keyed by sender IP. A value is either the IP itself (a marker put by branchSureBtn
	 * when no reply was stored), "home_share", or the raw command content of the last reply.
	 */
	private static HashMap<String, String> commandMaps = new HashMap<String, String>();

	/**
	 * Set only in the slide-browse flow; enterRemoteActivity and the browse branch of
	 * branchSureBtn read it.
	 */
	private PPtInfo pptInfo;

	/**
	 * Index of the current slide; every use first resets it to 0 when it is outside the image
	 * list.
	 */
	private int selectionIndex;

	private Button noneSProjectorImgBtn;

	/**
	 * Static buffer of every home_share content received, replayed as downloads once Sure is
	 * pressed.
	 */
	private static List<String> sharePPtCommands = new ArrayList<String>();

	/**
	 * Becomes true when Sure is pressed; from then on receiveCommand acts on a reply at once
	 * instead of only storing it.
	 */
	private boolean isCommandAccept;

	private AlertDialog alert;

	Resources resources;

	// 无屏端参数
	private LoginUtil loginUtil;

	/**
	 * Set after the first tap on the no-projector button so that repeat taps open no second
	 * dialog; the shake button, dialog cancel, back press and onResume reset it.
	 */
	private boolean isCheckNo;

	/**
	 * Together with isOnResum, this makes the shake listener attach whichever comes last, onResume
	 * or the first onRockPeers.
	 */
	private boolean isOnRockPeers = false;

	private boolean isOnResum = false;
	
	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The maps are static and outlive an earlier instance of this screen, so each new screen
		// starts without old replies.
		commandMaps.clear();
		sharePPtCommands.clear();
		setContentView(R.layout.shake_activity);
		initView();
		initListener();
		loginUtil = new LoginUtil(ShakeActivity.this);
		pptServer = PPtServer.getServer();
		// Registered before sendRockMe runs so that answers to the broadcast reach this activity.
		pptServer.registerCallback(this);

		rockDeviceInfoes = new ArrayList<RockDeviceInfo>();
		matchDeviceInfoes = new ArrayList<RockDeviceInfo>();
		intent = getIntent();
		// 获取摇一摇操作的业务类型
		shakeType = intent.getIntExtra("shake_type", 0);
		shakeSensor = ShakeSensor.getShakeSensor(ShakeActivity.this);
		// Must run after initView and getIntent above, because it hides a view and reads the
		// intent extras.
		sendRockMe();
		resources = getResources();
		sp = getSharedPreferences("slide_save", Context.MODE_PRIVATE); 
		
	}
	

	/**
	 * Broadcasts the rock signal for the current flow and sets SlideApplication.isSend, which the
	 * auto-select check in the handler reads. Home sends "false" with no name, browse sends "true"
	 * with the slide name, and share sends "true" with business type "true" and the checked slide
	 * names.
	 */
	private void sendRockMe() {
		switch (shakeType) {
		// 开通爱播放进行摇动
		case HOME_ACTIVITY_SHAKE:
			noneSProjectorImgBtn.setVisibility(View.GONE);
			SlideApplication.isSend = false;
			pptServer.getHuiMeetingSp().sendBroadcastRockSignal("false",
					"com.altavex.slide.home",
					"home", null);
			break;
		// 在PPT浏览页面进行摇动
		case PPTBROWSE_ACTIVITY_SHAKE:
			// This flow needs the extras bundle; "pptName" is optional and goes out as null when
			// absent.
			Bundle bundle = intent.getExtras();
			String pptName = null;
			if (bundle.containsKey("pptName")) {
				pptName = bundle.getString("pptName");
			}
			SlideApplication.isSend = true;
			pptServer.getHuiMeetingSp().sendBroadcastRockSignal("true",
					"com.altavex.slide.home",
					"home", pptName);
			// "pptInfo" carries the slide folder path from which the PPtInfo is built, and
			// "selectionIndex" the current slide.
			String pptFilePath = bundle.getString("pptInfo");
			selectionIndex = bundle.getInt("selectionIndex");
			pptInfo = new PPtInfo(pptFilePath);
			break;
		case HOME_ACTIVITY_SHARE:
			noneSProjectorImgBtn.setVisibility(View.GONE);
			// 获取分享的文档名称
			String sharePPtNames = PPtAdapter.getCheckedPptNames();
			SlideApplication.isSend = true;
			pptServer.getHuiMeetingSp().sendBroadcastRockSignal("true",
					"com.altavex.slide.home", "true", sharePPtNames);
			break;
		default:
			break;
		}
	}

	// 初始化控件
	private void initView() {
		returnBtn = (Button) findViewById(R.id.shakeReturnBtn);
		// Hidden while searching; the handler shows it once a device list arrives.
		returnBtn.setVisibility(View.GONE);
		shakeImgBtn = (ImageButton) findViewById(R.id.shakeImgBtn);
		sureBtn = (Button) findViewById(R.id.shakeSureBtn);
		shakeListView = (ListView) findViewById(R.id.shakeListView);
		shakeMatchLayout = (RelativeLayout) findViewById(R.id.shakeMatchLayout);
		shakeListLayout = (LinearLayout) findViewById(R.id.shakeListLayout);
		noDevicesLayout = (LinearLayout) findViewById(R.id.noDevicesLayout);
		selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
		noneSProjectorImgBtn = (Button) findViewById(R.id.noneSProjectorBtn);
	}

	// 监听事件
	private void initListener() {
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShakeActivity.this.finish();
			}
		});

		shakeImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A manual shake also re-enables the no-projector dialog.
				isCheckNo = false;
				onShake();
			}
		});

		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				branchSureBtn();
			}

		});

		noneSProjectorImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handles the no-projector path: it asks for login first, then for an optional
				// password, before entering the remote screen without target devices.
				if (!isCheckNo) {
					// Without login, the dialog only offers the login screen and passes it this
					// class as "fromWhere" and the slide folder path; pptInfo is only set in the
					// browse flow, and the handler only shows this button there.
					if (!loginUtil.isHaveLogined()) {
						new AlertDialog.Builder(ShakeActivity.this)
								.setIcon(R.drawable.huimeeting_logo)
								.setTitle(R.string.dialog_title_info)
								.setMessage(R.string.msg_use_wo_login)
								.setPositiveButton(R.string.press_to_login,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Bundle data = new Bundle();
												data.putString(
														"fromWhere",
														BrowseActivity.class
																.toString());
												data.putString("pptFilePath",
														pptInfo.getPptFilePath());
												Intent intent = new Intent();
												intent.putExtras(data);
												intent.setClass(
														ShakeActivity.this,
														AcountLogin.class);
												dialog.dismiss();
												startActivity(intent);
											}
										})
								.setNegativeButton(
										resources.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										}).show();
						// Returning here skips the isCheckNo flag below, so the next tap shows the
						// login prompt again.
						return;
					}

					LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = factory.inflate(R.layout.goin_noscreen, null);
					// Wires the checkbox to show or hide the password field in this inflated view.
					initPasswordProtectionView(view);
					final EditText pEdi = (EditText) view
							.findViewById(R.id.goin_noScreenEdit);
					pEdi.setHintTextColor(Color.RED);
					final CheckBox encryptOrNot = (CheckBox) view
							.findViewById(R.id.encryptOrNot);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShakeActivity.this);
					builder.setView(view)
							.setCancelable(true)
							.setPositiveButton(
									resources.getString(R.string.sure),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											String password = null;
											// A password is taken only while the checkbox is
											// ticked; otherwise null is passed and
											// enterRemoteActivity stores "".
											if (encryptOrNot.isChecked()) {
												if (pEdi.getText() == null) {
													password = "";
												} else {
													password = pEdi.getText()
															.toString().trim();
												}
											}
											dialog.cancel();
											// Null IPs start the remote screen in no-projector
											// mode.
											enterRemoteActivity(null, password);
										}
									})
							.setNegativeButton(
									resources.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											isCheckNo = false;
											dialog.cancel();
										}
									});
					alert = builder.create();
					alert.show();
				}
				isCheckNo = true;
			}
		});
	}

	/**
	 * 传递必要的参数进入发射端界面
	 * */
	private void enterRemoteActivity(String[] ips, String passwrod) {
		// Clamps the index: with 3 images, an index of 5 or -1 becomes 0.
		if (pptInfo.getPptImages().size() <= selectionIndex
				|| selectionIndex < 0) {
			selectionIndex = 0;
		}
		String filePath = pptInfo.getPptImages().get(selectionIndex)
				.getFilePath();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Null and empty both end up as "" under the key "passwrod", spelled as RemoteActivity
		// receives it.
		if (passwrod != null && !"".equals(passwrod)) {
			bundle.putString("passwrod", passwrod);
		} else {
			bundle.putString("passwrod", "");
		}
		bundle.putString("pptFilePath", filePath);
		bundle.putString("pptFileDir", pptInfo.getPptFilePath());
		bundle.putStringArray("ips", ips);
		intent.putExtras(bundle);
		intent.putExtra("activity_type", RemoteActivity.NOPROJECTOR);
		intent.setClass(ShakeActivity.this, RemoteActivity.class);
		startActivity(intent);
		// Closes the browse screen through its static reference when one is set, then clears
		// isSend and the cached slide images before closing this screen.
		if (PPtBrowseActivity.getActivity() != null) {
			PPtBrowseActivity.getActivity().finish();
		}
		SlideApplication.isSend = false;
		LoadBrowseDataTask.releasePPtImgMap();
		finish();
	}

	/**
	 * 确定按钮,按照不同的类型分不同的动作
	 */
	@SuppressLint("ResourceAsColor")
	private void branchSureBtn() {
		// 确定指令接收
		isCommandAccept = true;
		// Flag set before the switch so that replies arriving after this press are handled
		// directly in receiveCommand.
		switch (shakeType) {
		// 在首页进行摇动
		case HOME_ACTIVITY_SHAKE:
			// With no device selected, the screen simply closes.
			if (matchDeviceInfoes != null && matchDeviceInfoes.size() > 0) {
				// 遍历匹配的设备列表选取设备，如果Map中没有对应key则进行填充，如果有则对应接收指令作处理
				for (int i = 0; i < matchDeviceInfoes.size(); i++) {
					String ip = matchDeviceInfoes.get(i).getIp();
					String contentStr = commandMaps.get(ip);
					// No reply stored for this device yet: it records the IP as a marker and
					// closes. finish() only schedules closing, so the loop still goes through the
					// remaining devices.
					if (contentStr == null) {
						commandMaps.put(ip, ip);
						this.finish();
					} else {
						String contentStr1 = commandMaps.get(ip);
						// 气象端返回的指令为SeedCommand形式
						if (contentStr1.indexOf("SeedCommand") > 0) {
							dealSeedCommand(ip, contentStr1);
						} else if (contentStr1.indexOf("cannotAccess") > 0
								&& contentStr1.indexOf("true") > 0) {
							// 收到超过人数上限的指令
							Resources resources = getResources();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setIcon(R.drawable.huimeeting_logo)
									.setTitle(R.string.dialog_title_info)
									.setMessage(
											resources
													.getString(R.string.msg_more_than_connections))
									.setCancelable(false)
									.setPositiveButton(
											resources.getString(R.string.sure),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													ShakeActivity.this.finish();
												}
											});
							alert = builder.create();
							alert.show();
						} else {
							// Any other reply shows the timeout toast, pauses two seconds on this
							// thread, then closes.
							Toast.makeText(this,
									getResources().getString(R.string.timeOut),
									Toast.LENGTH_LONG).show();
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ShakeActivity.this.finish();
						}

					}
				}
			} else {
				this.finish();
			}
			break;
		case PPTBROWSE_ACTIVITY_SHAKE:
			// 向界面投字信息传递PPT的下载地址和内容
			SlideCommand slideCommand = new SlideCommand();
			slideCommand.setDownloadIp(SlideApplication
					.getLocalIp(ShakeActivity.this));
			slideCommand.setMessageType("sendFiles");
			if (pptInfo.getPptImages().size() <= selectionIndex
					|| selectionIndex < 0) {
				selectionIndex = 0;
			}
			String filePath = pptInfo.getPptImages().get(selectionIndex)
					.getFilePath();
			slideCommand.setDocumentId(pptInfo.getId());
			slideCommand.setSelection(String.valueOf(filePath));
			slideCommand.setBusinessName(PPtBrowseActivity.BUSINESS_NAME);
			slideCommand.setBusinessType(PPtBrowseActivity.BUSINESS_TYPE);
			slideCommand.setSlideName(pptInfo.getPptName());
			slideCommand.setFolderName(pptInfo.getPptFilePath());
			// The one-time folder URL is created for exactly the selected IPs and is also kept in
			// SlideApplication.seedUrl.
			String[] ipArr = new String[matchDeviceInfoes.size()];
			for (int i = 0; i < matchDeviceInfoes.size(); i++) {
				ipArr[i] = matchDeviceInfoes.get(i).getIp();
			}
			String pptDirUrl = pptServer.getHuiMeetingSp().createOnetimeUrl(
					ipArr, HuiMeetingSP.CONTENT_TYPE_FILEDIR, pptInfo.getPptFilePath());
			slideCommand.setUrl(pptDirUrl);
			SlideApplication.seedUrl = pptDirUrl;
			MsgHandler msgHandler = MsgHandler.getInstance();
			// Serialised once, then sent to each device with sendCommand; the share flow uses
			// sendTcpCommand instead.
			String commandXml = msgHandler.getDocString(slideCommand);

			String[] ips = new String[matchDeviceInfoes.size()];
			String name = null;
			for (int i = 0; i < matchDeviceInfoes.size(); i++) {
				RockDeviceInfo rockDeviceInfo = matchDeviceInfoes.get(i);
				ips[i] = rockDeviceInfo.getIp();
				pptServer.getHuiMeetingSp().sendCommand(rockDeviceInfo.getIp(),
						PPtBrowseActivity.BUSINESS_NAME,
						PPtBrowseActivity.BUSINESS_TYPE, commandXml);
				String nameTemp = rockDeviceInfo.getUserName();
				// For a user name containing "projector", the text after the first colon becomes
				// the device name: "projector:Room1" gives "Room1". When several match, the last
				// one wins.
				if (nameTemp.indexOf("projector") != -1) {
					String[] strArr = nameTemp.split(":");
					if (strArr.length > 1) {
						name = strArr[1];

					}
				}
			}

			// The remote screen opens only when at least one device was selected; here the IPs go
			// as an ArrayList, whereas the no-projector path passes a string array.
			if (ips.length > 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("pptFilePath", filePath);
				bundle.putString("deviceName", name);
				bundle.putString("pptFileDir", pptInfo.getPptFilePath());
				bundle.putStringArrayList("ips", new ArrayList<String>(Arrays
						.asList(ips)));
				intent.putExtras(bundle);
				intent.setClass(ShakeActivity.this, RemoteActivity.class);
				startActivity(intent);
				if (PPtBrowseActivity.getActivity() != null) {
					PPtBrowseActivity.getActivity().finish();
				}
				SlideApplication.isSend = false;
				LoadBrowseDataTask.releasePPtImgMap();
			}
			ShakeActivity.this.finish();
			break;
		case HOME_ACTIVITY_SHARE:
			// 获取当前界面勾选的PPT文档
			List<PPtInfo> checkedPPtInfos = PPtAdapter.getCheckedList();
			// Sends one command per checked slide to every selected device. The clamp writes back
			// to selectionIndex, so with index 4 and a first slide of 3 images, every later slide
			// also uses index 0.
			for (PPtInfo pPtInfo : checkedPPtInfos) {

				ipArr = new String[matchDeviceInfoes.size()];
				// 向界面投字信息传递PPT的下载地址和内容
				slideCommand = new SlideCommand();
				slideCommand.setDownloadIp(SlideApplication
						.getLocalIp(ShakeActivity.this));
				slideCommand.setMessageType("sendFiles");
				if (pPtInfo.getPptImages().size() <= selectionIndex
						|| selectionIndex < 0) {
					selectionIndex = 0;
				}
				filePath = pPtInfo.getPptImages().get(selectionIndex)
						.getFilePath();
				slideCommand.setDocumentId(pPtInfo.getId());
				slideCommand.setSelection(String.valueOf(filePath));
				slideCommand.setBusinessName("com.altavex.slide.home");
				slideCommand.setBusinessType("home_share");
				slideCommand.setSlideName(pPtInfo.getPptName());
				slideCommand.setFolderName(pPtInfo.getPptFilePath());
				for (int i = 0; i < matchDeviceInfoes.size(); i++) {
					ipArr[i] = matchDeviceInfoes.get(i).getIp();
				}
				pptDirUrl = pptServer.getHuiMeetingSp().createOnetimeUrl(ipArr,
						HuiMeetingSP.CONTENT_TYPE_FILEDIR, pPtInfo.getPptFilePath());
				slideCommand.setUrl(pptDirUrl);
				msgHandler = MsgHandler.getInstance();
				commandXml = msgHandler.getDocString(slideCommand);

				ips = new String[matchDeviceInfoes.size()];
				for (int i = 0; i < matchDeviceInfoes.size(); i++) {
					RockDeviceInfo rockDeviceInfo = matchDeviceInfoes.get(i);
					ips[i] = rockDeviceInfo.getIp();
					pptServer.getHuiMeetingSp().sendTcpCommand(
							rockDeviceInfo.getIp(),
							"com.altavex.slide.home",
							"home_share", commandXml);
				}
			}

			// Devices that have no reply get the IP marker; for the first device with a stored
			// reply, every buffered share command starts a download, and clearing the buffer then
			// leaves it empty for later devices in this loop.
			for (int i = 0; i < matchDeviceInfoes.size(); i++) {
				String ip = matchDeviceInfoes.get(i).getIp();
				String contentStr = commandMaps.get(ip);
				if (contentStr == null) {
					commandMaps.put(ip, ip);
				} else {
					for (String commandStr : sharePPtCommands) {
							Log.d("slide_debug", "确定指令下载");
							DownloadPPtFromDevice downloadPPtFromDevice = new DownloadPPtFromDevice(
									commandStr, ip);
							// The listener is attached only when the download object has none yet.
							if (downloadPPtFromDevice.getDownLoadListener() == null) {
								downloadPPtFromDevice
										.setDownLoadListener(this);
							}
					}
					sharePPtCommands.clear();
				}
			}
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Leaving by back press re-enables the no-projector dialog for the next time.
		isCheckNo = false;
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnResum = false;
		// Detached while paused so that shakes in the background do not restart the search.
		shakeSensor.setOnShakeListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this activity with the server on every return to the foreground; the server is
		// fetched here only if the field is still null.
		if (pptServer != null) {
			pptServer.registerCallback(this);
		} else {
			pptServer = PPtServer.getServer();
			pptServer.registerCallback(this);
		}
		isOnResum = true;
		if (isOnRockPeers) {
			// Attached only when a device list has already arrived; otherwise onRockPeers attaches
			// it.
			shakeSensor.setOnShakeListener(this);
		}
		isCheckNo = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open dialog before the window goes away, so that it does not outlive the
		// activity.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
	}

	@Override
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
	}

	/**
	 * 保存搜索到的非空设备，传递消息到Handler中处理
	 */
	@Override
	public void onRockPeers(RockDeviceInfo[] rockDeviceInfos) {
		// Rebuilds rockDeviceInfoes from the reported devices, skipping null entries. A null or
		// empty array leaves the list empty, which makes the handler show the no-devices layout.
		if (isOnResum) {
			shakeSensor.setOnShakeListener(this);
		}
		isOnRockPeers = true;
		rockDeviceInfoes.clear();
		if (rockDeviceInfos != null && rockDeviceInfos.length > 0) {
			for (int i = 0; i < rockDeviceInfos.length; i++) {
				if (rockDeviceInfos[i] != null) {
					try {
						rockDeviceInfoes.add(rockDeviceInfos[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// View changes are posted to the handler, which was created on the main thread, instead of
		// being done in this callback.
		Message msg = new Message();
		msg.what = HANDLER_ONROCKPEERS;
		handler.sendMessage(msg);
	}

	@Override
	public void onReceivedCommand(String fromIp, String busName,
			String busType, String contentStr) {
		receiveCommand(fromIp, busName, busType, contentStr);
	}

	@Override
	public void onReceivedText(String fromIp, String busName, String busType,
			String text) {

	}

	// 界面向下载页面发消息
	@Override
	public void onStartDownLoadListener() {
		// Asks HomeActivity to refresh its slide list; this relies on HomeActivity.getActivity()
		// returning a live screen.
		Message msg = new Message();
		msg.what = HomeActivity.HAND_MSG_REFRASHPPT;
		HomeActivity.getActivity().handler.sendMessage(msg);
	}

	/**
	 * 摇动过后进行的动作
	 */
	@Override
	public void onShake() {
		// 摇一摇按钮隐藏
		shakeImgBtn.setVisibility(View.GONE);
		// 获取无屏幕按钮隐藏
		noneSProjectorImgBtn.setVisibility(View.GONE);
		// When both Wi-Fi and the hotspot are disabled, only the no-network dialog is shown.
		// Otherwise it rebroadcasts if the server is running, or asks PptHomeActivity to start the
		// server, in which case nothing is rebroadcast here.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED 
				&& WifiApUtil.getWifiApState(wifiManager) == WifiManager.WIFI_STATE_DISABLED) {
			HomeActivity.getActivity().noNetWorkDialog(this);
		} else {
			if (SlideApplication.isServerStarted) {
				sendRockMe();
				resumeView();
			} else {
				PptHomeActivity.getActivity().startServer();
			}
		}
	}

	/**
	 * 摇一摇后，页面恢复原来的状态
	 */
	private void resumeView() {
		// Drops every stored reply and device and detaches the shake listener until the next
		// device list; the view returns to the searching layout.
		commandMaps.clear();
		sharePPtCommands.clear();
		rockDeviceInfoes.clear();
		matchDeviceInfoes.clear();
		shakeSensor.setOnShakeListener(null);
		returnBtn.setVisibility(View.GONE);
		sureBtn.setVisibility(View.GONE);
		shakeMatchLayout.setVisibility(View.VISIBLE);
		shakeListLayout.setVisibility(View.GONE);
		noDevicesLayout.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedTCPCommand(String fromIp, String busName,
			String busType, String contentStr) {
		receiveCommand(fromIp, busName, busType, contentStr);

	}

	// 出现异常，不能下载PPT文档
	@Override
	public void onErrorDownLoadListener(PPtInfo pptInfo) {
		// Passes the failed slide's name in the message and the PPtInfo by setter, so HomeActivity
		// can report which download failed.
		Message msg = new Message();
		msg.what = HomeActivity.HAND_MSG_ERROR_DOWNPPT;
		Bundle bundle = new Bundle();
		bundle.putString("pptName", pptInfo.getPptName());
		msg.setData(bundle);
		HomeActivity.getActivity().setPptInfo(pptInfo);
		HomeActivity.getActivity().handler.sendMessage(msg);
	}

	// 显示气象端播放人数已满弹框
	private void showFullHouse() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShakeActivity.this);
		builder.setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info)
				.setMessage(resources.getString(R.string.msg_more_than_connections))
				.setCancelable(false)
				.setPositiveButton(resources.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								ShakeActivity.this.finish();
							}
						});
		alert = builder.create();
		alert.show();
	}

	/**
	 * 接收指令业务逻辑
	 */
	private void receiveCommand(String fromIp, String busName, String busType,
			String contentStr) {
		
		// Commands with business type "remote" are ignored entirely.
		if (!"remote".equals(busType)) {
			// 会后指令：上报会议日志
			if("afterMeetingCommand".equals(busName)){
				// All seven keys are required; a missing key throws JSONException, so no log is
				// sent and the screen stays open. On success the stored coordinates are sent as
				// text, for example 0.0 becomes "0.0".
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(contentStr);
					String audiences = jsonObject.getString("audiences");
					String beginTime = jsonObject.getString("beginTime");
					String boxDevices = jsonObject.getString("boxDevices");
					String endTime = jsonObject.getString("endTime");
					String meetingId = jsonObject.getString("meetingId");
					String meetingType = jsonObject.getString("meetingType");
					String sessionid = jsonObject.getString("sessionid");
					
					LogInfoBean logInfo = new LogInfoBean();
					logInfo.setAudiences(audiences);
					logInfo.setBeginTime(beginTime);
					logInfo.setEndTime(endTime);
					logInfo.setBoxDevices(boxDevices);
					logInfo.setMeetingId(meetingId);
					logInfo.setMeetingType(meetingType);
					logInfo.setSessionid(sessionid);
					double latitude = SlideApplication.latitude;
					double longitude = SlideApplication.longitude;
					logInfo.setLatitude(latitude+"");
					logInfo.setLongitude(longitude+"");
					logInfo.setLog_type(LogType.AFTERMEETING_LOG.toString());
					LogInfoSender.sendLogInfoToServer(ShakeActivity.this, logInfo);
					ShakeActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			// Every share content is buffered, whether or not it is acted on now.
			if ("home_share".equals(busType)) {
				sharePPtCommands.add(contentStr);
			}
			// 分享接收到的指令
			if ("home_share".equals(busType)
					&& commandMaps.get(fromIp) == null) {
				shakeType = HOME_ACTIVITY_SHARE;
				commandMaps.put(fromIp,"home_share");
			} else {
				commandMaps.put(fromIp, contentStr);
			}

			String commandStr = commandMaps.get(fromIp);
			// Acts right away only if the stored value equals the sender IP or Sure was already
			// pressed; otherwise the reply waits in commandMaps for branchSureBtn.
			if (fromIp.equals(commandStr) || isCommandAccept) {
				if ("home_share".equals(busType)) {
					Log.d("slide_debug", "接收到指令下载");
					shakeType = HOME_ACTIVITY_SHARE;
					DownloadPPtFromDevice downloadPPtFromDevice = new DownloadPPtFromDevice(
							contentStr, fromIp);
					if (downloadPPtFromDevice.getDownLoadListener() == null) {
						downloadPPtFromDevice.setDownLoadListener(this);
					}
				} else if (("com.altavex.projector".equals(busName) && "false"
						.equals(busType))
						|| ("com.altavex.slide.browse".equals(busName) && "browse"
								.equals(busType))) {
					dealSeedCommand(fromIp, contentStr);
				}
			}
		}

	}

	/**
	 * 处理气象端返回的信息
	 */
	private void dealSeedCommand(final String fromIp, String contentStr) {
		// A reply that fails to parse is logged and dropped.
		MsgHandler msgHandler = MsgHandler.getInstance();
		SeedCommand seedCommand = null;
		try {
			seedCommand = (SeedCommand) msgHandler.getObject(contentStr,
					SeedCommand.class);
		} catch (MsgException e) {
			e.printStackTrace();
			return;
		}
		// 如果气象端有人员限制信息，根据情况提示确实
		if (seedCommand.getFullHouse() != null
				&& "true".equals(seedCommand.getFullHouse().trim())) {
			runOnUiThread(new Runnable() { // seeds may arrive on the LAN thread
				public void run() { showFullHouse(); }
			});
		} else {
			// 需要输入气象端的密码
			if (seedCommand.getSharePassword() != null
					&& !"".equals(seedCommand.getSharePassword())) {
				final SeedCommand seed = seedCommand;
				runOnUiThread(new Runnable() {
					public void run() { askPassword(fromIp, seed); }
				});
			} else {
				Message msg = new Message();
				msg.what = HANDLER_ONRECEIVEDCOMMAND;
				Bundle bundle = new Bundle();
				bundle.putString("ip", fromIp);
				bundle.putString("command", contentStr);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	// 询问气象端密码
	private void askPassword(final String fromIp, final SeedCommand seedCommand) {
		 AlertDialog.Builder builder = new AlertDialog.Builder( this);
		final Resources resources = getResources();
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.say_password, null);
		final EditText pEdi = (EditText) view.findViewById(R.id.pEdi2);
		// After each edit, only the last character is checked, and it is removed unless it is an
		// ASCII letter or digit: typing "a#" leaves "a". An empty field makes substring throw, and
		// the empty catch ignores that.
		pEdi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				try {
					String temp = edt.toString();
					String tem = temp.substring(temp.length() - 1,
							temp.length());
					char[] temC = tem.toCharArray();
					int mid = temC[0];
					System.out.println("aaa" + mid);
					// 只保留数字和字母
					if (mid >= 48 && mid <= 57 || mid >= 65 && mid <= 90
							|| mid > 96 && mid <= 122) {
						return;
					} else {
						edt.delete(temp.length() - 1, temp.length());
					}

				} catch (Exception e) {

				}
			}
		});
		builder.setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info)
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(resources.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String password = null;
								
								if (pEdi.getText() == null) {
									password = "";
								} else {
									password = pEdi.getText().toString().trim();
								}
								// As the comment below says, an empty entry turns the hint red and
								// keeps the dialog open. The hidden mShowing field of the dialog's
								// superclass is cleared by reflection before dismiss is called.
								if (password == null || "".equals(password)) {
									pEdi.setHintTextColor(Color.RED);
									pEdi.findFocus();
									// 设置密码为空时不能关闭弹框
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
										dialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									dialog.cancel();
									// The entry is encoded with Base64Util.encrypt and compared
									// with the stored sharePassword. On a match, the stored
									// password and seed URL are decoded, written back into the
									// command and re-serialised, so AudienceActivity receives the
									// decoded values. A mismatch posts the error message instead.
									password = Base64Util
											.encrypt(password);
									if (password.equals(seedCommand
											.getSharePassword())) {
										password = Base64Util
												.decrypt(seedCommand
														.getSharePassword());
										String seedUrl = Base64Util
												.decrypt(seedCommand
														.getSeedUrl());
										seedCommand.setSharePassword(password);
										seedCommand.setSeedUrl(seedUrl);
										MsgHandler msgHandler = MsgHandler
												.getInstance();
										String contentStr = msgHandler
												.getDocString(seedCommand);
									
										Message msg = new Message();
										msg.what = HANDLER_ONRECEIVEDCOMMAND;
										Bundle bundle = new Bundle();
										bundle.putString("ip", fromIp);
										bundle.putString("command", contentStr);
										msg.setData(bundle);
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = SHOW_PASSWORDERROR;
										handler.sendMessage(msg);												
									}

								}
							}
						})
				.setNegativeButton(resources.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alert = builder.create();
		alert.show();
	
	}

	//处理发送的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int handlerType = msg.what;
			switch (handlerType) {
			case HANDLER_ONROCKPEERS:
				// 摇一摇按钮和获取无屏幕投影按钮显示，点击确定按钮消失
				shakeImgBtn.setVisibility(View.VISIBLE);
				// The no-projector button is offered only in the slide-browse flow.
				noneSProjectorImgBtn.setVisibility(shakeType == PPTBROWSE_ACTIVITY_SHAKE ? View.VISIBLE : View.GONE);
				returnBtn.setVisibility(View.VISIBLE);
				sureBtn.setVisibility(View.VISIBLE);
				shakeMatchLayout.setVisibility(View.GONE);
				shakeListLayout.setVisibility(View.VISIBLE);
				//显示发现设备
				shakeListView.setAdapter(new ShakeListAdapter(
						ShakeActivity.this, rockDeviceInfoes,
						matchDeviceInfoes, shakeType));
				if (rockDeviceInfoes.size() == 0) {
					noDevicesLayout.setVisibility(View.VISIBLE);
					selectLayout.setVisibility(View.GONE);
					sureBtn.setVisibility(View.GONE);
				} else {
					selectLayout.setVisibility(View.VISIBLE);
					sureBtn.setVisibility(View.VISIBLE);
				}
				//单设备自动投屏
				if(rockDeviceInfoes.size()==1&&CommonUtil.getAutoSelect(ShakeActivity.this)){
					RockDeviceInfo rockInfo = rockDeviceInfoes.get(0);
					if(!SlideApplication.isSend){
						String isShareStr =rockInfo.getBusinessType();
						if("false".equals(isShareStr)){
							break;
						}
					} else {
						if(!SlideApplication.judegAccept(rockInfo)){
							break;
						}
					}
					branchSureBtn();
					ShakeActivity.this.finish();
				}
				break;
			case HANDLER_ONRECEIVEDCOMMAND:
				// AudienceActivity gets the "ip" and "command" strings put by dealSeedCommand or
				// askPassword.
				Intent intent = new Intent();
				intent.setClass(ShakeActivity.this, AudienceActivity.class);
				Bundle bundle = msg.getData();
				intent.putExtras(bundle);
				startActivity(intent);
				ShakeActivity.this.finish();
				break;
			case SHOW_PASSWORDERROR:
				Toast.makeText(ShakeActivity.this,
						getResources().getString(R.string.sharePasswordError),
						Toast.LENGTH_LONG).show();
				// Pauses two seconds on this thread while the toast is showing, then closes.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				ShakeActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化对话框中界面
	 * */
	private void initPasswordProtectionView(View view) {
		// Each click on the checkbox toggles the password field between shown and gone; the OK
		// handler reads the field only while the box is ticked.
		final View passwordSet = view
				.findViewById(R.id.goin_noScreenEdit);
		final CheckBox encryptOrNot = (CheckBox) view
				.findViewById(R.id.encryptOrNot);
		encryptOrNot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordSet.getVisibility() == View.GONE) {
					passwordSet.setVisibility(View.VISIBLE);
				} else {
					passwordSet.setVisibility(View.GONE);

				}
			}
		});
	}
}
