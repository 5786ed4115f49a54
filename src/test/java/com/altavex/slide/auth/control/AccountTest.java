/*
 * Calls the account code directly, with no activity, against the cloud replacement. A sign-up
 * through SignUpProcess hands its result to the test through a one-slot queue, and its session id
 * then feeds a GetAccountInfo fetch. A separate test logs in through OnLineLibraryUtil with a
 * wrong and then a right password. Blocking on the queue for up to 10 s works whichever thread
 * calls the listener.
 */
package com.altavex.slide.auth.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.altavex.settings.data.AccountMessage;
import com.altavex.settings.util.GetAccountInfo;
import com.altavex.slide.CloudReplacement;
import com.altavex.slide.home.util.OnLineLibraryUtil;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts on the running cloud replacement: sign-up, account info, log-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final CloudReplacement cloud = new CloudReplacement();

	@Test
	public void signUpThenAccountInfoOfThatSession() throws Exception {
		// Capacity one: the listener's add would throw IllegalStateException if a second success
		// came before the poll.
		final BlockingQueue<Map<String, Object>> answers = new ArrayBlockingQueue<Map<String, Object>>(1);
		SignUpProcess signUp = new SignUpProcess();
		signUp.setOnAuthTaskListener(new AuthTaskListener() {
			@Override
			public void onAuthSuccess(Map<String, Object> registerInfo) {
				answers.add(registerInfo);
			}

			@Override
			public void onAuthFailed(int state, Exception exception) {
			}
		});
		signUp.register("alice", "alice@example.com", "", "secret");
		Map<String, Object> info = answers.poll(10, TimeUnit.SECONDS);
		assertEquals(Boolean.TRUE, info.get("isRegister"));
		// Compared as text through toString, so a number 1 or a string "1" both pass.
		assertEquals("1", info.get("loginState").toString());
		String sessionId = (String) info.get("sessionId");
		assertNotNull(sessionId);

		// A one-element array lets the anonymous listener hand its result to the test.
		final AccountMessage[] got = new AccountMessage[1];
		GetAccountInfo getAccountInfo = new GetAccountInfo(RuntimeEnvironment.getApplication(), sessionId);
		getAccountInfo.setOnGerAccountInfoListener(new GetAccountInfo.OnGetAccountInfoListener() {
			@Override
			public void onGetAccountInfoSuccess(String id, AccountMessage accountMessage) {
				got[0] = accountMessage;
			}

			@Override
			public void onGetAccountInfoFailed(String reason, Exception e) {
			}
		});
		// run is called on the test thread and got[0] is read right after, so the success listener
		// has to fire inside run.
		getAccountInfo.run();
		assertEquals("alice", got[0].getAccount());
		assertEquals("alice@example.com", got[0].getEmail());
	}

	@Test
	public void wrongPasswordIsRefused() {
		// A password one character off must be refused.
		Map<String, Object> wrong = OnLineLibraryUtil.logIn("demo", "demo124");
		assertEquals(Boolean.FALSE, wrong.get("isLogin"));
		// The expected 102 is boxed to an Integer for assertEquals(Object, Object), so loginState
		// must be an Integer equal to 102, not a Long or a String.
		assertEquals(102, wrong.get("loginState"));
		Map<String, Object> right = OnLineLibraryUtil.logIn("demo", "demo123");
		assertEquals(Boolean.TRUE, right.get("isLogin"));
		// A correct login returns a non-empty session id.
		assertTrue(((String) right.get("sessionId")).length() > 0);
	}
}
