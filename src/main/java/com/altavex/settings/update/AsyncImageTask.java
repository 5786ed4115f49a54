/*
 * Resolves an image URI on a background thread and shows it on the UI thread in either a head icon
 * preference or an ImageView, depending on which constructor was used.
 */
package com.altavex.settings.update;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.altavex.settings.data.TheLastLogedMessage;
import com.altavex.slide.util.ImageUtil;
import com.altavex.slide.view.HeadIconPreference;

import java.io.File;

/**
 * params[0] goes to ImageUtil.getImageURI with the cache dir. params[1], when given with a context,
 * is the account the resulting URI is remembered under.
 */
public class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
	private Context context;
	private File cache;
	private ImageView imageView;
	private HeadIconPreference head;
	public AsyncImageTask(Context context,File cache,HeadIconPreference head) {
		this.context = context;
		this.cache = cache;
		this.head = head;
	}
	/**
	 * Built this way, context stays null, so doInBackground never records the URI as the last
	 * login image.
	 */
	public AsyncImageTask(File cache, ImageView imageView) {
		this.cache = cache;
		this.imageView = imageView;
	}
	@Override
	protected Uri doInBackground(String... params) {
		Uri imageURI = null;
		try {
			imageURI = ImageUtil.getImageURI(params[0], cache);
			if (context != null && params.length > 1)
				TheLastLogedMessage.getInstance(context).setLogedAccount(params[1], imageURI.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one raised while recording the URI, discards a URI already
			// obtained, so onPostExecute shows nothing.
			imageURI = null;
		}
		return imageURI;
	}

	@Override
	protected void onPostExecute(Uri result) {
		super.onPostExecute(result);
		if(head != null && result != null)
		 head.setHeadIcon(result);
		if(imageView != null && result != null)
			imageView.setImageURI(result);
		
	}

	
	
}
