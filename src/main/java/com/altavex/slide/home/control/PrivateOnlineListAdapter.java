/*
 * Lists presentations from the private online library. Each row gets a PrivatePPtOnLineView
 * holding the head image, name, author, check state and download or update status. Toggling a
 * row's download button starts or cancels a DownLoadPrivatePPtInfoTask. The static
 * pptOnLineViewMap, keyed by presentation name, holds views whose download was started, and
 * getView returns them unchanged so the progress stays on the same view. checkedMap remembers each
 * row's last toggle state so rebuilt rows show it. If an update exists and local notes are
 * present, a confirm dialog comes before the download.
 */
package com.altavex.slide.home.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.home.PrivatePPtOnLineView;
import com.altavex.slide.home.util.PPtLibraryInfo;
import com.altavex.slide.home.util.PPtUIDataSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * ppt私有库适配器.
 */
public class PrivateOnlineListAdapter extends BaseAdapter {
	
	private List<PPtLibraryInfo> PirvateLibraryInfos;
	
	/**
	 * Last isChecked value per presentation name, kept per adapter instance.
	 */
	private HashMap<String, Boolean> checkedMap;
	
	/**
	 * Shared by all instances. Entries are added when a download starts and removed when the row
	 * is unchecked.
	 */
	public static HashMap<String, PrivatePPtOnLineView> pptOnLineViewMap = new HashMap<String, PrivatePPtOnLineView>();
	
	private Context context;
	
	public PrivateOnlineListAdapter(Context context,List<PPtLibraryInfo> pPtLibraryInfos) {
		this.context = context;
		PirvateLibraryInfos = pPtLibraryInfos;
		checkedMap = new HashMap<String, Boolean>(); 
	}

	@Override
	public int getCount() {
		return PirvateLibraryInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return PirvateLibraryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PPtLibraryInfo pptLibraryInfo = (PPtLibraryInfo) getItem(position);
		// Only rows with a started download are cached. Every other row is rebuilt on each call,
		// and convertView is not used.
		if (pptOnLineViewMap.get(pptLibraryInfo.getPptName()) != null) {
			return pptOnLineViewMap.get(pptLibraryInfo.getPptName());
		}else {
			final PrivatePPtOnLineView privateOnLineView = new PrivatePPtOnLineView(context, SlideApplication.PPT_DIR + File.separator +pptLibraryInfo.getPptName());
			//线程异步加载图像
			String headUrl = pptLibraryInfo.getHeadPageUrl();
			// The cache key is the whole head URL with "/" removed, as the row's task stores it.
			String fileName = headUrl.replaceAll("/", "");
			Bitmap bitmap = privateOnLineView.getCacheManager().getBitmap(fileName);
			if (bitmap == null) {//缓存中获取不到
				PrivatePPtOnLineView.LoadPPtHeadImageTask loadPPtHeadImageTask = privateOnLineView.new LoadPPtHeadImageTask();
				// From API 11 plain execute runs tasks one at a time, so the thread pool lets head
				// images load in parallel.
				if (Build.VERSION.SDK_INT>10) {
					loadPPtHeadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, headUrl);
				}else {
					loadPPtHeadImageTask.execute(headUrl);
				}
			}else {
				privateOnLineView.setPPtImageHead(bitmap);
			}
			privateOnLineView.setPPtName(pptLibraryInfo.getPptName());
			privateOnLineView.setPPtAuthor(pptLibraryInfo.getAuthor());
			//是否选中状态
			if (checkedMap.get(pptLibraryInfo.getPptName()) != null) {
				// The value is read only after the null check, since unboxing a missing entry
				// would throw.
				boolean checked = checkedMap.get(pptLibraryInfo.getPptName());
				privateOnLineView.setChecked(checked);
			}
			// Rows already present locally show finished progress, and an available update is
			// marked after that.
			if (PPtUIDataSource.getSource().exists(pptLibraryInfo.getPptName(), pptLibraryInfo.getId())) {
				privateOnLineView.finishProgress();
			}
			if (PPtUIDataSource.getSource().isUpdate(pptLibraryInfo.getPptName(), pptLibraryInfo.getId())) {
				privateOnLineView.setUpdatePPt();
			}
			privateOnLineView.setDownloadBtnOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				// Holds the task this listener started, so unchecking can cancel it. It stays null
				// until a download begins.
				private DownLoadPrivatePPtInfoTask downLoadPPtInfoTask;
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// An update without local notes downloads straight away, just like a new
						// presentation.
						if (PPtUIDataSource.getSource().isUpdate(pptLibraryInfo.getPptName(), pptLibraryInfo.getId()) && hasNotes()) {
							showUpdateDialog(context);
						}else {
							//下载ppt内容
							downLoadPPtInfoTask = new DownLoadPrivatePPtInfoTask(privateOnLineView,context);
							downLoadPPtInfoTask.execute(pptLibraryInfo);
							// Registering the view here makes getView return this same view while
							// the download runs.
							pptOnLineViewMap.put(pptLibraryInfo.getPptName(), privateOnLineView);
						}
					}else {
						// If this listener never started a task, only the map entry is dropped.
						if (downLoadPPtInfoTask != null) {
							downLoadPPtInfoTask.cancel(true);
							downLoadPPtInfoTask.setRun(false);
						}
						pptOnLineViewMap.remove(pptLibraryInfo.getPptName());
					}
					// The state is recorded for both directions, whether or not the dialog was
					// shown.
					checkedMap.put(pptLibraryInfo.getPptName(), isChecked);
				}
				
				// Returns true when either notes/graffiti or notes/text under the presentation
				// folder holds at least one entry. listFiles gives null for a missing or
				// unreadable folder, and that counts as empty.
				private boolean hasNotes(){
					String pptName = pptLibraryInfo.getPptName();
					String graffitiDir = SlideApplication.PPT_DIR + File.separator + pptName + File.separator + "notes"+File.separator+"graffiti";
					File graffitiFile = new File(graffitiDir);
					if (graffitiFile.exists()) {
						File[] files = graffitiFile.listFiles();
						if (files != null && files.length != 0) {
							return true;
						}
					}
					String textDir = SlideApplication.PPT_DIR + File.separator + pptName + File.separator + "notes"+File.separator+"text";
					File textFile = new File(textDir);
					if (textFile.exists()) {
						File[] files = textFile.listFiles();
						if (files != null && files.length != 0) {
							return true;
						}
					}
					return false;
				}
				
				private void showUpdateDialog(Context context){
					// Confirming starts the download the same way as the direct path. Cancelling
					// unchecks the row and marks it as updatable again.
					AlertDialog.Builder yesNOdialog = new AlertDialog.Builder(context)
						.setIcon(R.drawable.huimeeting_logo)
						.setTitle(R.string.dialog_title_info)
						.setMessage(R.string.dialog_msg_updateppt)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										//下载ppt内容
										downLoadPPtInfoTask = new DownLoadPrivatePPtInfoTask(privateOnLineView,context);
										downLoadPPtInfoTask.execute(pptLibraryInfo);
										pptOnLineViewMap.put(pptLibraryInfo.getPptName(), privateOnLineView);
									}
								}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										privateOnLineView.setChecked(false);
										privateOnLineView.setUpdatePPt();
										dialog.cancel();
									}
								});
					yesNOdialog.show();
				}
			});
			return privateOnLineView;
		}
	}

}
