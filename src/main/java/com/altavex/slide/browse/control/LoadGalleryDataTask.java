/*
 * Builds the slide gallery adapter in the background, then on the UI thread installs it and
 * selects the activity's current slide index.
 */
package com.altavex.slide.browse.control;

import android.os.AsyncTask;

import com.altavex.slide.browse.PPtBrowseActivity;

public class LoadGalleryDataTask extends AsyncTask<Void, Void, PPtGalleryAdapter> {

	private PPtBrowseActivity browseActivity;
	
	public LoadGalleryDataTask(PPtBrowseActivity browseActivity) {
		super();
		this.browseActivity = browseActivity;
	}

	@Override
	protected PPtGalleryAdapter doInBackground(Void... params) {
		return new PPtGalleryAdapter(browseActivity, browseActivity.getPptInfo());
	}

	@Override
	protected void onPostExecute(PPtGalleryAdapter result) {
		if (result!=null) {
			browseActivity.getGallery().setAdapter(result);
			// Selection is set after the adapter so that the index refers to the loaded items.
			browseActivity.getGallery().setSelection(browseActivity.getPptIndex());
		}
	}

	
}
