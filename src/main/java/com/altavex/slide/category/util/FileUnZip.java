/*
 * As a Runnable, extracts a downloaded zip into a folder named after the file and reports the
 * outcome through a Handler. The constructor copies the paths and ID from a DownloadFile. run then
 * builds the archive path, checks its suffix, extracts it with unZipFile, cleans up and sends a
 * finish or failure state through update. Each entry is checked to stay inside the target folder
 * before anything is written for it.
 */
package com.altavex.slide.category.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altavex.slide.category.control.DownloadManager;
import com.altavex.slide.category.model.DownloadFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 用来解压文件的类
 */
public class FileUnZip implements Runnable {
	private int id;
	private String originalZipPath;// 要解压缩文件的地址path
	private String fileFolderName;// 文件存储的目录
	private String aimPath; // 解压路径的目标文件路径；

	private Handler handler; // 用来向主线程Obtian message 更新数据

	/**
	 * downloadedZipPath is the folder that holds the archive: for name "lesson.zip" the archive is
	 * <downloadedZipPath>/lesson.zip, and it is extracted into <path>/lesson.
	 */
	public FileUnZip(DownloadFile downloadFile, Handler updateUIHandler) {
		Log.e("DownloadFile", downloadFile.toString());
		this.originalZipPath = downloadFile.downloadedZipPath;
		this.fileFolderName = CommonUtil
				.removeFileSuffix(downloadFile.name);
		this.aimPath = downloadFile.path;
		this.handler = updateUIHandler;
		this.id=downloadFile.downloadID;
	}

	@Override
	public void run() {
		// step1. 获取zip文件
		String zipFile = originalZipPath + File.separator + fileFolderName
				+ ".zip";
		// 检查zip文件
		if (isZipFile(zipFile)) { // 解压之前 判断是否是zip文件
			// Any exception, including an entry that resolves outside the target folder, stops
			// extraction and reports UNZIP_FAILED; the zip is then kept.
			try {
				unZipFile(zipFile, aimPath + File.separator + fileFolderName);
				// 删除null文件夹；
				deleteFile(new File(aimPath + File.separator + "null"));
				// 更新UI
				update(DownloadManager.DOWNLOAD_STATE_UNZIP_FINISH);
				// 删除掉zip文件
				File file = new File(zipFile);
				// The zip is removed only after the finish message has been sent.
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				update(DownloadManager.DOWNLOAD_STATE_UNZIP_FAILED);
			}
		}
	}

	/**
	 * 通过判断文件后缀是否为zip来确定文件是否是zip文件
	 * 
	 * @param zipFilePath
	 * @return
	 */
	private boolean isZipFile(String zipFilePath) {
		// 检查zip文件
		if (zipFilePath == null || "".equals(zipFilePath)
				|| !zipFilePath.contains("/")
				|| !zipFilePath.toLowerCase().contains("zip")) {
			// 通过改变UI来提示zip文件不合法
			update(DownloadManager.DOWNLOAD_STATE_UNZIP_FAILED);
			return false;
		} else {
			// The part after the last dot must be ".zip" in any case, so "a.ZIP" passes and
			// "a.zip.tmp" fails; each rejection has already sent UNZIP_FAILED before false is
			// returned.
			String suffix = zipFilePath.substring(
					zipFilePath.lastIndexOf("."), zipFilePath.length())
					.toLowerCase();
			if (".zip".equals(suffix)) {
				return true;
			} else {
				// 通过改变UI来提示zip文件不合法
				update(DownloadManager.DOWNLOAD_STATE_UNZIP_FAILED);
				return false;
			}
		}
	}

	/**
	 * 解压一个压缩文档 到指定位置
	 * 
	 * @param archive
	 *            压缩包路径
	 * @param decompressDir
	 *            解压路径
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws ZipException
	 */
	@SuppressWarnings("unchecked")
	public void unZipFile(String archive, String decompressDir)
			throws IOException, FileNotFoundException, ZipException {
		BufferedInputStream bi;
		// Entry names are read as GBK text.
		ZipFile zf = new ZipFile(archive, "GBK");
		Enumeration e = zf.getEntries();
		// 删除解压缩后的目标文件夹
		File mFile = new File(decompressDir);
		// Any earlier extraction in the target folder is emptied first, so the result holds only
		// this archive's entries.
		if (mFile.exists()) {
			deleteFile(mFile);
		}
		// 重新建立解压缩后的目标文件夹
		mFile.mkdirs();
		// 利用枚举器多次构建每一个目录和文件，包括也深父目录
		while (e.hasMoreElements()) {
			// 这里是虚拟压缩包中的文件，实际的父目录是上面已经创建文件进去了
			ZipEntry zipEntry = (ZipEntry) e.nextElement();
			String entryName = zipEntry.getName();
			String path = decompressDir + "/" + entryName;
			// Must run before any directory or file is created for the entry.
			checkInsideDir(mFile, new File(path), entryName);
			if (zipEntry.isDirectory()) {
				// 创建文件夹
				File decompressDirFile = new File(path);
				if (!decompressDirFile.exists()) {
					decompressDirFile.mkdirs();
				}
			} else {
				// path always contains "/" from the join above, so cutting at the last one also
				// works for entries at the archive root.
				String fileDir = path.substring(0, path.lastIndexOf("/"));
				// 创建上面这曾父目录
				File fileDirFile = new File(fileDir);
				if (!fileDirFile.exists()) {
					fileDirFile.mkdirs();
				}
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(decompressDir + "/" + entryName));
				bi = new BufferedInputStream(zf.getInputStream(zipEntry));
				byte[] readContent = new byte[1024]; // 读写的缓冲区
				int readCount = bi.read(readContent);
				while (readCount != -1) {
					bos.write(readContent, 0, readCount);
					readCount = bi.read(readContent);
				}
				bos.close();
			}
		}
		zf.close();
	}

	/**
	 * 确认压缩包中的条目解压后位于解压目录之内
	 */
	private void checkInsideDir(File baseDir, File target, String entryName)
			throws IOException {
		// Canonical paths resolve ".." and links: with base /files/a, entry "../b/x" becomes
		// /files/b/x and is rejected, and the added separator stops /files/ab from counting as
		// inside /files/a.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Entry is outside of the target dir: "
					+ entryName);
		}
	}

	/**
	 * 向UI主线程发送消息
	 * 
	 * @param state
	 */
	public void update(int state) {
		// A fresh DownloadFile carries the state, both paths and the ID, so the receiver can match
		// the message to its download; handler must be set before any call.
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.downloadState = state;
		downloadFile.downloadedZipPath = originalZipPath;
		downloadFile.path=aimPath;//最终存储数据的地址
		downloadFile.downloadID=id;//文件的ID key
		Log.e("", "originalZipPath-->" + originalZipPath);
		Log.e("", "aimPath-->" + aimPath);
		// 获取消息对象
		Message msg = handler.obtainMessage();
		msg.obj = downloadFile;
		msg.sendToTarget();
	}

	/**
	 * 递归删除文件夹 和文件
	 * 
	 * @param file
	 */
	private void deleteFile(File file) {
		// Deletes depth-first, and each child is deleted again after recursing, which removes
		// emptied subfolders, while a folder passed in directly is emptied but left in place.
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					deleteFile(f);
					f.delete();
				}
			} else {
				file.delete();
			}
		}
	}

}
