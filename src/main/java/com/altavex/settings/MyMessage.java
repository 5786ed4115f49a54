/*
 * Shows the logged-in account's profile as preference summaries and offers logout. onCreate
 * creates the icon cache directory, the handler and a background GetAccountInfo run for the stored
 * session id, then binds the preferences and listeners. Account data reaches the views only
 * through REFRESH_VIEW messages on the handler, posted by the fetch callback and by onResume.
 * Because of this, refreshView always runs on the handler's thread. The right title button logs
 * out and finishes, while the left one only finishes.
 */
package com.altavex.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import com.altavex.settings.data.AccountMessage;
import com.altavex.settings.update.AsyncImageTask;
import com.altavex.settings.util.GetAccountInfo;
import com.altavex.slide.R;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.util.MyPath;
import com.altavex.slide.view.HeadIconPreference;
import com.altavex.slide.view.TitleBar;

import java.io.File;
import java.lang.ref.SoftReference;

public class MyMessage extends PreferenceActivity implements
		GetAccountInfo.OnGetAccountInfoListener {
	private TitleBar titleBar;
	private String sessionId;
	private HeadIconPreference head;
	private Preference name;
	private Preference account;
	private Preference sex;
	/**
	 * Directory handed to AsyncImageTask together with the head preference.
	 */
	private File cache;
	private MyHandler handler;
	private Preference birthday;
	private Preference mobile;
	private Preference email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_setting);
		addPreferencesFromResource(R.xml.setting_me);

		initData();
		initViews();
		setListener();
	}

	private void initData() {
		initCache();
		// Created on the thread running onCreate, so its messages are handled on that thread's
		// looper. It must exist before the fetch thread starts because the success callback posts
		// through it.
		handler = new MyHandler(this);
		LoginUtil loginUtil = new LoginUtil(this);
		sessionId = loginUtil.getLoginSessionId();

		GetAccountInfo getAccountInfo = new GetAccountInfo(this, sessionId);
		getAccountInfo.setOnGerAccountInfoListener(this);
		// The fetch runs on a new thread; the session check in onGetAccountInfoSuccess and the
		// handler hop bring its result to the views.
		new Thread(getAccountInfo).start();

	}

	private void initCache() {
		cache = new File(MyPath.HUIMEETING_PATH, ".cache");
		if (!cache.exists()) {
			// mkdirs also creates missing parent directories.
			cache.mkdirs();
		}
	}

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setRightButtonVisibility(View.VISIBLE);
		titleBar.setLeftButtonVisibility(View.VISIBLE);
		titleBar.setRightButtonText("退出登录");
		titleBar.setTitle("我");
		titleBar.setLeftButtonText(getString(R.string.back));

		PreferenceScreen preferenceScreen = this.getPreferenceScreen();
		head = (HeadIconPreference) preferenceScreen.findPreference("head");
		name = preferenceScreen.findPreference("name");
		account = preferenceScreen.findPreference("account");
		sex = preferenceScreen.findPreference("sex");
		birthday = preferenceScreen.findPreference("birthday");
		mobile = preferenceScreen.findPreference("mobile");
		email = preferenceScreen.findPreference("email");
	}

	private void refreshView(AccountMessage accountMessage) {
		// A null message leaves every field unchanged.
		if (accountMessage != null) {
			setItemMesssage(name, accountMessage.getNickName());
			setItemMesssage(account, accountMessage.getAccount());
			setItemMesssage(sex, accountMessage.getSex());
			setItemMesssage(birthday, accountMessage.getBirthday());
			setItemMesssage(mobile, accountMessage.getMobile());
			setItemMesssage(email, accountMessage.getEmail());

			setUserIcon(accountMessage);
		}
	}

	private void setUserIcon(AccountMessage accountMessage) {
		String headImg = accountMessage.getHeadImg();

		// A blank or null image address starts no download; the task gets the address and the
		// account, in that order.
		if (headImg != null && headImg.trim().length() != 0) {
			AsyncImageTask asyncImageTask = new AsyncImageTask(this, cache, head);
			asyncImageTask.execute(headImg, accountMessage.getAccount());
		}
	}

	private void setItemMesssage(Preference item, String value) {
		// Null or whitespace-only values, e.g. "  " which trims to empty, and missing preferences
		// keep the current summary.
		if (value != null && !value.trim().isEmpty() && item != null) {
			item.setSummary(value);
		}
	}

	private void setListener() {
		titleBar.setMyOnClickListener(new TitleBar.MyOnClickListener() {

			@Override
			public void onTitleClicked(String title) {
			}

			@Override
			public void onRightButtonClicked() {
				LoginUtil loginUtil = new LoginUtil(MyMessage.this);
				loginUtil.doLogout();
				killMe();
			}

			@Override
			public void onLeftButtonClicked() {
				killMe();
			}
		});
		head.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Returning false leaves the click unhandled, so the preference's default click
				// handling still runs; the same holds for every field below.
				return false;
			}
		});
		name.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				return false;
			}
		});
		account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				return false;
			}
		});
		sex.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				return false;
			}
		});
		birthday.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				return false;
			}
		});
		mobile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				return false;
			}
		});
		email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				return false;
			}
		});
	}

	private void setEnterAnimation() {
		overridePendingTransition(R.anim.anim_in_from_right,
				R.anim.anim_out_to_left);
	}

	private void killMe() {
		this.finish();
		// Called after finish so the closing transition slides the screen out to the right.
		overridePendingTransition(R.anim.anim_in_from_left,
				R.anim.anim_out_to_right);
	}

	@Override
	public void onGetAccountInfoSuccess(String sessionId,
			AccountMessage accountMessage) {
		// Results for a session id other than the one read in initData are dropped.
		if (this.sessionId.equals(sessionId)) {
			sendRefreshViewMessage(accountMessage);
		}
	}

	private void sendRefreshViewMessage(AccountMessage accountMessage) {
		Message message = handler.obtainMessage();
		message.obj = accountMessage;
		message.what = MyHandler.REFRESH_VIEW;
		message.sendToTarget();
	}

	@Override
	public void onGetAccountInfoFailed(String reason, Exception e) {

	}

	static class MyHandler extends Handler {
		/**
		 * Message code checked in handleMessage; other codes fall through to the default case.
		 */
		protected static final int REFRESH_VIEW = 0x64;

		/**
		 * The soft reference keeps the handler from holding the activity strongly; if it has been
		 * cleared, the refresh is skipped.
		 */
		private SoftReference<MyMessage> softReference;

		protected MyHandler(MyMessage activityMessage) {
			softReference = new SoftReference<MyMessage>(activityMessage);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				MyMessage activityMessage = softReference.get();
				AccountMessage accountMessage = (AccountMessage) msg.obj;
				if (accountMessage != null && activityMessage != null) {
					activityMessage.refreshView(accountMessage);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume posts a refresh built from this activity and the session id, so the screen
		// is repopulated without waiting for the background fetch.
		sendRefreshViewMessage(new AccountMessage(this,sessionId));
	}

}
