/*
 * Type handed back in each DownloadTaskListener callback; it lets the task's listener be set.
 */
package com.altavex.slide.category.control;

public interface DownTask {
	void setTaskListener(DownloadTaskListener downloadTaskListener);
}
