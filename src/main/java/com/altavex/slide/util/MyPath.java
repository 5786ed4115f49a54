package com.altavex.slide.util;

import java.io.File;

import android.os.Environment;

/**
 * The app's root folder on external storage, holding .ppts, .zips, .ads, headImg and .cache.
 */
public class MyPath {

	public static final String HUIMEETING_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "altavex" + File.separator + "huimeeting";
}
