/*
 * Shows a startup screen, then moves to PptHomeActivity. onCreate displays a cached start ad if
 * one exists and asks SlideClientAds for one. Each onResume with external storage mounted starts
 * the category loader on a background thread and posts a finish message three seconds later.
 * Without storage, a blocking dialog closes the screen instead. On that message the handler
 * unpacks the bundled manual once and opens the home screen. onPause removes the pending message,
 * so leaving early skips the switch.
 */
package com.altavex.slide.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.altavex.server.PPtServer;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.ads.SlideClientAds;
import com.altavex.slide.category.control.CategoryMenuHelper;
import com.altavex.slide.category.model.Category;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LoadingActivity extends Activity{

	/**
	 * Preferences file "slide_save"; its "manual" flag records that the bundled manual was
	 * unpacked.
	 */
	private SharedPreferences settings;
	private static final int LOADDATA_FINISH = 1;
	private ImageView loadAdImageView;
	
	private AlertDialog alertDialog;
	
	/**
	 * Created along with the activity on the main thread, so its messages run there and can start
	 * activities and read preferences.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOADDATA_FINISH:
					Log.e("", "LOADDATA_FINISH");
					if (!settings.getBoolean("manual", false)){
						unZipManual();
					}
					Intent intent = new Intent();
					intent.setClass(LoadingActivity.this, PptHomeActivity.class);
					startActivity(intent);
					LoadingActivity.this.finish();
					break;

			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_load);
		settings = getSharedPreferences("slide_save", Context.MODE_PRIVATE);
		
		loadAdImageView = (ImageView) findViewById(R.id.loadTopImageView);
			
		File loadAdFile = new File(SlideApplication.ADS_DIR + "/load_ad.jpg");
		// The ad is applied only when the file exists and is non-empty; otherwise the layout's own
		// image remains.
		if(loadAdFile.isFile() && loadAdFile.length() > 0) {
			loadAdImageView.setBackgroundDrawable(Drawable.createFromPath(SlideApplication.ADS_DIR + "/load_ad.jpg"));
		}
		
		SlideClientAds clientAds = new SlideClientAds(this); 
		clientAds.getStartAd();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(LOADDATA_FINISH);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// The done callback is empty, so the loader's result is not used here, and navigation
			// does not wait for it: the 3000 ms delay runs regardless.
			CategoryMenuHelper menuHelp = new CategoryMenuHelper(LoadingActivity.this) {
				public void done(boolean isNew, ArrayList<Category> categories, HashMap<String, ArrayList<Category>> publicCategoryMap, HashMap<String, ArrayList<Category>> privateCategoryMap) {
				};
			};
			Thread thread = new Thread(menuHelp);
			thread.start();
			
			// Each onResume starts a new loader thread and queues a new finish message; onPause drops
			// one still queued.
			Message msg = new Message();
			msg.what = LOADDATA_FINISH;
			handler.sendMessageDelayed(msg, 3000);
		} else {
			showDisableStorageDialog();
		}
	}
	
	private void unZipManual() {
		AssetManager am = getAssets();
		try {
			byte[] byt = new byte[1024];
			InputStream inputStream = am.open("manual" + File.separator + "manual.zip");
			String pptDirPath = SlideApplication.PPT_DIR + File.separator + "挥秘简介2014";
			File pptDirFile = new File(pptDirPath);
			// The guard is the target directory: when it already exists, nothing is copied or
			// extracted, whatever the preference says.
			if (!pptDirFile.exists()) {

				pptDirFile.mkdirs();
				// The asset stream is first copied to a zip file beside the directory, because
				// ZipFile opens archives from a file path.
				String zipFilePath = SlideApplication.PPT_DIR + File.separator + "挥秘简介2014" + ".zip";
				BufferedInputStream zipBufis = new BufferedInputStream(inputStream);
				BufferedOutputStream zipBugos = new BufferedOutputStream(new FileOutputStream(new File(zipFilePath)));

				int toRead = 0;
				while ((toRead = zipBufis.read(byt)) != -1) {
					zipBugos.write(byt, 0, toRead);
				}

				zipBugos.flush();
				zipBugos.close();
				zipBufis.close();
				inputStream.close();

				ZipFile zipFile = new ZipFile(zipFilePath);
				// Each entry is written directly under the target directory using its entry name,
				// reusing the same 1024-byte buffer.
				Enumeration list = zipFile.entries();// 获取Zip包中所有压缩的文件
				while (list.hasMoreElements()) {
					ZipEntry zipEntry = (ZipEntry) list.nextElement();// 取出其中一个文件
					String s = zipEntry.getName();
					BufferedOutputStream bugos = new BufferedOutputStream(new FileOutputStream(new File(pptDirPath + File.separator + s)));
					
					BufferedInputStream bufis = new BufferedInputStream(zipFile.getInputStream(zipEntry));

					int cnt = 0;
					while ((cnt = bufis.read(byt)) != -1) {
						bugos.write(byt, 0, cnt); 
					}
					bugos.flush();
					bugos.close();
					bufis.close();
				}
				
				// The flag is committed only after every entry is written; an IOException skips it
				// and is only printed.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("manual", true);
				editor.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private void showDisableStorageDialog() {
		// Repeated onResume calls while storage stays missing keep the open dialog instead of
		// stacking another.
		if(alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.huimeeting_logo).setTitle(R.string.dialog_title_info).
					setMessage(R.string.msg_disable_sdcard).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							LoadingActivity.this.finish();
						}
					}).show();
			
			// Set after show, so the back key cannot dismiss the dialog; only its button, which
			// also finishes the activity, closes it.
			alertDialog.setCancelable(false);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the PPtServer if one exists, sends the user to the launcher and ends the
		// process, so the return below is reached only for other keys.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
        	if(PPtServer.getServer() != null) {
        		PPtServer.getServer().stopServer();
        	}
        	
        	Intent i= new Intent(Intent.ACTION_MAIN);    
			i.addCategory(Intent.CATEGORY_HOME);    
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
			startActivity(i); 
			System.exit(0);	
        }
		
		return super.onKeyDown(keyCode, event);
	}
}
