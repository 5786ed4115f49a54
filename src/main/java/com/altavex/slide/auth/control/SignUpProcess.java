package com.altavex.slide.auth.control;

import com.altavex.slide.home.util.OnLineLibraryUtil;

import java.util.Map;

/**
 * 注册: signs an account up on the cloud server on its own thread and answers the listener there.
 */
public class SignUpProcess implements AuthTask {

	private AuthTaskListener listener;

	@Override
	public void setOnAuthTaskListener(AuthTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener gets onAuthSuccess with isRegister, loginState, userName and sessionId when the
	 * server answered (also when it refused), or onAuthFailed(NETWORK_ERROR / MESSAGE_PARSE_ERROR).
	 */
	public void register(final String userName, final String email, final String phone, final String password) {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> result = OnLineLibraryUtil.signUp(userName, email, phone, password);
				int state = (Integer) result.get("loginState");
				if (listener == null) {
					return;
				}
				if (state == 404) {
					listener.onAuthFailed(AuthTaskListener.STATE.NETWORK_ERROR, null);
				} else if (state == 500) {
					listener.onAuthFailed(AuthTaskListener.STATE.MESSAGE_PARSE_ERROR, null);
				} else {
					listener.onAuthSuccess(result);
				}
			}
		}.start();
	}
}
