/*
 * Sends one POST request to a slide-library API endpoint and returns the response body as text. A
 * Builder is created with a Type.UrlType, given that type's parameters through its parameterFor
 * methods and built. getHttpResponse then picks the request method for the type, which posts a
 * UTF-8 form holding only the parameters that endpoint takes. Each request uses a new
 * DefaultHttpClient and blocks the calling thread until it completes.
 */
package com.altavex.slide.category.util;

import android.util.Log;

import com.altavex.slide.category.model.Type;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 
 * 通过POST方式 获取UTF-8编码 服务器返回数据
 */
public class HttpTool {
	/**
	 * Filled only from the Builder; fields the chosen type does not use, or that were never set,
	 * stay null.
	 */
	private Type.UrlType urlType;
	private String searchString;
	private String index;
	private String sessionid;
	private String classId;
	private String localClassListVersion;

	/**
	 * Applied as the connection timeout in milliseconds, so opening the connection may take up to
	 * 10 seconds.
	 */
	private final int TIME_OUT = 10000;

	/**
	 * 获取HttpResponse
	 * 
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws JSONException
	 */
	public String getHttpResponse() throws IllegalArgumentException,
			IOException, JSONException {
		// Type.apiUrl reads the base at each call, so the URL takes the form
		// <base><TypeName>.aspx?, for example <base>GetHotPublicSlidesList.aspx?.
		String url = urlType.getValues();
		String httpResponse = null;
		// The three public-list types share one request and are told apart only by URL; every
		// UrlType has a case, so null comes back only when the request method returns null for a
		// non-200 status.
		switch (this.urlType) {
		// 最热 最新 vip
		case GetHotPublicSlidesList:
		case GetVipPublicSlidesList:
		case GetNewPublicSlidesList:
			httpResponse = getJsonString(url, index);
			break;
		// 私有云
		case GetPrivateSlidesList2:
			httpResponse = getPrivateSlidesList2(url, sessionid, index);
			break;
		// 搜索
		case SearchInPublicCloudLib:
			httpResponse = getSearchResultsInPublicCloudLib(url, searchString,
					index);
			break;
		case SearchInPrivateCloudLib:
			httpResponse = getSearchInPrivateCloudLib(url, sessionid,
					searchString, index);
			break;
		// 刷新的列表
		case UpdateClassList:
			httpResponse = upDateList(url, localClassListVersion);
			break;
		// 每一个文件列表
		case GetPublicSlidesByClass:
			httpResponse = getPublicSlidesByClass(url, classId, index);
			break;
		case GetAccountInfo:
			httpResponse = getAccountInfo(url, sessionid);
			break;
		}

		return httpResponse;

	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private String getAccountInfo(String basicUrlString, String sessionId)
			throws ClientProtocolException, IOException {
		String resultString = null;
		// 获取HttpPOST对象
		HttpPost httpPost = new HttpPost(basicUrlString);
		// 封装参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", sessionId));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		// 设置超时时间；
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIME_OUT);
		// A fresh client for each request, so no cookies or connections carry over between calls.
		HttpResponse httpResponse = httpClient.execute(httpPost);

		// Only HTTP 200 yields a body and any other status returns null, while connection failures
		// and timeouts throw IOException; the other request methods follow the same rule.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultString = EntityUtils.toString(httpResponse.getEntity());
		}

