/*
 * Shows one presentation's details: its first slide scaled to the screen width, its name, and
 * buttons to open, delete, hand it to the shake screen or start a lecture without a projector.
 * onCreate builds a PPtInfo from the "pptFilePath" extra, and every later action reads that same
 * pptInfo. Starting a lecture runs through checks in order: network on, user logged in, free-use
 * count below the limit, then a confirm dialog, the password dialog and finally RemoteActivity.
 * Shaking the device leads to the same shake screen as the connect button, and the listener is
 * attached only between onResume and onPause.
 */
package com.altavex.slide.speaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.server.PPtServer;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.home.BrowseActivity;
import com.altavex.slide.home.HomeActivity;
import com.altavex.slide.home.ShakeActivity;
import com.altavex.slide.home.control.LoadBrowseDataTask;
import com.altavex.slide.home.control.PPtAdapter;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.home.util.ShakeSensor;
import com.altavex.slide.remote.RemoteActivity;
import com.altavex.slide.util.CommonUtil;
import com.altavex.slide.util.SlideBitmapFactory;
import com.altavex.slide.util.WifiApUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示ppt基础信息界面
 */
public class SlideshowInfo extends Activity implements ShakeSensor.OnShakeListener {
	private ImageView slide_ppt_home_image;
	private TextView slide_ppt_name;
	private Button slide_ppt_delete_btn;
	private Button slide_ppt_cancle_btn;
	private Button slide_ppt_open_btn;
	private Button slide_ppt_connet_btn;
	/********* 发起演讲 ***********/
	private Button slide_ppt_noproject_btn;
	private ProgressDialog progressDialog;
	private PPtInfo pptInfo;
	private String pptFilePath;
	private int shakeType = 1;
	/**
	 * Shared by noNetWorkDialog() and setPassword(), so while the password dialog is showing,
	 * noNetWorkDialog() does not open a second dialog.
	 */
	private AlertDialog alert;

	/********** 摇一摇变量 *****************/
	private ShakeSensor shakeSensor;
	/**
	 * Kept apart from alert; used only by the Context variant of noNetWorkDialog, which the shake
	 * path calls.
	 */
	private AlertDialog alertDialog;
	/********* 发起演讲 ****************/
	private LoginUtil loginUtil;
	/**
	 * Screen width in pixels; onCreate converts it to dip before using it as the target image
	 * width.
	 */
	private int windowWeight;

