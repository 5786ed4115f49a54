/*
 * Shows the settings preference screen with account, tips, version update, about and two
 * social-platform authorization entries. onCreate loads the preferences and wires their click
 * listeners. On each resume it registers the shake listener and starts GetAccountInfo on a new
 * thread for the stored session. It also asks the social service for the screen name of each
 * authorized platform. Account results, whether success or failure, become a message for
 * MyHandler, which reaches the activity through a SoftReference and sets or resets the account
 * title. Shaking refreshes the tips, and onPause removes the shake listener.
 */
package com.altavex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.altavex.settings.data.AccountMessage;
import com.altavex.settings.util.GetAccountInfo;
import com.altavex.slide.R;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.ShakeSensor;
import com.altavex.slide.view.TipsPreference;
import com.altavex.slide.view.TitleBar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity implements
		ShakeSensor.OnShakeListener, GetAccountInfo.OnGetAccountInfoListener {
	/**
	 * Passed as the descriptor when the social service is obtained in onCreate.
	 */
	final String descript = "Android";
	private ShakeSensor shakeSensor;
	private TipsPreference tips;
	/**
	 * Static handle set in onCreate and returned by getSettingsActivity; it points at the most
	 * recently created instance.
	 */
	private static SettingsActivity settingsActivity;
	private TitleBar titleBar;
	private Preference account;
	private Preference updateVersion;
	private Preference about;
	private Preference sina;
	private Preference qq;
	private UMSocialService controller;
	private LoginUtil loginUtil;

	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		addPreferencesFromResource(R.xml.setting);
		settingsActivity = SettingsActivity.this;
		// The handler must exist before onResume starts the account thread, because that thread's
		// callbacks post to it.
		this.handler = new MyHandler(settingsActivity);
		shakeSensor = ShakeSensor.getShakeSensor(this);
		controller = UMServiceFactory.getUMSocialService(descript,
				RequestType.SOCIAL);
		loginUtil = new LoginUtil(SettingsActivity.this);
		initViews();
		setListener();
	}

	public static SettingsActivity getSettingsActivity() {
		return settingsActivity;
	}

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setRightButtonVisibility(View.INVISIBLE);
		titleBar.setLeftButtonVisibility(View.INVISIBLE);
		titleBar.setTitle(this.getString(R.string.home_setting));
		PreferenceScreen ps = getPreferenceScreen();
		tips = (TipsPreference) ps.findPreference("tips");
		// Runs once here so the tips entry has content before any shake.
		refreshTips();
		account = ps.findPreference("account");
		// The account entry starts with the not-logged-in title; MyHandler replaces it once
		// account info arrives.
		resetAccount();
		updateVersion = ps.findPreference("updateVersion");
		about = ps.findPreference("about");
		sina = ps.findPreference("sina");
		qq = ps.findPreference("qq");

	}

	private void resetAccount() {
		account.setTitle(getString(R.string.not_login));
	}

	private void setEnterAnimation() {
		overridePendingTransition(R.anim.anim_in_from_right,
				R.anim.anim_out_to_left);
	}

	private void setListener() {
		// 点击账户，未登录时启动登录界面，否则启动我的资料界面
		account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				// With no stored session id, this opens AcountLogin and passes this class name as
				// fromWhere; otherwise it opens MyMessage.
				if (new LoginUtil(SettingsActivity.this).getLoginSessionId() == null) {
					Bundle bundle = new Bundle();
					bundle.putString("fromWhere",
							SettingsActivity.class.toString());
					// 传递参数
					intent.putExtras(bundle);
					intent.setClass(SettingsActivity.this, AcountLogin.class);
				} else {
					intent.setClass(SettingsActivity.this, MyMessage.class);
				}
				startActivity(intent);
				setEnterAnimation();
				return true;
			}
		});
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingsActivity.this,
						HomeAboutActivity.class));
				setEnterAnimation();
				// Unlike the other entries, this returns false, leaving the click open to default
				// preference handling.
				return false;
			}
		});
		
		updateVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				autoUpdate();
				return true;
			}
		});
		
		sina.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent=new Intent(SettingsActivity.this,AuthorizeActivity.class);
				Bundle bundle=new Bundle();
				// The platform is passed as the enum's text form, so AuthorizeActivity receives a
				// string rather than the enum.
				bundle.putString("SHARE_MEDIA", SHARE_MEDIA.SINA+"");
				intent.putExtras(bundle);
				startActivity(intent);
				setEnterAnimation();
				return true;
			}
			
		});
		qq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent=new Intent(SettingsActivity.this,AuthorizeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("SHARE_MEDIA", SHARE_MEDIA.TENCENT+"");
				intent.putExtras(bundle);
				startActivity(intent);
				setEnterAnimation();
				return true;
			}
			
		});
	}
	/** 自动升级 
	 */
	private void autoUpdate(){
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.update(this);
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 1 and any status other than 0 or 1 each get their own long toast; status
				// 0 shows nothing here.
				if (updateStatus == 1) {
					Toast.makeText(SettingsActivity.this, "没有更新",
							Toast.LENGTH_LONG).show();
				}

				if (updateStatus != 1 && updateStatus != 0) {
					Toast.makeText(SettingsActivity.this, "请连接无线网络后再试",
							Toast.LENGTH_LONG).show();

				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, shakes no longer refresh the tips; onResume adds the listener back.
		shakeSensor.setOnShakeListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shakeSensor.setOnShakeListener(this);
		
		// 获取用户信息
		GetAccountInfo getAccountInfo = new GetAccountInfo(SettingsActivity.this,
				loginUtil.getLoginSessionId());
		getAccountInfo.setOnGerAccountInfoListener(SettingsActivity.this);
		new Thread(getAccountInfo).start();
		
		//判断新浪微博是否已经授权登录，
		if (!UMInfoAgent.isOauthed(SettingsActivity.this,
				SHARE_MEDIA.SINA)) {
			sina.setSummary(this.getResources().getString(R.string.notAuth));
		} else {

			controller.getPlatformInfo(SettingsActivity.this, SHARE_MEDIA.SINA,
					new SocializeListeners.UMDataListener() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							if (status == 200 && info != null) {
								Set<String> keys = info.keySet();
								for (String key : keys) {
									sina.setSummary(info.get("screen_name").toString());
								}
							}
						}

					});
		}


		//判断腾讯qq是否已经授权登录
		if (!UMInfoAgent.isOauthed(SettingsActivity.this,
				SHARE_MEDIA.TENCENT)) {
			qq.setSummary(this.getResources().getString(R.string.notAuth));
		} else {

			controller.getPlatformInfo(SettingsActivity.this,
					SHARE_MEDIA.TENCENT, new SocializeListeners.UMDataListener() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							if (status == 200 && info != null) {
								Set<String> keys = info.keySet();
								for (String key : keys) {
									qq.setSummary(info.get("screen_name").toString());
								}
							}
						}

					});
		}
		

	}

	@Override
	public void onShake() {
		refreshTips();
	}

	private void refreshTips() {
		tips.refreshTips();
	}

	@Override
	public void onGetAccountInfoSuccess(String sessionId, AccountMessage accountInfo) {
		sendRefreshViewMessage(accountInfo);
	}

	@Override
	public void onGetAccountInfoFailed(String message, Exception e) {
		// On failure, an AccountMessage built from this context and the stored session id is sent
		// instead, so the handler still updates the title.
		sendRefreshViewMessage(new AccountMessage(SettingsActivity.this,
				loginUtil.getLoginSessionId()));
	}
	private void sendRefreshViewMessage(AccountMessage account) {
		Message msg = handler.obtainMessage();
		msg.obj = account;
		msg.what = MyHandler.REFRESH_ACCOUNT;
		msg.sendToTarget();
	}

	/**
	 * Static and holding only a SoftReference, so a queued message does not keep the activity
	 * strongly reachable; if the activity has been reclaimed, the message is dropped.
	 */
	static class MyHandler extends Handler {
		protected static final int REFRESH_ACCOUNT = 100;
		private SoftReference<SettingsActivity> softReference;

		protected MyHandler(SettingsActivity activity) {
			softReference = new SoftReference<SettingsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ACCOUNT:
				SettingsActivity activity = softReference.get();
				AccountMessage message = (AccountMessage) msg.obj;
				if (message != null && activity != null) {
					String accountString = message.getAccount();
					// A null, empty or all-space account falls back to the not-logged-in title:
					// for example, "  " resets it, while "abc" becomes the title.
					if (accountString != null
							&& accountString.trim().length() != 0) {
						
						activity.account.setTitle(message
								.getAccount());

					} else {
						activity.resetAccount();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

}