		return resultString;
	}

	/**
	 * 概要：获取个人云库的课件列表
	 * 
	 * @param basicUrlString
	 *            个人云库的URL
	 * @param sessionId
	 *            会话ID
	 * @param pageIndex
	 *            获取的页码的角标
	 * @return 返回值 为服务器返回的JSONObjectString
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private String getPrivateSlidesList2(String basicUrlString,
			String sessionId, String pageIndex) throws ClientProtocolException,
			IOException {
		String resultString = null;
		System.out.println("获取个人云库的URL" + basicUrlString);
		System.out.println("pageIndex" + 1);
		// 获取HttpPOST对象
		HttpPost httpPost = new HttpPost(basicUrlString);
		// 封装参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", sessionId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		//设置超时时间；
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIME_OUT);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		Log.e("", "\thttpPost.getURI()" + httpPost.getURI());
		// Logs the final URI, which does not include the form body.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultString = EntityUtils.toString(httpResponse.getEntity());
		}

		return resultString;
	}

	/**
	 * 概要：获取第pageIndex 个请求的最新(最热、vip)课件网络请求
	 * 
	 * @param urlString
	 *            最新(最热、vip)的课件URL
	 * @param pageIndex
	 *            页码的角标
	 * @return 返回值 为服务器返回的JSON字符串
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private String getJsonString(String urlString, String pageIndex)
			throws ClientProtocolException, IOException {
		// Shared by the hot, new and VIP lists: the body carries only pageIndex, and the endpoint
		// URL selects the list.
		String resultString = null;

		// 获取HttpPOST对象
		HttpPost httpPost = new HttpPost(urlString);
		// 封装参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		//设置超时时间；
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIME_OUT);
		HttpResponse httpResponse = httpClient.execute(httpPost);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultString = EntityUtils.toString(httpResponse.getEntity());
		}

		return resultString;

	}

	/**
	 * 概要：在个人云库中查询 在服务端进行搜索
	 * 
	 * @param basicUrlString
	 * @param sessionId
	 * @param searchContent
	 * @param pageIndex
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private String getSearchInPrivateCloudLib(String basicUrlString,
			String sessionId, String searchContent, String pageIndex)
			throws ClientProtocolException, IOException {
		String resultString = null;
		// 获取HttpPOST对象
		HttpPost httpPost = new HttpPost(basicUrlString);
		// 封装参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The private search posts the term as searchString, while the public search uses
		// searchStr; the keys differ by endpoint, so a shared helper must keep both.
		params.add(new BasicNameValuePair("searchString", searchContent));
		params.add(new BasicNameValuePair("sessionid", sessionId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		//设置超时时间；
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIME_OUT);
		HttpResponse httpResponse = httpClient.execute(httpPost);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultString = EntityUtils.toString(httpResponse.getEntity());
		}

		return resultString;
	}

	/**
	 * 概要：获取第pageIndex 个请求公共云库 的粗略搜搜索课件网络请求
	 */
	private String getSearchResultsInPublicCloudLib(String basicUrlString,
			String searchStr, String pageIndex) throws IOException,
			JSONException, IllegalArgumentException {
		String resultString = null;
		// 获取HttpPOST对象
		HttpPost httpPost = new HttpPost(basicUrlString);
		// 封装参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Key is searchStr here, not searchString.
		params.add(new BasicNameValuePair("searchStr", searchStr));
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		//设置超时时间；
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIME_OUT);
		HttpResponse httpResponse = httpClient.execute(httpPost);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultString = EntityUtils.toString(httpResponse.getEntity());
		}

		return resultString;
	}

	/**
	 * [获取刷新的列表]
	 * 
	 * @param basicUrlString
	 * @param localClassListVersion
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws IllegalArgumentException
	 */
	private String upDateList(String basicUrlString,
			String localClassListVersion) throws IOException, JSONException,
			IllegalArgumentException {
		String resultString = null;
		// 获取HttpPOST对象
		HttpPost httpPost = new HttpPost(basicUrlString);
		// 封装参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Posts the client's class-list version as localClassListVersion, with no page index.
		params.add(new BasicNameValuePair("localClassListVersion",
				localClassListVersion));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		//设置超时时间；
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIME_OUT);
		HttpResponse httpResponse = httpClient.execute(httpPost);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultString = EntityUtils.toString(httpResponse.getEntity());
		}

		return resultString;
	}

	/**
	 * 概要：获取第pageIndex 个每一个文件的列表
	 */
	private String getPublicSlidesByClass(String url, String classId,
			String index) throws IOException, JSONException,
			IllegalArgumentException {
		String resultString = null;
		// 获取HttpPOST对象
		HttpPost httpPost = new HttpPost(url);
		// 封装参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Posts classId and pageIndex exactly as the caller gave them.
		params.add(new BasicNameValuePair("classId", classId));
		params.add(new BasicNameValuePair("pageIndex", index));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		//设置超时时间；
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIME_OUT);
		HttpResponse httpResponse = httpClient.execute(httpPost);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultString = EntityUtils.toString(httpResponse.getEntity());
		}
		return resultString;
	}

	/**
	 * Private, so every HttpTool comes from a Builder; the fields are copied once and never
	 * changed afterwards.
	 */
	private HttpTool(Builder builder) {
		this.urlType = builder.urlType;
		this.searchString = builder.searchString;
		this.index = builder.index;
		this.sessionid = builder.sessionid;
		this.classId = builder.classId;
		this.localClassListVersion = builder.localClassListVersion;
	}

	/**
	 * 把含中文的url转换为UTF-8编码，保留空格、":"和"/"的可读形式
	 * 
	 * @param urlContainCN
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String translateCN2UTF_8(String urlContainCN)
			throws UnsupportedEncodingException {
		// Form encoding turns spaces into "+", which then becomes "%20", and ":" and "/" are
		// restored, so "a b/c:d" gives "a%20b/c:d". A literal "+" in the input is first encoded as
		// %2B, so it is not mistaken for a space. "?", "&" and "=" stay encoded, so a URL that has
		// a query string changes meaning.
		String urlUTF_8 = URLEncoder.encode(urlContainCN, "utf-8")
				.replaceAll("\\+", "%20").replaceAll("%3A", ":")
				.replaceAll("%2F", "/");
		return urlUTF_8;
	}

	/**
	 * Collects one request's parameters; the UrlType is fixed at construction, and the
	 * parameterFor methods only set fields without checking that they suit that type.
	 */
	public static class Builder {
		private final Type.UrlType urlType;
		private String searchString;
		private String index;
		private String sessionid;
		private String classId;
		private String localClassListVersion;

		/**
		 * type must not be null, or getHttpResponse fails on its first line.
		 */
		public Builder(Type.UrlType type) {
			this.urlType = type;
		}

		public Builder parameterForGetAccountInfo(String sessionid) {
			this.sessionid = sessionid;
			return this;
		}

		/**
		 * Setters meant for other types are accepted too: with type GetHotPublicSlidesList,
		 * parameterForGetPublicSlidesByClass("7", "2") sends only pageIndex=2 and the classId is
		 * ignored.
		 */
		public Builder parameterForGetPublicSlidesByClass(String classId,
				String index) {
			this.classId = classId;
			this.index = index;
			return this;
		}

		/**
		 * The hot, new and VIP setters all write the same index field, so the last call before
		 * build wins.
		 */
		public Builder parameterForGetNewPublicSlidesList(String index) {
			this.index = index;
			return this;
		}

		public Builder parameterForGetPrivateSlidesList(String sessionid,
				String index) {
			this.sessionid = sessionid;
			this.index = index;
			return this;
		}

		public Builder parameterForGetHotPublicSlidesList(String index) {
			this.index = index;
			return this;
		}

		public Builder parameterForGetVipPublicSlidesList(String index) {
			this.index = index;
			return this;
		}

		public Builder parameterForUpdateClassList(String localClassListVersion) {
			this.localClassListVersion = localClassListVersion;
			return this;
		}

		/**
		 * Sets all three fields that SearchInPrivateCloudLib reads; the argument order is session,
		 * term, then index.
		 */
		public Builder parameterForPrivateSearch(String sessionid,
				String searchContent, String index) {
			this.searchString = searchContent;
			this.index = index;
			this.sessionid = sessionid;
			return this;
		}

		/**
		 * Leaves sessionid untouched, since the public search posts no session.
		 */
		public Builder parameterForPublicSearch(String searchContent,
				String index) {
			this.searchString = searchContent;
			this.index = index;
			return this;
		}

		/**
		 * Can be called more than once; each HttpTool gets the values set at that moment.
		 */
		public HttpTool build() {
			return new HttpTool(this);
		}
	}
}
