/*
 * Downloads every page image of one PPtInfo from its URL into that presentation's folder under
 * SlideApplication.PPT_DIR and reports byte progress to a FlatPPtInfoView. doInBackground fills
 * pptInfo and headBitmap on a worker thread, and onProgressUpdate and onPostExecute read them on
 * the UI thread. A progress value of -1 means the head image is ready rather than giving a
 * percentage. When it finishes, the task replaces or removes the entry in the shared
 * PPtUIDataSource list and sends a refresh message to HomeActivity's handler.
 */
package com.altavex.slide.home.control;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

import com.altavex.slide.SlideApplication;
import com.altavex.slide.home.FlatPPtInfoView;
import com.altavex.slide.home.HomeActivity;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.util.SlideBitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * 根据ppt信息加载视图信息
 * @see FlatPPtInfoView
 */
public class LoadPPtInfoViewDataTask extends AsyncTask<PPtInfo, Integer, PPtInfo>{
	
	private FlatPPtInfoView infoView;
	/**
	 * First page image that decodes. It is set at most once and shown from onProgressUpdate.
	 */
	private Bitmap headBitmap;
	/**
	 * Kept so onPostExecute can find the original entry in the shared list.
	 */
	private PPtInfo pptInfo;
	/**
	 * Total byte count used as the denominator for the percentage.
	 */
	private int pptInfoLength;//ppt信息的内容长度
	
	public LoadPPtInfoViewDataTask(FlatPPtInfoView infoView) {
		super();
		this.infoView = infoView;
	}

	@Override
	protected PPtInfo doInBackground(PPtInfo... params) {
		int sum = 0;
		// Only the first argument is used.
		pptInfo = params[0];
		pptInfoLength = pptInfo.getLength();
		//当前ppt存放目录
		String pptDir = SlideApplication.PPT_DIR + File.separator + pptInfo.getPptName();
		try {
			// A name whose path resolves outside PPT_DIR ends the task with null, so onPostExecute
			// drops the entry.
			if (!isInside(new File(SlideApplication.PPT_DIR), new File(pptDir))) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		// mkdir creates only the last level, so PPT_DIR must already exist.
		if (!new File(pptDir).exists()) {
			new File(pptDir).mkdir();
		}
		
		//本地地址转换成url地址，利用url地址读取文件内容，缓写入文件中并更新ui
		List<PPtImage> pptImages = pptInfo.getPptImages();
		for (int i = 0; i < pptImages.size(); i++) {
			PPtImage pptImage = pptImages.get(i);
			String filePath = pptDir + File.separator + pptImage.getFileName();
			String urlStr = pptImage.getFilePath();
			URL url;
			try {
				// A page name that resolves outside the presentation folder is skipped without
				// being downloaded.
				if (!isInside(new File(pptDir), new File(filePath))) {
					continue;
				}
				url = new URL(urlStr);
				InputStream inputStream = url.openStream();
				byte[] bytes = new byte[1024];
				int index = 0;
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
				while((index = bufferedInputStream.read(bytes)) != -1) {
					bufferedOutputStream.write(bytes, 0 , index);
					sum += index;
					// sum counts bytes across all pages, so the value is a percentage of the whole
					// presentation; for example, 51200 of 204800 bytes gives 25.
					int progress = (int)(((float)sum / (float)pptInfoLength) * 100);
					publishProgress(progress);
				}
				inputStream.close();
				bufferedInputStream.close();
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A part-written page is not kept, so the result does not count it.
				new File(filePath).delete();
			}
			
			//ppt图标头
			if (headBitmap == null) {
				// If a page fails to decode, for example because its partial file was deleted, the
				// next page is tried.
				headBitmap =  SlideBitmapFactory.decodeFile(filePath);
				if (headBitmap != null) {
					publishProgress(-1);
				}
			}
		}
		// The result is built from the folder path even when some pages were skipped or failed.
		return new PPtInfo(pptDir);
	}

	/**
	 * Canonical paths resolve ".." segments and links. The added separator stops "/x/ppt" from
	 * matching "/x/pptx/a", and the base itself does not count as inside.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// For -1 the head image is set, and setProgress still receives -1 as well.
		if (values[0] == -1 && headBitmap != null) {
			infoView.setPPtImg(headBitmap);
		}
		infoView.setProgress(values[0]);
	}
	
	@Override
	protected void onPostExecute(PPtInfo result) {
		super.onPostExecute(result);
		if (result != null) {
			// The new entry goes back in at the same position, so the list order is kept.
			int index = PPtUIDataSource.getSource().getPPtInfoList().indexOf(pptInfo);
			PPtUIDataSource.getSource().removePPtInfo(index);
			PPtUIDataSource.getSource().addPPtInfo(index,result);
		}else {
			PPtUIDataSource.getSource().removePPtInfo(pptInfo);
		}		
		// The refresh message is sent on both the success path and the removal path.
		Message msg = new Message();
		msg.what = HomeActivity.HAND_MSG_REFRASHPPT;
		//数据更新后发信息提示
		HomeActivity.getActivity().handler.sendMessage(msg);
	}
}
