package com.altavex.slide.home.util;

import android.content.Context;

import com.altavex.slide.auth.control.AuthUtil;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.category.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the online library on the cloud API (Type.apiUrl): public and private deck pages,
 * sign-up and log-in. The list and count calls run on the caller's thread; register and login
 * start their own. Answers go to every screen that set a callback and is still alive, and each
 * screen takes only the kind it asked for.
 */
public class OnLineLibraryUtil {
	public static final String SIGN_UP = "SignUp";
	public static final String LOG_IN = "LogIn";

	private static OnLineLibraryUtil libraryUtil;
	private final Context context;
	private final Set<HttpCallBack> callBacks = Collections.newSetFromMap(new WeakHashMap<HttpCallBack, Boolean>());

	private OnLineLibraryUtil(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static synchronized OnLineLibraryUtil getLibraryUtil(Context context) {
		// One per application (a new one for a new application, as each test has).
		if (libraryUtil == null || libraryUtil.context != context.getApplicationContext()) {
			libraryUtil = new OnLineLibraryUtil(context);
		}
		return libraryUtil;
	}

	public void setHttpCallBack(HttpCallBack httpCallBack) {
		synchronized (callBacks) {
			callBacks.add(httpCallBack);
		}
	}

	private List<HttpCallBack> callBacks() {
		synchronized (callBacks) {
			return new ArrayList<HttpCallBack>(callBacks);
		}
	}

	public void getPublicPPtLibraryPageCount() {
		int count = pageCount(Type.UrlType.GetNewPublicSlidesList, null);
		for (HttpCallBack c : callBacks()) {
			c.onReturnPublicPPtLibraryPageCount(count);
		}
	}

	public void getPublicPPtLibraryInfoList(int pageNum) {
		List<PPtLibraryInfo> list = pageList(Type.UrlType.GetNewPublicSlidesList, null, pageNum);
		for (HttpCallBack c : callBacks()) {
			c.onReturnPublicPPtInfoList(list);
		}
	}

	public void getPrivatePPtLibraryPageCount() {
		int count = pageCount(Type.UrlType.GetPrivateSlidesList2, sessionId());
		for (HttpCallBack c : callBacks()) {
			c.onReturnPrivatePPtLibraryPageCount(count);
		}
	}

	public void getPrivatePPtLibraryInfoList(int pageNum) {
		List<PPtLibraryInfo> list = pageList(Type.UrlType.GetPrivateSlidesList2, sessionId(), pageNum);
		for (HttpCallBack c : callBacks()) {
			c.onReturnPrivatePPtInfoList(list);
		}
	}

	public void register(final String userName, final String email, final String phone, final String password) {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> result = signUp(userName, email, phone, password);
				for (HttpCallBack c : callBacks()) {
					c.onRegisterReturn(result);
				}
			}
		}.start();
	}

	public void login(final String userName, final String password) {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> result = logIn(userName, password);
				for (HttpCallBack c : callBacks()) {
					c.onLogined(result);
				}
			}
		}.start();
	}

	private String sessionId() {
		return new LoginUtil(context).getLoginSessionId();
	}

	/** The page count of a list, -1 when the server cannot be asked. */
	private int pageCount(Type.UrlType type, String sessionId) {
		try {
			return Integer.parseInt(listPage(type, sessionId, 1).getString("pageCount"));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** One page of a list, null when the server cannot be asked. */
	private List<PPtLibraryInfo> pageList(Type.UrlType type, String sessionId, int pageNum) {
		try {
			JSONObject page = listPage(type, sessionId, pageNum);
			List<PPtLibraryInfo> list = new ArrayList<PPtLibraryInfo>();
			// The server answers a page past the end with its last page, so nothing is added then.
			if (Integer.parseInt(page.getString("pageIndex")) != pageNum) {
				return list;
			}
			JSONArray documents = page.getJSONArray("documentList");
			for (int i = 0; i < documents.length(); i++) {
				JSONObject d = documents.getJSONObject(i);
				PPtLibraryInfo info = new PPtLibraryInfo();
				info.setId(d.getString("documentId"));
				info.setPptName(CommonUtil.removeFileSuffix(d.getString("documentName")));
				info.setAuthor(d.getString("author"));
				info.setHeadPageUrl(d.getString("coverUrl"));
				info.setPagesZipUrl(d.getString("zipFileUrl"));
				info.setSize(Long.parseLong(d.getString("zipFileSize")));
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private JSONObject listPage(Type.UrlType type, String sessionId, int pageNum) throws IOException, JSONException {
		JSONObject page = type == Type.UrlType.GetPrivateSlidesList2
				? postForm(type.getValues(), "sessionid", sessionId, "pageIndex", String.valueOf(pageNum))
				: postForm(type.getValues(), "pageIndex", String.valueOf(pageNum));
		String returnValue = page.getString("returnValue");
		if (!"1".equals(returnValue) && !"2".equals(returnValue)) {
			throw new JSONException("returnValue " + returnValue);
		}
		return page;
	}

	/**
	 * Signs up and opens a session. Keys: isRegister (Boolean), loginState (1 registered, else
	 * the server's refusal code, or 404 unreachable, 500 unreadable answer), userName, sessionId.
	 */
	public static Map<String, Object> signUp(String userName, String email, String phone, String password) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("userName", userName);
		int state;
		try {
			JSONObject answer = postForm(Type.apiUrl(SIGN_UP), "userName", userName, "email", email, "phone", phone,
					"password", passwordHash(password));
			state = Integer.parseInt(answer.getString("returnValue"));
			if (state == 1) {
				result.put("sessionId", answer.getString("sessionid"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = 404;
		} catch (Exception e) {
			e.printStackTrace();
			state = 500;
		}
		result.put("isRegister", Boolean.valueOf(state == 1));
		result.put("loginState", Integer.valueOf(state));
		return result;
	}

	/**
	 * Logs in and opens a session. Keys: isLogin (Boolean), loginState (1 logged in, 101 no such
	 * account, 102 wrong password, 404 unreachable, 500 unreadable answer), and on success the
	 * LoginUtil.doLogin keys loginType, screenName, sessionId, userClass.
	 */
	public static Map<String, Object> logIn(String userName, String password) {
		Map<String, Object> result = new HashMap<String, Object>();
		int state;
		try {
			JSONObject answer = postForm(Type.apiUrl(LOG_IN), "userName", userName, "password", passwordHash(password));
			state = Integer.parseInt(answer.getString("returnValue"));
			if (state == 1) {
				result.put("loginType", LoginUtil.HUIMEETING);
				result.put("screenName", answer.getString("userName"));
				result.put("sessionId", answer.getString("sessionid"));
				result.put("userClass", answer.getString("userClass"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = 404;
		} catch (Exception e) {
			e.printStackTrace();
			state = 500;
		}
		result.put("isLogin", Boolean.valueOf(state == 1));
		result.put("loginState", Integer.valueOf(state));
		return result;
	}

	private static String passwordHash(String password) {
		return password == null ? null : AuthUtil.getMd5(password).trim();
	}

	/**
	 * POSTs name/value pairs as a UTF-8 form to url and returns the JSON answer. A status other
	 * than 200 or an empty body is an IOException.
	 */
	public static JSONObject postForm(String url, String... namesAndValues) throws IOException, JSONException {
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		HttpResponse response = httpClient.execute(httpPost);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " from " + url);
		}
		String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		if (body == null || body.indexOf('{') < 0) {
			throw new IOException("empty answer from " + url);
		}
		return new JSONObject(body.substring(body.indexOf('{'), body.lastIndexOf('}') + 1));
	}

	public interface HttpCallBack {
		void onLogined(Map<String, Object> loginInfo);

		void onRegisterReturn(Map<String, Object> registerInfo);

		void onReturnPublicPPtLibraryPageCount(int pageCount);

		void onReturnPublicPPtInfoList(List<PPtLibraryInfo> pptInfoList);

		void onReturnPrivatePPtInfoList(List<PPtLibraryInfo> pptInfoList);

		void onReturnPrivatePPtLibraryPageCount(int pageCount);
	}
}
