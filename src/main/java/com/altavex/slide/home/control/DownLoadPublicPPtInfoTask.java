/*
 * Downloads one public presentation's page archive on a background thread and unpacks it into a
 * folder named after the presentation under PPT_DIR. doInBackground prepares the folder, copies
 * the zip while reporting percentages to the public online view, extracts the entries and builds a
 * PPtInfo. onPostExecute logs the download, adds the presentation to the shared source and posts a
 * refresh message to the home screen. The isRun flag links threads: it is raised before copying
 * and setRun(false) cuts the copy loop short.
 */
package com.altavex.slide.home.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;

import com.altavex.slide.SlideApplication;
import com.altavex.slide.db.LogInfoBean;
import com.altavex.slide.db.LogInfoSender;
import com.altavex.slide.db.LogType;
import com.altavex.slide.home.HomeActivity;
import com.altavex.slide.home.PublicPPtOnLineView;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtLibraryInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.util.MyLocationProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Silences Android lint's newer-API warnings for the whole class; it has no effect at runtime.
 */
@SuppressLint("NewApi")
public class DownLoadPublicPPtInfoTask extends AsyncTask<PPtLibraryInfo, Integer, PPtInfo> {

	/**
	 * Only doInBackground sets and uses it, from the first execute argument.
	 */
	private PPtLibraryInfo pptLibraryInfo;
	
	private PublicPPtOnLineView publicPPtOnLineView;
	
	/**
	 * Checked after each chunk read; clearing it through setRun ends the copy loop early.
	 */
	private boolean isRun;
	/**
	 * Needed by the location provider, LoginUtil and LogInfoSender when the download is logged.
	 */
	private Context context;
	
	/**
	 * Reported archive size in bytes; progress is computed against it.
	 */
	private long pptInfoLength;
	
