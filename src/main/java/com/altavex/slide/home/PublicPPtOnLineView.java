/*
 * A list row for one online presentation that inflates home_pptonlineview to show a cover image,
 * name, author and a download toggle whose checked listener the caller supplies. Callers report
 * download progress with setProgress, then finishProgress swaps the toggle for a downloaded
 * button. Clicking that button marks the presentation opened on a background thread and starts
 * BrowseActivity with the file path. LoadPPtHeadImageTask fetches a cover by URL off the main
 * thread, shrinks it, stores it in a CacheManager shared by every instance and sets it on this
 * row.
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

public class PublicPPtOnLineView extends RelativeLayout {
    
    private ImageView pptOnlineHeadIV;
    private TextView onlinePPtNameTV;
    private TextView authorTV;
    private ToggleButton downloadPPtInfoBtn;
    
    private Context context;
    
    private Resources resources;
    
    private ProgressBar libraryProgressBar;
    
    private Button isDownloadedBtn;
    
    private PPtUIDataSource dataSource;
    
    private String pptFilePath = "";
    
    /**
     * Static, so every row and task shares one cache; created lazily by getCacheManager or by the
     * task constructor.
     */
    private static CacheManager cacheManager;
    
    public PublicPPtOnLineView(Context context, String pptFilePath) {
        super(context);
        this.context = context;
        dataSource = PPtUIDataSource.getSource();
        
        // Must be set before initView, because the click intent built there captures the path.
        this.pptFilePath = pptFilePath;
        
        initView();
        
        // Assigned after initView; only setUpdatePPt reads it.
        resources = context.getResources();
    }
    
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_pptonlineview, this, true);
        
        pptOnlineHeadIV = (ImageView) findViewById(R.id.pptOnlineHeadIV);
        onlinePPtNameTV = (TextView) findViewById(R.id.onlinePPtNameTV);
        onlinePPtNameTV.setSelected(true);
        authorTV = (TextView) findViewById(R.id.authorTV);
        downloadPPtInfoBtn = (ToggleButton) findViewById(R.id.updatePPtInfoBtn);
        libraryProgressBar = (ProgressBar) findViewById(R.id.libraryProgressBar);
        isDownloadedBtn = (Button) findViewById(R.id.isDownloadedBtn);
        
        // Built once per row and carries the path under the key "pptFilePath" to BrowseActivity.
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("pptFilePath", pptFilePath);
        intent.putExtras(bundle);
        intent.setClass(context, BrowseActivity.class);
        isDownloadedBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opened flag is written on a new thread and startActivity does not wait for
                // it.
                new Thread() {
                    public void run() {
                        PPtInfo pptinfo = new PPtInfo(pptFilePath);
                        pptinfo.setOpened(true);
                    };
                }.start();
                context.startActivity(intent);
            }
        });
    }
    
    public void setPPtImageHead(Bitmap headBitmap) {
        pptOnlineHeadIV.setImageBitmap(headBitmap);
    }
    
    public void setPPtName(String pptName) {
        onlinePPtNameTV.setText(pptName);
    }
    
    public void setPPtAuthor(String authorStr) {
        // Text is the R.string.author prefix followed directly by the author string.
        authorTV.setText(getResources().getString(R.string.author) + authorStr);
    }
    
    public void setDownloadBtnOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener changeListener) {
        downloadPPtInfoBtn.setOnCheckedChangeListener(changeListener);
    }
    
    public void setChecked(boolean ischecked) {
        downloadPPtInfoBtn.setChecked(ischecked);
    }
    
    public void setProgress(int progress) {
        // The bar is made visible on the first progress report after being gone.
        if (libraryProgressBar.getVisibility() == View.GONE) {
            libraryProgressBar.setVisibility(View.VISIBLE);
        }
        libraryProgressBar.setProgress(progress);
    }
    
    /**
     * Download done: bar and toggle are hidden and the downloaded button that opens the file is
     * shown.
     */
    public void finishProgress() {
        libraryProgressBar.setVisibility(View.GONE);
        downloadPPtInfoBtn.setVisibility(View.GONE);
        isDownloadedBtn.setVisibility(View.VISIBLE);
        PPtInfo pptinfo = new PPtInfo(pptFilePath);
        System.out.println(pptinfo.getId());
    }
    
    public void cannelProgress() {
        // Hides only the bar; the toggle stays so the download can be tried again.
        libraryProgressBar.setVisibility(View.GONE);
    }
    
    public void setUpdatePPt() {
        downloadPPtInfoBtn.setText(resources.getText(R.string.updateppt));
        downloadPPtInfoBtn.setBackgroundResource(R.drawable.lib_pptupdate_btn);
    }
    
    public CacheManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }
    
    public class LoadPPtHeadImageTask extends AsyncTask<String, Void, Bitmap> {
        
        /**
         * Runs on the thread creating the task, so the shared cache exists before doInBackground
         * reads it.
         */
        public LoadPPtHeadImageTask() {
            if (cacheManager == null) {
                cacheManager = new CacheManager();
            }
        }
        
        @Override
        protected Bitmap doInBackground(String... params) {
            String urlPath = params[0];
            // The cache key is the whole URL with slashes removed. For example,
            // "http://h/pics/photo01.png" becomes "http:hpicsphoto01.png".
            String imageName = urlPath.replaceAll(
                    "/", "");
            Bitmap result = cacheManager.getBitmap(imageName);
            // Cache miss: the image is downloaded, shrunk and stored under the same key.
            if (result == null) {
                Bitmap bitmap = null;
                URL url;
                InputStream input;
                try {
                    url = new URL(urlPath);
                    input = url.openStream();
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Failed URLs or reads return null, which onPostExecute passes on to
                    // setPPtImageHead.
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                
                // Scaled by what getZoomScale computes for a 60 by 60 target, and only the scaled
                // bitmap is cached.
                result = PPtUIDataSource.creatingSmallImage(bitmap, PPtUIDataSource
                        .getZoomScale(bitmap, 60, 60));
                cacheManager.addBitmapInCache(result, imageName);
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, so setting the image view here is allowed.
            PublicPPtOnLineView.this.setPPtImageHead(result);
        }
        
    }
}
