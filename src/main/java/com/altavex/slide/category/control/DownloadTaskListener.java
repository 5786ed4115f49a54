package com.altavex.slide.category.control;

/**
 * Called on the thread running the task. taskId is the ID the task was built with.
 */
public interface DownloadTaskListener {
	/**
	 * 当文件开始下载时，触发任务开始回调
	 */
	void onTaskStart(DownTask downTask, int taskId, String msg);

	/**
	 * 当文件下载更新时，触发任务更新回调
	 */
	void onTaskUpdate(DownTask downTask, int taskId, int percent,
			int contentLength);

	/**
	 * 当文件下载完成时，触发任务完成回调
	 */
	void onTaskFinished(DownTask downTask, int taskId, String fileName,
			String filePath);

	/**
	 * 当文件下载错误时，触发任务错误回调
	 */
	void onTaskError(DownTask downTask, int taskId, String msg);
}
