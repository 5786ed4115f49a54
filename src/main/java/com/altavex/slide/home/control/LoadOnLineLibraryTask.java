/*
 * Fetches the online deck library: a form POST carries the login name and session id, and the
 * session is also sent as a cookie. The whole response body is read into one string and parsed as
 * XML. Each child of the root becomes a PPtInfo of type 2 with its name, length, author and page
 * images. Each deck is passed through publishProgress, so the listener's onLoadOnLinePPtInfo runs
 * once per deck on the UI thread, and onLoadOnLinePPtInfoFinished runs after the background work
 * ends, even when a network or parse error was only printed. Without a set listener both callbacks
 * go to a no-op.
 */
package com.altavex.slide.home.control;

import android.os.AsyncTask;

import com.altavex.slide.SlideApplication;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.util.UrlEncoderUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LoadOnLineLibraryTask extends AsyncTask<String, PPtInfo, Void> {

	private String urlStr;

	public LoadOnLineLibraryTask(String urlStr) {
		this.urlStr = urlStr;
	}

	private void parseOnlineXml(String xmlstr) {

		StringReader read = new StringReader(xmlstr);
		InputSource source = new InputSource(read);
		//创建一个新的SAXBuilder
		SAXBuilder sb = new SAXBuilder();
		// 不解析外部实体
		sb.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});

		Document doc;
		try {
			// 通过输入源构造一个Document
			doc = sb.build(source);

			Element root = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> ppts = root.getChildren();
			Iterator<Element> iterator = ppts.iterator();
			// Each child of the root is one deck, whatever its tag name.
			while (iterator.hasNext()) {
				Element ppt = iterator.next();
				PPtInfo pptInfo = new PPtInfo();
				pptInfo.setPptType(2);

				String name = ppt.getChildText("filename");
				pptInfo.setPptName(name);
				// A missing or non-numeric length throws NumberFormatException, which neither
				// catch below handles.
				int length = Integer.parseInt(ppt.getChildText("length"));
				pptInfo.setLength(length);
				String author = ppt.getChildText("author");
				pptInfo.setAuthor(author);

				Element images = ppt.getChild("images");
				@SuppressWarnings("unchecked")
				List<Element> imgesList = images.getChildren();
				Iterator<Element> imageIterator = imgesList.iterator();
				while (imageIterator.hasNext()) {
					Element img = imageIterator.next();
					PPtImage pptImg = new PPtImage();
					String fileName = img.getChildText("filename");
					pptImg.setFileName(fileName);
					// The page URL is passed through UrlEncoderUtil before it is stored as the
					// image path.
					String imgUrl = UrlEncoderUtil.encoderUrl(img.getChildText("url"));
					pptImg.setFilePath(imgUrl);
					pptInfo.getPptImages().add(pptImg);
				}
				// Decks are handed out one by one as they are built, so the listener can add each
				// before the rest are parsed.
				publishProgress(pptInfo);
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(String... params) {

		// When urlStr is null, a built-in endpoint is used.
		String url = urlStr != null ? urlStr : "http://203.0.113.10:6070/PPTManagement/PPTManage/ClientSlicedPPTList.aspx";
		String resultStr = "";
		try {
			HttpPost httpRequest = new HttpPost(url);
			// 请求的数据
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("loginName",
					SlideApplication.userName));
			postParams.add(new BasicNameValuePair("sessionid", SlideApplication.sessionId));
			// 设置Cookie
			httpRequest
					.setHeader("Cookie", "ASPSESSIONID=" + SlideApplication.sessionId);

			// 添加请求参数()
			httpRequest.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

			// 创建HttpClient类的实例
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResp = httpClient.execute(httpRequest);

			HttpEntity entity = httpResp.getEntity();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			String line = "";
			while ((line = in.readLine()) != null) {
				// readLine strips line ends, so the lines are joined with no newline between them.
				resultStr += line;
			}
			in.close();
			httpClient.getConnectionManager().shutdown();

			parseOnlineXml(resultStr);
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(PPtInfo... values) {
		super.onProgressUpdate(values);
		// Each publishProgress call carries exactly one deck, so only the first value is read.
		getLoadDataListener().onLoadOnLinePPtInfo(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		getLoadDataListener().onLoadOnLinePPtInfoFinished();
	}

	private OnLoadDataListener loadDataListener;

	public void setLoadDataListener(OnLoadDataListener loadDataListener) {
		this.loadDataListener = loadDataListener;
	}

	public OnLoadDataListener getLoadDataListener() {
		// A no-op listener is created on first use, so the callbacks never need a null check.
		if (null == loadDataListener) {
			loadDataListener = new OnLoadDataListener() {

				@Override
				public void onLoadOnLinePPtInfoFinished() {
				}

				@Override
				public void onLoadOnLinePPtInfo(PPtInfo pptInfo) {
				}
			};
		}
		return loadDataListener;
	}

	public interface OnLoadDataListener {
		void onLoadOnLinePPtInfo(PPtInfo pptInfo);

		void onLoadOnLinePPtInfoFinished();
	}
}
