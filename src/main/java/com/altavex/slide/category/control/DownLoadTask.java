/*
 * Downloads one URL into a file inside a given folder, reporting to a DownloadTaskListener. A
 * Builder supplies the ID, URL, file name, folder and listener. run() makes the folder, checks
 * that the file stays inside it, and streams the HTTP body in 1 KB chunks. It reports start, each
 * change of percent, then finish or error. The connection and streams are closed whichever way it
 * ends.
 */
package com.altavex.slide.category.control;

import com.altavex.slide.category.util.HttpTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadTask implements DownTask, Runnable {

	/** 下载地址 */
	private final String url;
	/** 文件名称 */
	private final String fileName;
	/** 存储路径 */
	private final String filePath;

	/**
	 * Passed back in every callback so that the listener can match the task to its entry.
	 */
	private int id;
	/**
	 * Last percent reported; it is reset to 0 at start, on finish and on error.
	 */
	private int downloadProgress = 0;
	private DownloadTaskListener taskListener;

	private DownLoadTask(Builder builder) {
		this.url = builder.url;
		this.fileName = builder.fileName;
		this.filePath = builder.filePath;
		this.id = builder.id;
		this.setTaskListener(builder.taskListener);
	}

	@Override
	public void run() {
		downingFile(url);
	}

	private void startDownload() {
		initPath();
		if (taskListener != null) {
			downloadProgress = 0;
			taskListener.onTaskStart(this, id, "下载任务开始");
		}
	}

	/**
	 * 初始化保存文件路径
	 */
	private void initPath() {
		// The result of mkdirs is not checked; a folder that can't be made shows up as a failure
		// to open the output file.
		File storeFile = new File(filePath);
		if (!storeFile.exists()) {
			storeFile.mkdirs();
		}
	}

	@Override
	public void setTaskListener(DownloadTaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public DownloadTaskListener getTaskListener() {
		return taskListener;
	}

	/**
	 * 解析保存文件，确保其位于存储路径之内
	 */
	private File resolveStoreFile() throws IOException {
		File base = new File(filePath + File.separator).getCanonicalFile();
		File target = new File(filePath + File.separator + fileName).getCanonicalFile();
		String basePath = base.getPath();
		// The separator stops a sibling from matching. For example, the base "/data/ppt" must not
		// accept "/data/pptx/a.zip".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		// A name such as "../a.zip" resolves outside the folder; the IOException becomes
		// onTaskError in downingFile.
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return target;
	}

	private void downingFile(String url) {
		startDownload();
		// Declared before the try, so that a failure part way still closes them in finally.
		HttpURLConnection conn = null;
		BufferedOutputStream bfoutputStream = null;
		InputStream input = null;
		try {
			URL downUrl = new URL(HttpTool.translateCN2UTF_8(url));
			conn = (HttpURLConnection) downUrl
					.openConnection();
			
			byte[] buff = new byte[1024];
			// The file name is checked before the body is read, so a rejected name reads no data.
			FileOutputStream foutputStream = new FileOutputStream(resolveStoreFile());
			
			bfoutputStream = new BufferedOutputStream(foutputStream);
			input = conn.getInputStream();
			int length = 0;
			int finished = 0;
			
			// getContentLength is -1 when unknown (a chunked reply); progress then stays 0 until the
			// file is finished.
			int max = conn.getContentLength();
			while ((length = input.read(buff)) != -1) {
				bfoutputStream.write(buff, 0, length);
				finished += length;

				if (taskListener != null) {
					// For example, 1024 of 2048 bytes gives 50. The 100L keeps the product in
					// long, which matters for files larger than about 21 MB.
					int progress = max > 0 ? (int) Math.ceil(finished * 100L / max) : 0;
					if(progress>100){
						progress =100 ;
					}
					// Only a changed percent is reported, or every chunk while the percent is 0
					// (including an unknown length). So a known size gives about 101 updates at
					// most.
					if (downloadProgress != progress || progress == 0) {
						downloadProgress = progress;
						taskListener.onTaskUpdate(this, id, progress, max);
					}else{
						continue ;
					}
				}
			}
			// The output is flushed and closed before onTaskFinished, so the file is complete on
			// disk when the listener hears of it.
			bfoutputStream.flush() ;
			bfoutputStream.close() ;
			input.close();
			if (taskListener != null) {
				downloadProgress = 0;
				taskListener.onTaskFinished(this, id, fileName, filePath);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			if (taskListener != null) {
				downloadProgress = 0;
				taskListener.onTaskError(this, id, "下载文件失败");
			}
		} finally {
			try {
				if (bfoutputStream != null) bfoutputStream.close();
				if (input != null) input.close();
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
			if (conn != null) conn.disconnect();
		}

	}

	/**
	 * 采用Builder设计模式对DownloadTask构造进行封装
	 */
	public static class Builder {
		/**
		 * Required parameters 必填参数
		 */
		private final int id;
		private final String url;
		/**
		 * Optional parameters 可选参数
		 */
		private String fileName;
		private String filePath;
		private DownloadTaskListener taskListener;

		public Builder(int id, String url) throws MalformedURLException {
			this.url = url;
			this.id = id;
		}

		/**
		 * filePath must be set before run, because initPath and resolveStoreFile use it without a
		 * null check.
		 */
		public Builder parameterForStore(String fileName, String filePath) {
			this.fileName = fileName;
			this.filePath = filePath;
			return this;
		}

		public Builder setDownloadTaskListener(
				DownloadTaskListener downloadTaskListerner) {
			this.taskListener = downloadTaskListerner;
			return this;
		}

		public DownLoadTask build() {
			return new DownLoadTask(this);
		}
	}

}
