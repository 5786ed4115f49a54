/*
 * Hands out one manager per Handler and runs each started download as a DownLoadTask, with itself
 * as the listener. startDownload registers the DownloadFile under its ID before submitting the
 * task, so callbacks from pool threads can find it. Each update or finish edits that entry and
 * sends a snapshot to the handler through update. Finish and error then drop the entry and the
 * task.
 */
package com.altavex.slide.category.control;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.altavex.slide.category.model.DownloadFile;
import com.altavex.slide.category.util.CommonUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on three pooled threads, tracks one DownloadFile per ID, and posts each change to
 * its handler. The pool threads and the starting thread change the same lists, so the methods
 * that do are synchronized.
 */
public class DownloadManager implements DownloadTaskListener {

	/**
	 * The same codes are stored in DownloadFile and Document downloadState and switched on by the
	 * adapter. The manager itself sets only DOWNLOADING, DOWNLOAD_FINISH and ABNORMAL.
	 */
	public static final int DOWNLOAD_STATE_NORMAL = 0;
	public static final int DOWNLOAD_STATE_PAUSE = 1;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
	public static final int DOWNLOAD_STATE_DOWNLOAD_FINISH = 3;
	public static final int DOWNLOAD_STATE_WAITING = 4;
	public static final int DOWNLOAD_STATE_ABNORMAL = 5;
	public static final int DOWNLOAD_STATE_UNZIP_FAILED = 6;
	public static final int DOWNLOAD_STATE_UNZIP_FINISH = 7;

	private static DownloadManager instance;
	private static final Object syncObj = new Object();

	private SparseArray<DownloadFile> downloadFiles = new SparseArray<DownloadFile>();
	private ArrayList<DownLoadTask> taskList = new ArrayList<DownLoadTask>();
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private static Map<Handler,DownloadManager> map = new HashMap<Handler, DownloadManager>() ;
	
	private DownloadManager(Handler handler){
		setHandler(handler);
	}
	
	private Handler mHandler ;

	/**
	 * The same handler always gets the same manager back; a new handler gets a new manager with
	 * its own three-thread pool, which is stored in the map.
	 */
	public static DownloadManager getInstance(Handler handler) {
		
		instance = map.get(handler) ;
		
		if (instance == null) {
			synchronized (syncObj) {
					instance = new DownloadManager(handler) ;
					map.put(handler, instance) ;
			}
			return instance;
		} else {
			return instance;
		}
	}
	
	private void setHandler(Handler handler){
		mHandler = handler ;
	}

	public synchronized void startDownload(DownloadFile downloadFile) {
		// The entry is registered before the task is submitted, so the first callback can find it.
		// Starting again with the same ID replaces the earlier entry.
		downloadFiles.put(downloadFile.downloadID, downloadFile);
		try {
			// The stored file is the name without its suffix plus ".zip".
			String fileNameString = CommonUtil.removeFileSuffix(downloadFile.name)+".zip" ;
			DownLoadTask.Builder builder = new DownLoadTask.Builder(
					downloadFile.downloadID, downloadFile.downloadUrl)
					.parameterForStore(fileNameString,
							downloadFile.path);

			builder.setDownloadTaskListener(this);
			DownLoadTask downloadTask = builder.build();
			taskList.add(downloadTask);
			// Tasks beyond the three running ones wait in the pool's queue.
			executorService.submit(downloadTask);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskStart(DownTask task, int id, String msg) {
		// Only logged: the state stays what the caller set, waiting, until the first progress
		// update.
		Log.e("", "onTaskStart--->id"+id) ;

	}

	@Override
	public synchronized void onTaskUpdate(DownTask task, int id, int progress,
			int contentLength) {
		Log.e("", "onProgressUpdate--->id:"+id+"     progress--->"+progress) ;
		DownloadFile downloadFile = downloadFiles.get(id);
		downloadFile.downloadPercent = progress ;
		downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING ;
		update(downloadFile) ;
	}

	@Override
	public synchronized void onTaskFinished(DownTask task, int id, String fileName,
			String filePath) {
		Log.e("", "onFileDownloaded--->id:"+id+"     fileName--->"+fileName);
		DownloadFile downloadFile = downloadFiles.get(id);
		// Percent is forced to 100, and the zip path becomes the filePath the task reported.
		downloadFile.downloadPercent = 100 ;
		downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOAD_FINISH ;
		downloadFile.downloadedZipPath = filePath ;
		update(downloadFile) ;
		// The snapshot is sent before the entry is removed; after removal, the ID is free for a
		// new start.
		downloadFiles.remove(id) ;
		taskList.remove(task) ;

	}

	@Override
	public synchronized void onTaskError(DownTask task, int id, String msg) {
		Log.e("", "onTaskError--->id:"+id+"     msg--->"+msg);
		DownloadFile downloadFile = downloadFiles.get(id);
		downloadFile.downloadState = DOWNLOAD_STATE_ABNORMAL ;
		update(downloadFile) ;
		downloadFiles.remove(id) ;
		taskList.remove(task) ;

	}
	
	/**
	 * Each message carries a copy of the fields as they are now, so a message handled later still
	 * shows the state it was sent with.
	 */
	public void update(DownloadFile downloadFile) {
		DownloadFile sent = new DownloadFile();
		sent.name = downloadFile.name;
		sent.downloadID = downloadFile.downloadID;
		sent.downloadedZipPath = downloadFile.downloadedZipPath;
		sent.downloadPercent = downloadFile.downloadPercent;
		sent.downloadState = downloadFile.downloadState;
		sent.downloadSize = downloadFile.downloadSize;
		// The message is delivered on the handler's Looper thread. Only the six fields above
		// travel; totalSize, downloadUrl and path are not copied.
		Message msg = mHandler.obtainMessage();
		msg.obj = sent;
		msg.sendToTarget();
	}

}
