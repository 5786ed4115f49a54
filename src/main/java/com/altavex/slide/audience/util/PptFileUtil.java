package com.altavex.slide.audience.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * File helpers for downloaded slide folders.
 */
public class PptFileUtil {

	// 与PPtInfo相同的图片类型
	private static final String imageTypes = "bmp, jpg, jpeg, png, gif";

	/**
	 * Deletes the folder with everything in it, children first.
	 */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	/**
	 * Same test as PPtInfo's page filter: the lower-cased text after the last dot is one of the
	 * image types, so the pages kept here match PPtInfo.getPptImages().
	 */
	public static boolean isImageFilePath(String path) {
		String extName = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		return imageTypes.indexOf(extName) != -1;
	}

	/**
	 * Free bytes on the external storage, 0 when it is not mounted.
	 */
	public static long getAvailaleSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	}
}
