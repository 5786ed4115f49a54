/*
 * Loads, off the UI thread, the thumbnails of every page of one deck at the imgWidth and imgHeight
 * dimensions and wraps them in a PPtGridAdapter. onPostExecute sets that adapter on the activity's
 * grid and hides its progress bar. The thumbnail map is kept in a static field so releasePPtImgMap
 * can empty it later.
 */
package com.altavex.slide.home.control;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.altavex.slide.R;
import com.altavex.slide.home.BrowseActivity;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;

import java.util.Map;

public class LoadBrowseDataTask extends AsyncTask<Void, Void, PPtGridAdapter> {

	/**
	 * Overwritten by each run and set to null by releasePPtImgMap.
	 */
	public static Map<String, Bitmap> smallPPtImgMap;
	private BrowseActivity browseActivity;
	private PPtInfo pptInfo;

	public LoadBrowseDataTask(BrowseActivity browseActivity, PPtInfo pptInfo) {
		this.browseActivity = browseActivity;
		this.pptInfo = pptInfo;
	}

	@Override
	protected PPtGridAdapter doInBackground(Void... params) {
		Resources res = browseActivity.getResources();
		int imgWeight = res.getDimensionPixelSize(R.dimen.imgWidth);
		int imgHeight = res.getDimensionPixelSize(R.dimen.imgHeight);
		smallPPtImgMap = PPtUIDataSource.getSource().getSmallPPtInfoImgsByThread(
				pptInfo, imgWeight, imgHeight, 20);
		return new PPtGridAdapter(browseActivity, pptInfo.getPptImages(),
				smallPPtImgMap);
	}

	@Override
	protected void onPostExecute(PPtGridAdapter result) {
		browseActivity.getPptGridView().setAdapter(result);
		browseActivity.getLoadGridProBar().setVisibility(View.GONE);
	}

	public static void releasePPtImgMap() {
		if (null != smallPPtImgMap) {
			// Clearing under the map's own lock lets other code locking on the same map avoid
			// reading it mid-clear.
			synchronized (smallPPtImgMap) {
				smallPPtImgMap.clear();
				smallPPtImgMap = null;
				System.gc();
			}
		}
	}
}
