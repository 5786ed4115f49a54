package com.altavex.slide.util;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Image downloads kept in a cache folder.
 */
public class ImageUtil {

	/**
	 * Returns a file Uri of the image at url, downloading it into cacheDir unless a copy is there.
	 * The file is named after the MD5 of the URL and keeps its extension.
	 */
	public static Uri getImageURI(String url, File cacheDir) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		StringBuilder name = new StringBuilder();
		for (byte b : md5.digest(url.getBytes("UTF-8"))) {
			name.append(String.format("%02x", b));
		}
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/')) {
			name.append(url.substring(dot));
		}
		File file = new File(cacheDir, name.toString());
		if (!file.isFile()) {
			cacheDir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("image not fetched: " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			File part = new File(cacheDir, name + ".part");
			FileOutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			if (!part.renameTo(file)) {
				throw new Exception("cannot store " + file);
			}
		}
		return Uri.fromFile(file);
	}
}
