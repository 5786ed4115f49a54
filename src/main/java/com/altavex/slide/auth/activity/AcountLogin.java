/*
 * The login screen. The title bar's right button runs login, which checks that both fields are
 * filled and then calls OnLineLibraryUtil.logIn on a worker thread. On success that thread calls
 * LoginUtil.doLogin, then it posts the loginState to the handler, which shows a toast on the main
 * thread and either clears the password or closes the screen. The static loginActivity points at
 * the screen that is open, so other screens can close it. signUpClass lets a subclass choose which
 * sign-up screen the link opens.
 */
package com.altavex.slide.auth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.altavex.settings.data.TheLastLogedMessage;
import com.altavex.slide.R;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.OnLineLibraryUtil;
import com.altavex.slide.view.TitleBar;

import java.util.Map;

/**
 * 登录: name and password are checked by the cloud server; the session goes to LoginUtil, then the
 * screen returns to the caller named by the "fromWhere" extra.
 */
public class AcountLogin extends Activity implements View.OnClickListener {

	/** The login screen now open, so sign-up and register can close it once they have logged in. */
	protected static AcountLogin loginActivity;
	/** Opened by the "free sign up" link. */
	protected Class<?> signUpClass = AcountSignUp.class;

	private TitleBar titleBar;
	private EditText userNameEt;
	private EditText passwordEt;
	private ProgressDialog dialog;

	/**
	 * The what-code of the message the login thread posts back to the handler.
	 */
	private static final int HANDLER_LOGIN_RETURN = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so a sign-up screen opened from here can find and close this
		// instance.
		loginActivity = this;

		// Has to come before setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_acount_login);

		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftButtonVisibility(View.VISIBLE);
		titleBar.setLeftButtonText(getString(R.string.back));
		titleBar.setRightButtonText(getString(R.string.log_in));
		titleBar.setTitle(getString(R.string.user_log_in));
		titleBar.setMyOnClickListener(myOnClickListener);

		userNameEt = (EditText) findViewById(R.id.userNameText);
		passwordEt = (EditText) findViewById(R.id.paswordText);
		findViewById(R.id.sign_up).setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);

		// 上次登录的账号和头像
		TheLastLogedMessage last = TheLastLogedMessage.getInstance(this);
		// Prefills the account last used and its head photo; either is skipped when nothing is
		// stored.
		if (last.getLastLogedAccount() != null)
			userNameEt.setText(last.getLastLogedAccount());
		Uri head = last.getLastLogedImageUri();
		if (head != null)
			((ImageView) findViewById(R.id.userIcon)).setImageURI(head);
	}

	@Override
	protected void onDestroy() {
		// Cleared only when it still points at this instance, because a newer login screen may
		// already have replaced it.
		if (loginActivity == this)
			loginActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the sign-up and find-password views are registered with this listener, so every
		// click that is not sign_up opens AcountFindPassword.
		Intent intent = new Intent(this, v.getId() == R.id.sign_up ? signUpClass
				: AcountFindPassword.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
	}

	private void login() {
		// The user name is trimmed and the password is kept exactly as typed, so leading and
		// trailing spaces in the password count.
		final String userName = userNameEt.getText().toString().trim();
		final String password = passwordEt.getText().toString();
		if ("".equals(userName)) {
			Toast.makeText(this, R.string.login_enterusrname, Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, R.string.login_enterpass, Toast.LENGTH_SHORT).show();
		} else {
			dialog = ProgressDialog.show(this, "", getString(R.string.msg_logining), true);
			new Thread() {
				@Override
				public void run() {
					Map<String, Object> result = OnLineLibraryUtil.logIn(userName, password);
					Message msg = handler.obtainMessage(HANDLER_LOGIN_RETURN);
					// loginState is read through toString, so it parses whether the map holds an
					// Integer or a String; 1 means success.
					msg.arg1 = Integer.parseInt(result.get("loginState").toString());
					if (msg.arg1 == 1) {
						new LoginUtil(AcountLogin.this).doLogin(result);
						try {
							Thread.sleep(1000); // doLogin stores the record on its own thread
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Delivers the state to the handler, whose thread is the one that may touch
					// the views.
					msg.sendToTarget();
				}
			}.start();
		}
	}

	/**
	 * Created as a field while the activity is being built on the main thread, so handleMessage
	 * runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.cancel();
			Toast.makeText(AcountLogin.this, getToastMessage(msg.arg1), Toast.LENGTH_SHORT).show();
			// On failure only the password field is cleared, so the user can retry with the name
			// kept.
			if (msg.arg1 != 1) {
				passwordEt.setText("");
				return;
			}
			// The no-projector gates (BrowseActivity, ShakeActivity, SlideshowInfo) send fromWhere
			// "class <BrowseActivity>" with their deck: that screen opens again on the deck, logged in.
			// Every other caller lies under this screen.
			Bundle data = getIntent().getExtras();
			if (data != null && data.getString("pptFilePath") != null) {
				Intent intent = new Intent();
				// fromWhere holds Class.toString() text, so "class
				// com.altavex.slide.BrowseActivity" becomes the plain class name that setClassName
				// needs.
				intent.setClassName(AcountLogin.this, data.getString("fromWhere").replace("class ", ""));
				intent.putExtra("pptFilePath", data.getString("pptFilePath"));
				// CLEAR_TOP brings back the existing instance of that screen and drops the screens
				// above it instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// Finishes in both success cases; when no deck was passed, the caller that lies
			// underneath becomes visible again.
			finish();
		}
	};

	/**
	 * Server codes 101, 102, 400, 404 and 500 each have their own text, 1 is success, and any
	 * other code falls back to the generic failure message.
	 */
	private String getToastMessage(int loginState) {
		switch (loginState) {
		case 1:
			return getString(R.string.msg_login_succ);
		case 101:
			return getString(R.string.msg_login_error101);
		case 102:
			return getString(R.string.msg_login_error102);
		case 400:
			return getString(R.string.msg_login_error400);
		case 404:
			return getString(R.string.msg_login_error404);
		case 500:
			return getString(R.string.msg_login_error500);
		default:
			return getString(R.string.msg_login_fail);
		}
	}

	private TitleBar.MyOnClickListener myOnClickListener = new TitleBar.MyOnClickListener() {
		@Override
		public void onTitleClicked(String title) {
		}

		@Override
		public void onRightButtonClicked() {
			// The right title button is the log-in button, labelled in onCreate.
			login();
		}

		@Override
		public void onLeftButtonClicked() {
			AcountLogin.this.finish();
			AcountLogin.this.overridePendingTransition(
					R.anim.anim_in_from_left, R.anim.anim_out_to_right);
		}
	};
}