	public DownLoadPublicPPtInfoTask(PublicPPtOnLineView onLineView,Context context){
		this.publicPPtOnLineView = onLineView;
		this.context = context;
	}
	
	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}
	
	@Override
	protected PPtInfo doInBackground(PPtLibraryInfo... params) {
		// Later arguments, if any, are not used.
		pptLibraryInfo = params[0];
		pptInfoLength = pptLibraryInfo.getSize();
		String pptName = pptLibraryInfo.getPptName();
		String pptDir = SlideApplication.PPT_DIR + File.separator + pptName;
		// Returns null when the presentation name would place the folder outside PPT_DIR, for
		// example through "..".
		if(!isInsidePptDir(pptDir)) {
			return null;
		}
		// A fresh folder is made one level deep under PPT_DIR; an existing one is emptied of files
		// first so old pages cannot remain.
		if(!new File(pptDir).exists()) {
			new File(pptDir).mkdir();
		}else {
			deleteFilesInDir(pptDir);
		}
		
		String pagesZipUrl = pptLibraryInfo.getPagesZipUrl();
		
		ZipFile zipFile = null;
		try {
			int sum = 0;
			String zipPath = pptDir + File.separator + pptName + ".zip";
			InputStream zipInputStream = new URL(pagesZipUrl).openStream();
			BufferedInputStream zipBufis = new BufferedInputStream(zipInputStream);
			BufferedOutputStream zipBufos = new BufferedOutputStream(new FileOutputStream(new File(zipPath)));
			byte[] bytes = new byte[1024];
			int len;
			isRun = true;
			// The loop ends at end of stream or once isRun is false.
			while((len = zipBufis.read(bytes)) != -1 && isRun) {
				zipBufos.write(bytes, 0, len);
				sum = sum + len;
				// Example: 256000 bytes read of a 1024000-byte archive gives 0.25 * 100, so
				// progress 25.
				int progress = (int)((float)sum / pptInfoLength * 100);
				publishProgress(progress);
				
			}
			zipBufos.flush();
			zipBufos.close();
			
			zipBufis.close();
			zipInputStream.close();
			
			// The downloaded archive is opened from disk so its entries can be enumerated.
			zipFile = new ZipFile(zipPath);
			
			Enumeration<? extends ZipEntry> zipList = zipFile.entries();
			
			while(zipList.hasMoreElements()) {
				ZipEntry zipEntry = zipList.nextElement();
				String imageFileName = zipEntry.getName();
				File imageFile = new File(pptDir + File.separator + imageFileName);
				// skip entries that would be written outside the ppt directory
				if(!imageFile.getCanonicalPath().startsWith(new File(pptDir).getCanonicalPath() + File.separator)) {
					continue;
				}
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(imageFile));
				BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
				int index = 0;
				while((index = bufferedInputStream.read(bytes)) != -1) {
					bufferedOutputStream.write(bytes, 0, index);
				}
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
				bufferedInputStream.close();
			}
			// Removing the archive leaves just the page files; this is skipped when an IOException
			// is thrown earlier.
			new File(zipPath).delete();
		}catch(IOException e) {
			e.printStackTrace();
		}finally {
			// The archive is closed whether the unpacking ended or failed.
			if(zipFile != null) {
				try {
					zipFile.close();
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		PPtInfo pptInfo = new PPtInfo(pptDir);
		pptInfo.setId(pptLibraryInfo.getId());
		pptInfo.setAuthor(pptLibraryInfo.getAuthor());
		pptInfo.setOpened(false);
		pptInfo.setAuthor(pptLibraryInfo.getAuthor());
		// An empty image list becomes a null result, which makes onPostExecute cancel the view's
		// progress.
		if(pptInfo.getPptImages().size() == 0) {
			pptInfo = null;
		}
		return pptInfo;
	}

	/**
	 * Both paths are resolved canonically and a separator is appended to the base, so only real
	 * descendants of PPT_DIR pass; a resolution error counts as outside.
	 */
	private boolean isInsidePptDir(String dir) {
		try {
			String base = new File(SlideApplication.PPT_DIR).getCanonicalPath() + File.separator;
			return new File(dir).getCanonicalPath().startsWith(base);
		} catch(IOException e) {
			return false;
		}
	}

	/**
	 * Inside the filter each subdirectory is emptied recursively and then rejected, so nested
	 * files are deleted and directories stay; a null listing, when the path is not a readable
	 * directory, deletes nothing.
	 */
	private void deleteFilesInDir(String pptDir) {
		File file = new File(pptDir);
		File[] files = file.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if(pathname.isFile()) {
					return true;
				}
				deleteFilesInDir(pathname.getPath());
				return false;
			}
		});
		if(files != null) {
			for(File f : files) {
				f.delete();
			}
		}else {
			return;
		}
	}
	

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		publicPPtOnLineView.setProgress(values[0]);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		publicPPtOnLineView.cannelProgress();
	}

	@Override
	protected void onPostExecute(PPtInfo result) {
		super.onPostExecute(result);
		// A null result skips logging and registration and the Open button; the handler is
		// notified when the Speaker tab exists.
		if(result != null) {
			
			sendDownloadLogsToServer(result);
			
	        // The public adapter's map drops this presentation's view by name before the
	        // presentation is added to the shared source.
	        PublicOnlineListAdapter.pptOnLineViewMap.remove(result.getPptName());
			PPtUIDataSource.getSource().addPPtInfo(result);
			publicPPtOnLineView.finishProgress();
		} else publicPPtOnLineView.cannelProgress();
		// The refresh message goes out whether or not the download produced a result.
		Message msg=new Message();
		msg.what=HomeActivity.HAND_MSG_REFRASHPPT;
		if(HomeActivity.getActivity() != null) HomeActivity.getActivity().handler.sendMessage(msg);
	}

	
	/**
	 * Sends a single DOWNLOAD_LOG entry with session id, device model, coordinates and document
	 * id; it returns early without a login session id or a document id.
	 */
	private void sendDownloadLogsToServer(PPtInfo pptInfo) {
		
		MyLocationProvider mProvider = new MyLocationProvider(context);
		mProvider.startLocation();
		
		LoginUtil loginUtil = new LoginUtil(context);
		String sessionid = loginUtil.getLoginSessionId();
		String documentId = pptInfo.getId();
		
		if(sessionid == null||documentId == null) {
			return;
		}
		
		String deviceType = Build.MODEL;
		mProvider.updateListener();
		// Coordinates come from application-wide fields, not from mProvider, and are sent as
		// decimal strings.
		double latitude = SlideApplication.latitude;
		double longitude = SlideApplication.longitude;
		if(documentId == null) {
			documentId = "";
		}
		
		LogInfoBean logInfoBean = new LogInfoBean();
		logInfoBean.setSessionid(sessionid);
		logInfoBean.setDeviceType(deviceType);
		logInfoBean.setLatitude(latitude+"");
		logInfoBean.setLongitude(longitude+"");
		logInfoBean.setDocumentId(documentId);
		logInfoBean.setLog_type(LogType.DOWNLOAD_LOG.toString());
		LogInfoSender.sendLogInfoToServer(context, logInfoBean);
	}
}
