/*
 * Registers an account from four fields, then logs the new user in and opens the library screen.
 * onClick validates the input and starts a SignUpProcess with this activity as its listener. Its
 * callbacks send the handler a message with arg1 set to 1 for success or 0 otherwise, plus a
 * "loginState" code string. The handler shows a toast for that code and cancels the progress
 * dialog. On success it opens LibraryTabHostActivity and finishes both this screen and the login
 * screen.
 */
package com.altavex.slide.auth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altavex.settings.LoginActivity;
import com.altavex.slide.R;
import com.altavex.slide.auth.control.AuthTaskListener;
import com.altavex.slide.auth.control.SignUpProcess;
import com.altavex.slide.home.LibraryTabHostActivity;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class AcountSignUp extends Activity implements View.OnClickListener,AuthTaskListener {

	private TitleBar titleBar;

	private EditText eMailEt;
	private EditText userNameEt;
	private EditText passwordEt;
	private EditText password_confirm_Et;

	private Button reg_Button;
	private ProgressDialog dialog;

	private static final int HANDLER_REGISTER_RETURN = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();

	}

	private void initUI() {

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏

		setContentView(R.layout.activity_acount_sign_up);

		// ----View
		titleBar = (TitleBar) findViewById(R.id.titleBar);

		titleBar.setLeftButtonVisibility(View.VISIBLE);
		titleBar.setRightButtonVisibility(View.INVISIBLE);

		titleBar.setLeftButtonText(getString(R.string.back));
		titleBar.setTitle(getString(R.string.user_sign_up));

		titleBar.setMyOnClickListener(myOnClickListener);

		eMailEt = (EditText) findViewById(R.id.sign_up_email);
		userNameEt = (EditText) findViewById(R.id.sign_up_user_name);
		passwordEt = (EditText) findViewById(R.id.sign_up_password);
		password_confirm_Et = (EditText) findViewById(R.id.sign_up_password_confirm);

		reg_Button = (Button) findViewById(R.id.regBtn);
		reg_Button.setOnClickListener(this);

	}
	// --------------------------------
	// 回调:注册信息
	//
	@Override
	public void onAuthSuccess(Map<String, Object> registerInfo) {
		// obtainMessage ties the message to handler and starts arg1 at 0, so any path that never
		// sets arg1 counts as a failure.
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		msg.what = HANDLER_REGISTER_RETURN;

		try {
			boolean isRegister = (Boolean)registerInfo.get("isRegister");
			Object loginState = registerInfo.get("loginState");

			if(isRegister){
				msg.arg1 = 1;
				bundle.putString("loginState", loginState.toString());

				Object userName = registerInfo.get("userName");
				Object sessionId = registerInfo.get("sessionId");
				/**
				 * 登录
				 */
				Map<String,Object> userInfo = new HashMap<String,Object>();
				// The new user's name and session id go to LoginUtil, so the account is logged in
				// without a separate login step; userClass is left null.
				userInfo.put("loginType", "Huimeeting");
				userInfo.put("screenName", userName);
				userInfo.put("sessionId", sessionId);
				userInfo.put("userClass", null);

				LoginUtil loginUtil = new LoginUtil(this);
				loginUtil.doLogin(userInfo);

				// Blocks the calling thread for one second before the result is posted. If
				// interrupted, arg1 is reset to 0 and the handler treats the result as a failure,
				// even though doLogin has already run.
				Thread.sleep(1000);

			} else {
				bundle.putString("loginState", loginState.toString());
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
			msg.arg1 = 0;
		}

		msg.setData(bundle);
		msg.sendToTarget();

	}

	@Override
	public void onAuthFailed(int state, Exception e) {
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		msg.what = HANDLER_REGISTER_RETURN;
		msg.arg1 = 0;

		// The failure code is sent as decimal text, e.g. state 101 becomes "101". The handler
		// parses it back, and any code with no entry in getToastMessage shows the generic failure
		// message.
		bundle.putString("loginState", "" + state);

		msg.setData(bundle);
		msg.sendToTarget();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_REGISTER_RETURN:// 注册返回信息
				// A missing or empty code keeps the generic failure text; otherwise the code is
				// parsed and mapped, e.g. "102" gives msg_regist_error102.
				String loginStateStr = msg.getData().getString("loginState");
				String toastMessage = getString(R.string.msg_regist_fail);
				if (loginStateStr != null && !"".equals(loginStateStr)) {
					int loginState = Integer.parseInt(loginStateStr);
					toastMessage = getToastMessage(loginState);
				}

				Toast.makeText(AcountSignUp.this, toastMessage,
						Toast.LENGTH_SHORT).show();
				dialog.cancel();

				// Only arg1 == 1, which onAuthSuccess sets when isRegister is true, leads to the
				// library screen. The login activity, if still open, is finished too.
				if (msg.arg1 == 1) {
					Intent intent = new Intent();
					intent.setClass(AcountSignUp.this,
							LibraryTabHostActivity.class);
					AcountSignUp.this.startActivity(intent);
					AcountSignUp.this.finish();
					//登录页面主动关闭
					if(LoginActivity.getLoginActivity() != null)
						LoginActivity.getLoginActivity().finish();
				}

				break;

			}
		}
	};
	//------------------------

	@Override
	public void onClick(View v) {

		String userName = userNameEt.getText().toString();
		String email = eMailEt.getText().toString();
		String password = passwordEt.getText().toString();
		String rePassword = password_confirm_Et.getText().toString();

		// Checks run in this order and stop at the first one that fails: user name, email,
		// password, confirmation, then equality. A mismatch clears both password fields so they
		// must be typed again.
		if ("".equals(userName)) {
			Toast.makeText(this, R.string.login_msg_nousername,
					Toast.LENGTH_SHORT).show();// 无用户名时提示
		} else if ("".equals(email)) {
			Toast.makeText(this, R.string.register_msg_noemail,
					Toast.LENGTH_SHORT).show();// 无电子邮件时提示
		} else if ("".equals(password)) {
			Toast.makeText(this, R.string.login_msg_nopass, Toast.LENGTH_SHORT)
					.show();// 无密码时提示
		} else if ("".equals(rePassword)) {
			Toast.makeText(this, R.string.relogin_enterpass,
					Toast.LENGTH_SHORT).show();// 无重复密码
		} else if (!password.equals(rePassword)) {
			Toast.makeText(this, R.string.passwordError, Toast.LENGTH_SHORT)
					.show();// 验证密码错误
			password_confirm_Et.setText("");
			passwordEt.setText("");
		} else {
			/**
			 * 注册
			 */
			SignUpProcess signUpProcess = new SignUpProcess();
			signUpProcess.setOnAuthTaskListener(this);
			// The listener is set before register is called so the callbacks can reach this
			// activity. The dialog is created afterwards and is cancelled by the handler once a
			// result arrives.
			signUpProcess.register(userName, email, "", password);
			dialog = ProgressDialog.show(this, "",
					getString(R.string.msg_registering), true);
			dialog.setCancelable(true);
			dialog.show();
		}

	}

	/**
	 * Maps a result code to a toast string: 1 means success, and 102, 103, 105, 400, 404 and 500
	 * each have their own message. Any other value, such as 101 or 0, falls back to
	 * msg_regist_fail.
	 */
	private String getToastMessage(int loginState) {
		String toastMessage = getString(R.string.msg_regist_fail);
		if (loginState == 1) {// 注册成功
			toastMessage = getString(R.string.msg_regist_succ);
		} else if (loginState == 102) { // 异常
			toastMessage = getString(R.string.msg_regist_error102);
		} else if (loginState == 103) {
			toastMessage = getString(R.string.msg_regist_error103);
		} else if (loginState == 105) {
			toastMessage = getString(R.string.msg_regist_error105);
		} else if (loginState == 400) {
			toastMessage = getString(R.string.msg_login_error400);
		} else if (loginState == 404) {
			toastMessage = getString(R.string.msg_login_error404);
		} else if (loginState == 500) {
			toastMessage = getString(R.string.msg_login_error500);
		}
		return toastMessage;
	}

	private TitleBar.MyOnClickListener myOnClickListener = new TitleBar.MyOnClickListener() {
		@Override
		public void onTitleClicked(String title) {
		}

		@Override
		public void onRightButtonClicked() {
		}

		@Override
		public void onLeftButtonClicked() {
			AcountSignUp.this.finish();
			AcountSignUp.this.overridePendingTransition(
					R.anim.anim_in_from_left, R.anim.anim_out_to_right);
		}
	};

}
