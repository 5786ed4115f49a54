package com.altavex.slide.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.altavex.slide.SlideApplication;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.home.util.OnLineLibraryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches the current start-screen ad (GetStartAd) into ADS_DIR/load_ad.jpg, where LoadingActivity
 * shows it on the next start.
 */
public class SlideClientAds {
	public static final String GET_START_AD = "GetStartAd";
	private static final String AD_FILE = "load_ad.jpg";

	private final Context context;

	public SlideClientAds(Context context) {
		this.context = context;
	}

	/** Runs on its own thread; a failure leaves the cached ad as it is. */
	public void getStartAd() {
		new Thread() {
			@Override
			public void run() {
				try {
					fetchStartAd();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void fetchStartAd() throws Exception {
		JSONObject answer = OnLineLibraryUtil.postForm(Type.apiUrl(GET_START_AD));
		if (!"1".equals(answer.getString("returnValue"))) {
			return;
		}
		String adId = answer.getString("adId");
		SharedPreferences prefs = context.getSharedPreferences("ads", Context.MODE_PRIVATE);
		File adFile = new File(SlideApplication.ADS_DIR, AD_FILE);
		if (adId.equals(prefs.getString("adId", null)) && adFile.isFile()) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(answer.getString("imageUrl")).openConnection();
		conn.setConnectTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return;
		}
		adFile.getParentFile().mkdirs();
		// Written beside the ad and renamed, so the start screen never reads half an image.
		File part = new File(SlideApplication.ADS_DIR, AD_FILE + ".part");
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(part);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
		if (part.renameTo(adFile)) {
			prefs.edit().putString("adId", adId).commit();
		}
	}
}
