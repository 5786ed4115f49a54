package com.altavex.settings;

import com.altavex.slide.auth.activity.AcountLogin;

/**
 * The login screen as the old library and the audience's share button ask for it: AcountLogin,
 * with its sign-up link opening RegisterActivity (the register screen with a head photo).
 */
public class LoginActivity extends AcountLogin {

	{
		signUpClass = RegisterActivity.class;
	}

	/** The login screen now open (either kind), or null. */
	public static AcountLogin getLoginActivity() {
		return loginActivity;
	}
}
