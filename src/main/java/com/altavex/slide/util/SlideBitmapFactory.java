package com.altavex.slide.util;

import java.io.File;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * BitmapFactory wrappers that answer null instead of failing when a picture is missing,
 * undecodable or too large for the memory left.
 */
public class SlideBitmapFactory {

	/**
	 * Decodes a picture file; null for a missing file (or a URL) or an undecodable one. When the
	 * full size does not fit in memory it is decoded at half size in RGB_565.
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			System.gc();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			try {
				return BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e2) {
				return null;
			}
		}
	}

	/** Decodes a stream with the given options; null when it is undecodable or too large. */
	public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
		try {
			return BitmapFactory.decodeStream(is, outPadding, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	/**
	 * Scales the bitmap to fit inside width x height, keeping its proportions; null for a null
	 * bitmap or a size of 0.
	 */
	public static Bitmap getZoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		try {
			return Bitmap.createScaledBitmap(bitmap, w, h, true);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}
}
