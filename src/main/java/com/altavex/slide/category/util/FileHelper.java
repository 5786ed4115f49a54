package com.altavex.slide.category.util;

import com.altavex.slide.SlideApplication;
import com.altavex.slide.category.model.Document;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Finds the deck folder a cloud document unzips into: PPT_DIR/<name without its suffix>.
 */
public class FileHelper {

	public static boolean isPptDownloaded(Document document) {
		return document != null && isDirExist(CommonUtil.removeFileSuffix(document.getDocumentName()));
	}

	public static String documentPathByName(String shownName) {
		return SlideApplication.PPT_DIR + File.separator + CommonUtil.removeFileSuffix(shownName);
	}

	/**
	 * True when the deck folder exists and holds at least one page image.
	 */
	public static boolean isDirExist(String name) {
		if (name == null || name.trim().length() == 0) {
			return false;
		}
		File dir = new File(SlideApplication.PPT_DIR, name);
		String[] pages = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File d, String fileName) {
				return fileName.toLowerCase().matches(".*\\.(bmp|jpg|jpeg|png|gif)");
			}
		});
		return pages != null && pages.length > 0;
	}
}
