package com.altavex.slide.home.control;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.altavex.slide.util.CacheManager;

/**
 * Downloads a nearby device's head photo (params[0], a URL) and shows it on the ImageView; the
 * photo is cached under its URL. Nothing is shown when it cannot be fetched, so the row keeps its
 * default icon.
 */
public class LoadHeadDataTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;
	private CacheManager cacheManager = new CacheManager();

	public LoadHeadDataTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String urlPath = params[0];
		Bitmap bitmap = cacheManager.getBitmap(urlPath);
		if (bitmap == null) {
			try {
				InputStream input = new URL(urlPath).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			cacheManager.addBitmapInCache(bitmap, urlPath);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