	Resources resources;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshoe_info);
		loginUtil = new LoginUtil(this);
		resources = getResources();
		// This is the preference file the lecture button reads its "noneProjectNum" usage counter
		// from.
		sp = getSharedPreferences("slide_save", 0);
		// 获取摇一摇服务
		shakeSensor = ShakeSensor.getShakeSensor(this);
		// Must run before initOnClickListener, because the listeners are attached to the views
		// this call looks up.
		initView();
		initOnClickListener();
		Intent intent = getIntent();
		// The starting Intent must carry a "pptFilePath" extra, and the PPtInfo built from it must
		// have at least one image, since get(0) is read next.
		pptFilePath = intent.getExtras().getString("pptFilePath");
		pptInfo = new PPtInfo(pptFilePath);

		// 获取第一张图片
		String imgPath = pptInfo.getPptImages().get(0).getFilePath();
		Bitmap bitmap = SlideBitmapFactory.decodeFile(imgPath);
		// 显示第一张图片
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		windowWeight = dm.widthPixels;
		// Both bounds are passed as dip values. Example: a 1080 px wide screen at density 3.0
		// gives 360 and 167; a 1000x750 slide gets the smaller scale, 167/750 ≈ 0.223, and is
		// shown at about 223x167.
		float zoomScale = getZoomScale(bitmap,
				px2dip(SlideshowInfo.this, windowWeight),
				px2dip(SlideshowInfo.this, 500.0F));
		Bitmap tarBitmap = creatingSmallImage(bitmap, zoomScale);
		slide_ppt_home_image.setImageBitmap(tarBitmap);
		slide_ppt_name.setText(pptInfo.getPptName());
	}

	/**
	 * Divides by the display density and adds 0.5 before truncating, so the result is rounded:
	 * 1080 px at density 3.0 gives 360.5, which becomes 360.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5F);
	}

	/**
	 * 按比例缩放图片，缩放后回收原图
	 * (the original is kept when createBitmap returns it itself, at scale 1)
	 */
	public static synchronized Bitmap creatingSmallImage(Bitmap bitmap, float zoomScale) {
		// A null input gives a null result. That is also the path onCreate takes when the first
		// image cannot be decoded.
		Bitmap smallBitmap;
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postScale(zoomScale, zoomScale);
			smallBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// The bitmap is recycled only when a new one was made, so the returned bitmap is
			// always usable.
			if (smallBitmap != bitmap) {
				bitmap.recycle();
			}
		} else {
			smallBitmap = null;
		}
		return smallBitmap;
	}

	/**
	 * 取宽高缩放比例中较小的一个
	 */
	public static synchronized float getZoomScale(Bitmap bitmap,
			int itemWeightPixels, int itemHeightPixels) {
		// Returns the smaller of the width and height ratios, so the whole bitmap fits inside the
		// target box. A null bitmap yields 0.
		float wScale;
		if (bitmap == null) {
			wScale = 0.0F;
		} else {
			int smallImageW = itemWeightPixels;
			int smallImageH = itemHeightPixels;
			if (smallImageW != 0 && smallImageH != 0) {
				wScale = (float) smallImageW / bitmap.getWidth();
				float hScale = (float) smallImageH / bitmap.getHeight();
				// On a tie, hScale is taken; it has the same value, so the result does not change.
				if (!(wScale < hScale)) {
					wScale = hScale;
				}
			} else {
				// If either target dimension is 0, a fixed half-size scale is used instead of
				// dividing by zero.
				wScale = 0.5F;
			}
		}
		return wScale;
	}

	/**
	 * No message code has its own case, so every message sent here falls through to default and is
	 * ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/****************************************************************************
	 * 属性初始化
	 ****************************************************************************/
	private void initView() {
		slide_ppt_home_image = (ImageView) findViewById(R.id.slideshow_info_image);
		slide_ppt_delete_btn = (Button) findViewById(R.id.slideshow_top_delete);
		slide_ppt_cancle_btn = (Button) findViewById(R.id.slideshow_top_cancle);
		slide_ppt_open_btn = (Button) findViewById(R.id.slideshow_info_open);
		slide_ppt_connet_btn = (Button) findViewById(R.id.connection_to_project);
		slide_ppt_noproject_btn = (Button) findViewById(R.id.connection_to_noproject);// 发起演讲按钮
		slide_ppt_name = (TextView) findViewById(R.id.slideshow_info_name);
	}

	/****************************************************************************
	 * 让各个按钮拥有交互性
	 ****************************************************************************/
	private void initOnClickListener() {

		// 具体的ppt信息
		slide_ppt_home_image.setOnClickListener(new View.OnClickListener() {
			// Tapping the preview image does nothing.
			@Override
			public void onClick(View v) {

			}
		});

		// 删除
		slide_ppt_delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only shows a confirmation dialog; the file is removed after the user confirms.
				deletePPT();
			}
		});
		// 取消
		slide_ppt_cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SlideshowInfo.this.finish();
			}
		});
		// 打开
		slide_ppt_open_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the browser at slide index 0, passing the presentation path rather than an
				// image path.
				Intent intent = new Intent();
				intent.setClass(SlideshowInfo.this, PPtBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pptFilePath", pptInfo.getPptFilePath());
				bundle.putInt("pptIndex", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 设为摇一摇摇到PPT
		slide_ppt_connet_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// selectWlan() shows its own dialog when both Wi-Fi and the hotspot are off, so
				// this method only has to return.
				if (selectWlan()) {
					return;
				}
				// Sends the same extras as onShake, but does not check
				// SlideApplication.isServerStarted first.
				Intent intent = new Intent();
				intent.putExtra("shake_type", 2);
				intent.setClass(SlideshowInfo.this, ShakeActivity.class); // 跳转到摇动界面
				Bundle bundle = new Bundle();
				bundle.putString("pptName", pptInfo.getPptName());
				bundle.putString("pptInfo", pptInfo.getPptFilePath());
				bundle.putInt("selectionIndex", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		/****************** 发起演讲按钮 **************/
		slide_ppt_noproject_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证是否连接网络
				if (selectWlan()) {
					return;
				}
				// 判断用户是否成功登录
				if (!loginUtil.isHaveLogined()) {
					// The login screen receives the BrowseActivity class string as "fromWhere"
					// together with this presentation's path.
					new AlertDialog.Builder(SlideshowInfo.this)
							.setIcon(R.drawable.huimeeting_logo)
							.setTitle(R.string.dialog_title_info)
							.setMessage(R.string.msg_use_wo_login)
							.setPositiveButton(R.string.press_to_login,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Bundle bundle = new Bundle();
											bundle.putString("fromWhere",
													BrowseActivity.class
															.toString());
											bundle.putString("pptFilePath",
													pptFilePath);
											Intent intent = new Intent();
											intent.putExtras(bundle);
											intent.setClass(
													SlideshowInfo.this,
													AcountLogin.class);
											dialog.dismiss();
											// 跳转到登录界面
											startActivity(intent);
										}
									})
							.setNegativeButton(
									resources.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).show();
				} else {
					// 判断是否到达免费使用上限
					if (sp.getInt("noneProjectNum", 0) > 9) {
						// Blocks the lecture once the stored counter reaches 10; values 0 to 9 go
						// on to the confirm dialog. Example: a stored 9 passes, a stored 10 shows
						// this notice.
						new AlertDialog.Builder(SlideshowInfo.this)
								.setIcon(R.drawable.huimeeting_logo)
								.setTitle(R.string.dialog_title_info)
								.setMessage(R.string.overstep_free_use)
								.setPositiveButton(R.string.sure,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					} else {
						// The positive button is labelled cancel and the negative button is
						// labelled next. Only the negative button leads on to setPassword().
						new AlertDialog.Builder(SlideshowInfo.this)
								.setMessage(R.string.msg_enter_remote)
								.setPositiveButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setNegativeButton(
										resources.getString(R.string.next),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
												// The dialog is dismissed before the password dialog
												// is built, so the two are never shown together.
												setPassword();
											}
										}).show();
					}
				}
			}
		});
	}

	/**
	 * 
	 * 设置演讲密码
	 */
	private void setPassword() {
		// Inflated with a null parent because the view becomes the content of an AlertDialog.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.goin_noscreen, null);
		// Wires the checkbox so it shows or hides the password field before the dialog is shown.
		initPasswordProtectionView(view);
		final EditText pEdi = (EditText) view
				.findViewById(R.id.goin_noScreenEdit);
		// Keeps the password to ASCII digits and letters by checking the newest last character on
		// every change.
		pEdi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				try {
					// On empty text, substring(-1, 0) throws; the catch ignores it, so clearing
					// the field removes nothing.
					String temp = edt.toString();
					String tem = temp.substring(temp.length() - 1,
							temp.length());
					char[] mid = tem.toCharArray();
					// 输入的字符不是字母或数字时删除

					if (!((mid[0] >= '0' && mid[0] <= '9')
							|| (mid[0] >= 'A' && mid[0] <= 'Z') || (mid[0] >= 'a' && mid[0] <= 'z'))) {
						// Deleting the character fires afterTextChanged again. The new last
						// character has already passed the check, so the loop stops after one
						// pass.
						edt.delete(temp.length() - 1, temp.length());
					}
				} catch (Exception e) {
				}
			}
		});
		// The checkbox state decides whether the typed password is used, whatever the field's
		// visibility is.
		final CheckBox box = (CheckBox) view.findViewById(R.id.encryptOrNot);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// As in the lecture prompt, cancel sits on the positive button and confirm on the negative
		// one.
		builder.setView(view)
				.setCancelable(true)
				.setPositiveButton(resources.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setNegativeButton(resources.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The field is read only while the checkbox asks for a password.
								// An empty result is passed on as no password.
								String password = "";
								if (box.isChecked() && pEdi.getText() != null) {
									password = pEdi.getText().toString().trim();
								}
								dialog.cancel();
								// No IP list is known here, so null is passed as "ips".
								enterRemoteActivity(null, password);
							}
						});
		// Stored in the shared alert field, which noNetWorkDialog() also checks before it opens
		// its own dialog.
		alert = builder.create();
		alert.show();
	}

	/**
	 * 
	 * 初始化密码设置
	 * 
	 * @param view
	 */
	private void initPasswordProtectionView(View view) {
		/*-- 关闭隐藏输入框 --*/
		final View passwordSet = view.findViewById(R.id.goin_noScreenEdit);
		// Each click flips the field between GONE and VISIBLE based on its current visibility, not
		// on whether the box is checked.
		CheckBox encryptOrNot = (CheckBox) view
				.findViewById(R.id.encryptOrNot);
		encryptOrNot.setOnClickListener(new View.OnClickListener() {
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

	// 进入演讲
	private void enterRemoteActivity(String[] ips, String passwrod) {

		// Logging happens before the activity starts, on every confirmed lecture.
		CommonUtil.logStartLecture(this);
		// "pptFilePath" carries the first slide image's path, while "pptFileDir" below carries the
		// presentation path.
		String filePath = pptInfo.getPptImages().get(0).getFilePath();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Null and empty passwords are both stored as "", so RemoteActivity always finds a
		// non-null string under "passwrod".
		if (passwrod != null && !"".equals(passwrod)) {
			bundle.putString("passwrod", passwrod);
		} else {
			bundle.putString("passwrod", "");
		}
		bundle.putString("pptFilePath", filePath);
		bundle.putString("pptFileDir", pptInfo.getPptFilePath());

		// The "ips" entry is set even when ips is null.
		bundle.putStringArray("ips", ips);
		intent.putExtras(bundle);
		intent.putExtra("activity_type", RemoteActivity.NOPROJECTOR);
		intent.setClass(this, RemoteActivity.class);
		startActivity(intent);

		// These two steps run right after startActivity returns. They clear the send flag and
		// release LoadBrowseDataTask's cached slide images.
		SlideApplication.isSend = false;

		LoadBrowseDataTask.releasePPtImgMap();
	}

	private void deletePPT() {
		// The flag is set as soon as the dialog is built, before the user answers.
		HomeActivity.isDeleteFile = true;
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) means the dialog can be closed only by one of its two buttons.
		builder.setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info)
				.setMessage(resources.getString(R.string.msg_delppts))
				.setCancelable(false)
				.setPositiveButton(resources.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// The removal runs off the UI thread. The list refresh reaches
								// HomeActivity through its handler message, not by a direct call.
								new Thread() {
									@Override
									public void run() {
										PPtUIDataSource pptSource = PPtUIDataSource
												.getSource();
										List<PPtInfo> pptInfoList = new ArrayList<PPtInfo>();
										pptInfoList.add(pptInfo);
										// Removes the entry from the shared UI source first, then
										// deletes it through that source's file manager.
										pptSource.removeAllPPtInfo(pptInfoList);
										pptSource.getppFileManager()
												.deletePPtInfo(pptInfo);
										PPtAdapter.clearCheckedList();

										Message msg = new Message();
										msg.what = HomeActivity.HAND_MSG_REFRASHPPT;
										// The Speaker tab exists only once it has been shown.
										if (HomeActivity.getActivity() != null) HomeActivity.getActivity().handler
												.sendMessage(msg);

										// Closes this screen after deletion, since the
										// presentation it shows no longer exists.
										finish();
									}
								}.start();
							}
						})
				.setNegativeButton(resources.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * wifi与热点均处于关闭状态时提示用户并返回true，否则返回false
	 * 
	 * @return boolean
	 */
	private boolean selectWlan() {
		// Any state other than fully disabled, such as enabling, counts as available here.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Returns true only when both the Wi-Fi state and the hotspot state equal
		// WIFI_STATE_DISABLED.
		if (wifiManager.getWifiState() == android.net.wifi.WifiManager.WIFI_STATE_DISABLED
				&& WifiApUtil.getWifiApState(wifiManager) == WifiManager.WIFI_STATE_DISABLED) {
			noNetWorkDialog();
			return true;
		} else {
			return false;
		}
	}

	public void noNetWorkDialog() {
		// Opens the dialog only when none is showing, so repeated taps do not stack copies.
		if (alert == null || !alert.isShowing()) {
			alert = new AlertDialog.Builder(SlideshowInfo.this)
					.setIcon(R.drawable.huimeeting_logo)
					.setTitle(R.string.dialog_title_info)
					.setMessage(R.string.msg_no_network)
					.setPositiveButton(R.string.home_setting,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// API level 11 and above open the general settings screen;
									// older levels open the wireless settings screen.
									if (Build.VERSION.SDK_INT > 10) {
										startActivity(new Intent(
												android.provider.Settings.ACTION_SETTINGS));
									} else {
										// 进入无线网络配置界面
										startActivity(new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									}
								}
							})
					.setNegativeButton(R.string.close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}
	}

	/********************************************************************************
	 * 摇一摇
	 ********************************************************************************/

	protected void onPause() {
		// Detaching here stops shakes from being handled while another screen is in front.
		super.onPause();
		// 取消摇一摇事件
		shakeSensor.setOnShakeListener(null);
	}

	@Override
	protected void onResume() {
		// Reattaches the shake listener each time, which also undoes the detach that onShake does
		// after launching.
		super.onResume();
		// 摇一摇
		shakeSensor.setOnShakeListener(this);

		// 封装需要传送的消息
		String deviceInfo = CommonUtil
				.setLocalUserInfo(SlideApplication.getLocalIp(this),
						"20",
						CommonUtil.getPersonalName(this),
						CommonUtil.getHeadImageUrl(this), "2", "null", "null",
						"null", "off");
		// Rebuilds and stores the local device description with the current local IP on every
		// resume, so an address change is picked up.
		PPtServer.getServer().getHuiMeetingSp().setLocaldeviceInfo(deviceInfo);
	}

	@Override
	public void onShake() {
		// Repeats the selectWlan() check but shows the alertDialog variant instead of the alert
		// one.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() == android.net.wifi.WifiManager.WIFI_STATE_DISABLED
				&& WifiApUtil.getWifiApState(wifiManager) == WifiManager.WIFI_STATE_DISABLED) {
			noNetWorkDialog(this);
			return;
		}

		// If the server has not started, the shake is ignored and the listener stays attached.
		if (SlideApplication.isServerStarted) {
			Intent intent = new Intent();
			intent.putExtra("shake_type", 2);
			intent.setClass(this, ShakeActivity.class); // 跳转到摇动界面
			Bundle bundle = new Bundle();
			bundle.putString("pptName", pptInfo.getPptName());
			bundle.putString("pptInfo", pptInfo.getPptFilePath());
			bundle.putInt("selectionIndex", 0);
			intent.putExtras(bundle);
			// The listener is removed right after launching, so extra shakes during the transition
			// do not start more ShakeActivity screens.
			startActivity(intent);
			// 取消摇一摇事件
			shakeSensor.setOnShakeListener(null);
		}
	}

	/**
	 * 提示用户网络连接
	 */
	public void noNetWorkDialog(Context mContext) {
		// Guarded by alertDialog, separately from the alert dialog, so it can show even while the
		// password dialog is open.
		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = new AlertDialog.Builder(mContext)
					.setIcon(R.drawable.huimeeting_logo)
					.setTitle(R.string.dialog_title_info)
					.setMessage(R.string.msg_no_network)
					.setPositiveButton(R.string.home_setting,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Chooses the settings screen with the same API-level split as
									// noNetWorkDialog().
									if (Build.VERSION.SDK_INT > 10) {
										startActivity(new Intent(
												android.provider.Settings.ACTION_SETTINGS));
									} else {
										// 进入无线网络配置界面
										startActivity(new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									}
								}
							})
					.setNegativeButton(R.string.close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}
	}

}
