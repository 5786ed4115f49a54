package com.altavex.slide.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnail cache keyed by a name. The store is shared by all instances (callers create a new
 * CacheManager often) and is bounded to an eighth of the heap, least recently used first out.
 */
public class CacheManager {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public CacheManager() {
	}

	/** The cached bitmap, or null when absent or already recycled. */
	public Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = cache.get(key);
		if (bitmap != null && bitmap.isRecycled()) {
			cache.remove(key);
			return null;
		}
		return bitmap;
	}

	/** Keeps the bitmap under the key; a null bitmap is not kept. */
	public void addBitmapInCache(Bitmap bitmap, String key) {
		if (bitmap != null && key != null) {
			cache.put(key, bitmap);
		}
	}
}
