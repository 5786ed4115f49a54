/*
 * Lists and deletes slide folders under one root directory: each subfolder holding at least one
 * recognised image becomes a PPtInfo, and other entries found while listing are removed from disk.
 * getManager keeps one shared instance and replaces it whenever a different root path is
 * requested, so code holding an older instance still points at the old root.
 */
package com.altavex.slide.home.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PPtFileManager {
	private String pptFileDir;
	private static PPtFileManager pptFileManager;

	private PPtFileManager(String pptFileDir) {
		this.pptFileDir = pptFileDir;
	}

	public static PPtFileManager getManager(String pptFileDir) {
		if (pptFileManager == null || !pptFileDir.equals(pptFileManager.pptFileDir)) {
			pptFileManager = new PPtFileManager(pptFileDir);
		}
		return pptFileManager;
	}

	/**
	 * 获取默认的pptFile下所有的文件夹封装成对象，返回
	 * 
	 * @return
	 */
	public List<PPtInfo> getPPtInfoes() {
		File rootDir = new File(pptFileDir);
		if (!rootDir.exists()) {
			return new ArrayList<PPtInfo>();
		}
		// The filter deletes as it goes: plain files at the root level and folders whose contents
		// cannot be listed are removed, not just skipped.
		File[] pptFiles = rootDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				boolean isDirectory = true;
				if (pathname.isDirectory() && pathname.listFiles() != null) {
					isDirectory = true;
				} else {
					pathname.delete();
					isDirectory = false;
				}
				return isDirectory;
			}
		});
		// The result is in directory-listing order; callers sort it if they need PPtInfo's
		// ordering.
		List<PPtInfo> pptInfoes = Collections.synchronizedList(new ArrayList<PPtInfo>());
		for (int i = 0; i < pptFiles.length; i++) {
			String pptFileDir = pptFiles[i].getPath();
			File dir = new File(pptFileDir);
			int length = dir.list().length;
			if (length == 0) {
				dir.delete();
				continue;
			}
			PPtInfo pptInfo = new PPtInfo(pptFileDir);
			/*
			 * 有时会出现如title这些文件，导致压根不是ppt图片，所以删除
			 */
			if (pptInfo.getPptImages().size() == 0) {
				try {
					deleteDir(new File(pptFileDir));
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}
			pptInfoes.add(pptInfo);
		}
		return pptInfoes;
	}

	/**
	 * 删除此pptFile目录下的某些文件夹
	 * 
	 * @param pptInfoes
	 * @return
	 */
	public boolean deletePPtInfo(PPtInfo... pptInfoes) {
		// Stops at the first folder whose deletion throws and returns false, leaving earlier
		// deletions in place. A true result means no exception occurred, not that every file was
		// removed, since delete results are only printed.
		for (int i = 0; i < pptInfoes.length; i++) {
			String pptFilePath = pptInfoes[i].getPptFilePath();
			try {
				deleteDir(new File(pptFilePath));
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 删除此pptFileDir下的文件夹
	 */
	private void deleteDir(File dir) throws Exception {
		try {
			// A folder that cannot be listed gives null here; the resulting NullPointerException
			// is caught below and rethrown inside a checked Exception.
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file);

				} else {
					System.out.println(file.delete());
				}
			}
			// Deleted last because File.delete only removes an empty directory.
			dir.delete();
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new Exception(re);
		}

	}
}
