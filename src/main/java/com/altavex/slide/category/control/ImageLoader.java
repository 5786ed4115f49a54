package com.altavex.slide.category.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.altavex.slide.R;
import com.altavex.slide.category.util.HttpTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads cover images for list rows: memory cache, then a file cache in the app's cache folder,
 * then the network. The ImageView is tagged with its URL, so a recycled row only takes the image
 * of the URL it shows now.
 */
public class ImageLoader {
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final File cacheDir;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "covers");
		cacheDir.mkdirs();
	}

	/**
	 * isBusy is true while a finger is on the list; rows are not bound again afterwards, so the
	 * request is queued all the same and only the placeholder is shown meanwhile.
	 */
	public void DisplayImage(final String url, final ImageView view, boolean isBusy) {
		view.setTag(url);
		if (url == null) {
			view.setImageResource(R.drawable.ppt_bg_default);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(R.drawable.ppt_bg_default);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.isFile()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(HttpTool.translateCN2UTF_8(url)).openConnection();
				conn.setConnectTimeout(10000);
				InputStream in = conn.getInputStream();
				File part = new File(cacheDir, file.getName() + ".part");
				FileOutputStream out = new FileOutputStream(part);
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				part.renameTo(file);
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
