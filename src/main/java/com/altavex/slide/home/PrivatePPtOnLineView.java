/*
 * A list row for one private library presentation, inflated from home_pptonlineview into itself,
 * showing a cover image, name, author and a download toggle. The owner drives the download
 * display: setProgress reveals and advances the progress bar, and finishProgress swaps the toggle
 * for an open button. That button marks the file as opened on a separate thread and starts
 * BrowseActivity with the file path. LoadPPtHeadImageTask fetches a cover by URL, first checking a
 * CacheManager shared by all rows. On a miss it downloads and shrinks the image before caching it.
 */
package com.altavex.slide.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altavex.slide.R;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.util.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PrivatePPtOnLineView extends RelativeLayout {

	private ImageView privatePptOnlineHeadIV;
	private TextView privateOnlinePPtNameTV;
	private TextView privateAuthorTV;
	private ToggleButton privateDownloadPPtInfoBtn;
	private ProgressBar privateLibraryProgressBar;
	private Button privateIsDownloadedBtn;
	/**
	 * Static, so all rows share one cache; it is created lazily by getCacheManager or by the task
	 * constructor.
	 */
	private static CacheManager privateCacheManager;
	private PPtUIDataSource privateDataSource;
	/*文件路径*/
	private String pptFilePath = "";
	private Resources resources;
	private Context context;
	
	/**
	 * pptFilePath is set before initView because the open intent built there captures it;
	 * resources is assigned afterwards, so setUpdatePPt works only once construction finishes.
	 */
	public PrivatePPtOnLineView(Context context, String pptFilePath) {
		super(context);
		this.context = context;
		privateDataSource = PPtUIDataSource.getSource();
		this.pptFilePath = pptFilePath;
		initView();
		resources = context.getResources();
	}
	private void initView() {
		LayoutInflater mlayoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlayoutInflater.inflate(R.layout.home_pptonlineview, this,
				true);
		privatePptOnlineHeadIV = (ImageView) findViewById(R.id.pptOnlineHeadIV);
		privateOnlinePPtNameTV = (TextView) findViewById(R.id.onlinePPtNameTV);
		// Selected so that a marquee ellipsize set in the layout can scroll a long name.
		privateOnlinePPtNameTV.setSelected(true);
		privateAuthorTV = (TextView) findViewById(R.id.authorTV);
		privateDownloadPPtInfoBtn = (ToggleButton) findViewById(R.id.updatePPtInfoBtn);
		privateLibraryProgressBar = (ProgressBar) findViewById(R.id.libraryProgressBar);
		privateIsDownloadedBtn = (Button) findViewById(R.id.isDownloadedBtn);
		/*写入已打开文件*/
	    final Intent intent = new Intent();
		// The intent is built once at inflation, so it always carries the path given to the
		// constructor.
		Bundle bundle = new Bundle(); 
		bundle.putString("pptFilePath", pptFilePath);
		intent.putExtras(bundle);
		intent.setClass(context, BrowseActivity.class);
		privateIsDownloadedBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The opened flag is written on its own thread, and the activity starts without
				// waiting for it.
				new Thread(){
					@Override
					public void run() {
						PPtInfo info = new PPtInfo(pptFilePath);
						info.setOpened(true);
					}
				}.start();
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * 设置ppt图片的头部
	 */
	public void setPPtImageHead(Bitmap headBitmap){
		privatePptOnlineHeadIV.setImageBitmap(headBitmap);
	}
	
	/**
	 * 设置ppt的名称
	 */
	public void setPPtName(String pptName){
		privateOnlinePPtNameTV.setText(pptName);
	}
	
	/**
	 * 设置ppt的作者
	 */
	public void setPPtAuthor(String authorStr){
		// The author text is prefixed with the localized author label.
		privateAuthorTV.setText(getResources().getString(R.string.author) + authorStr);
	}
	
	public void setDownloadBtnOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener changeListener){
		privateDownloadPPtInfoBtn.setOnCheckedChangeListener(changeListener);
	}
	
	public void setChecked(boolean ischecked){
		privateDownloadPPtInfoBtn.setChecked(ischecked);
	}
	
	/**
	 * 设置progressBar的更新
	 */
	public void setProgress(int progress){
		// The bar stays hidden until the first progress update arrives.
		if(privateLibraryProgressBar.getVisibility() == View.GONE){
			privateLibraryProgressBar.setVisibility(View.VISIBLE);
		}
		privateLibraryProgressBar.setProgress(progress);
	}
	
	/**
	 * Download finished: hides the bar and toggle and shows the button that opens the file.
	 */
	public void finishProgress(){
		privateLibraryProgressBar.setVisibility(View.GONE);
		privateDownloadPPtInfoBtn.setVisibility(View.GONE);
		privateIsDownloadedBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Relabels the toggle and changes its background to offer an update instead of a download.
	 */
	public void setUpdatePPt(){
		privateDownloadPPtInfoBtn.setText(resources.getText(R.string.updateppt));
		privateDownloadPPtInfoBtn.setBackgroundResource(R.drawable.lib_pptupdate_btn);
	}
	
	public CacheManager getCacheManager(){
		if(privateCacheManager == null){
			privateCacheManager = new CacheManager();
		}
		return privateCacheManager;
	}
	
	/**
	 * 取消进度条
	 */
	public void cannelProgress(){
		privateLibraryProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 获取网络图片
	 */
	public class LoadPPtHeadImageTask extends AsyncTask<String, Void, Bitmap>{
		
		/**
		 * Makes sure the shared cache exists before doInBackground reads it.
		 */
		public LoadPPtHeadImageTask() {
			if(privateCacheManager == null){
				privateCacheManager = new CacheManager();
			}
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			String url = params[0];
			// Cache key is the whole URL with slashes removed. For example,
			// "http://h/img/thumb_0001.png" becomes "http:himgthumb_0001.png".
			String cacheUrl = url.replaceAll("/", "");
			bm = privateCacheManager.getBitmap(cacheUrl);
			// Cache miss: the image is downloaded and decoded from the URL stream.
			if(bm == null){
				try {
					URL picUrl = new URL(url);
					InputStream is = picUrl.openStream();
					bm = BitmapFactory.decodeStream(is);
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Either failure returns null, and onPostExecute then sets a null image on the
					// row.
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				// The image is shrunk using a zoom scale computed for 60 by 60, and the small copy
				// is cached, so later hits return it.
				bm = privateDataSource.creatingSmallImage(bm, privateDataSource.getZoomScale(bm, 60, 60));
				privateCacheManager.addBitmapInCache(bm, cacheUrl);
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			setPPtImageHead(result);
		}
		
	}
	
}
