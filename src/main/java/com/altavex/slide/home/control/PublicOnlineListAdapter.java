/*
 * Shows each deck from the public library as a row with its cover, name, author and a download
 * toggle, and starts or cancels the deck's download from that toggle. Rows are rebuilt on every
 * getView call unless a download started from them; those row views are kept in the static
 * pptOnLineViewMap and handed back as they are. Toggle states are kept per deck name in
 * checkedMap, so a rebuilt row shows its last state. Users who are not logged in have their
 * started downloads counted in shared preferences and are sent to the login screen once the count
 * reaches five.
 */
package com.altavex.slide.home.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.altavex.settings.LoginActivity;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.home.PublicLibraryActivity;
import com.altavex.slide.home.PublicPPtOnLineView;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtLibraryInfo;
import com.altavex.slide.home.util.PPtUIDataSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 公共库中的适配器
 * 
 * @ClassName: PublicOnlineListAdapter
 * 
 */
public class PublicOnlineListAdapter extends BaseAdapter {
    /**
     * Static, so all adapter instances share it: a deck's view is added when its download starts
     * and removed when the toggle is cleared.
     */
    public static HashMap<String, PublicPPtOnLineView> pptOnLineViewMap = new HashMap<String, PublicPPtOnLineView>();

    private Context context;
    private List<PPtLibraryInfo> libraryInfos;

    /**
     * The preferences file and its only key are both named notLoginDownloadNum, holding the count
     * of downloads started without login.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private HashMap<String, Boolean> checkedMap;

    public PublicOnlineListAdapter(Context context,
	    List<PPtLibraryInfo> libraryinfos) {
	this.context = context;
	this.libraryInfos = libraryinfos;
	this.sp = context.getSharedPreferences(
		"notLoginDownloadNum", Context.MODE_PRIVATE);
	this.editor = sp.edit();
	checkedMap = new HashMap<String, Boolean>();
    }

    @Override
    public int getCount() {
	return libraryInfos.size();
    }

    @Override
    public Object getItem(int position) {
	return libraryInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = null;
	final PPtLibraryInfo pptLibraryInfo = (PPtLibraryInfo) getItem(position);
	// convertView is never used: a kept view of a downloading deck is returned with its progress
	// intact, and any other deck gets a new view.
	if (pptOnLineViewMap.get(pptLibraryInfo.getPptName()) != null) {
	    view = pptOnLineViewMap.get(pptLibraryInfo.getPptName());
	} else {
	    // 获取在线的View的自定义view
	    final PublicPPtOnLineView onLineView = new PublicPPtOnLineView(
		    context, SlideApplication.PPT_DIR + File.separator
			    + pptLibraryInfo.getPptName());
	    String headUrl = pptLibraryInfo.getHeadPageUrl();
	    // The cache key is the whole head image URL with slashes removed, as the row's
	    // LoadPPtHeadImageTask stores it.
	    String headStr = headUrl;
	    headStr = headStr.replaceAll("/", "");
	    Bitmap headBitmap = onLineView.getCacheManager()
		    .getBitmap(headStr);
	    if (headBitmap == null) {
		PublicPPtOnLineView.LoadPPtHeadImageTask loadPPtHeadImageTask = onLineView.new LoadPPtHeadImageTask();
		// From API 11 a plain execute runs tasks one after another, so the thread pool lets
		// several rows load their covers at once.
		if (Build.VERSION.SDK_INT > 10) {
		    loadPPtHeadImageTask
			    .executeOnExecutor(
				    AsyncTask.THREAD_POOL_EXECUTOR,
				    new String[] { headUrl });
		} else {
		    loadPPtHeadImageTask.execute(new String[] { headUrl });
		}
	    } else {
		onLineView.setPPtImageHead(headBitmap);
	    }

	    // 先设置该界面的名字
	    onLineView.setPPtName(pptLibraryInfo.getPptName());
	    // 设置作者
	    onLineView.setPPtAuthor(pptLibraryInfo.getAuthor());
	    // A null entry means this deck's toggle was never used, so the view keeps its default
	    // state.
	    if (null != checkedMap.get(pptLibraryInfo.getPptName())) {
		boolean isCheck = checkedMap.get(pptLibraryInfo.getPptName());
		onLineView.setChecked(isCheck);
	    }
	    // 获取是否存在在线的PPt
	    if (PPtUIDataSource.getSource().exists(pptLibraryInfo.getPptName(),
		    pptLibraryInfo.getId())) {
		// 那么需要将对应的控件进行禁用并且显示下载完毕
		onLineView.finishProgress();
	    }
	    // Runs after the finished check, so a deck that exists locally and has an update gets the
	    // update marking last.
	    if (PPtUIDataSource.getSource().isUpdate(pptLibraryInfo.getPptName(),
		    pptLibraryInfo.getId())) {
		onLineView.setUpdatePPt();
	    }
	    onLineView
		    .setDownloadBtnOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// One task per row view; it stays null until a download starts from this row, which
			// the uncheck branch relies on.
			private DownLoadPublicPPtInfoTask downLoadPPtInfoTask;

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			    boolean isHaveLogined = new LoginUtil(context)
				    .isHaveLogined();
			    if (isChecked) {
				// The limit applies only without login: with a stored count of 4 the download
				// starts and the count becomes 5, and the next check reads 5, clears the box and
				// shows the login dialog.
				if (sp.getInt(
					"notLoginDownloadNum",
					0) >= 5
					&& !isHaveLogined) {
				    onLineView.setChecked(false);
				    new AlertDialog.Builder(context)
					    .setIcon(
						    R.drawable.huimeeting_logo)
					    .setTitle(
						    R.string.dialog_title_info)
					    .setMessage(
						    R.string.please_login_download)
					    .setPositiveButton(
						    R.string.sure,
						    new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
								DialogInterface dialog,
								int which) {
							    Bundle bundle = new Bundle();
							    bundle.putString(
								    "fromWhere",
								    PublicLibraryActivity.class
									    .toString());

							    Intent intent = new Intent();
							    intent.putExtras(bundle);
							    intent.setClass(
								    context,
								    LoginActivity.class);
							    context.startActivity(intent);
							}
						    }).show();
				} else {
				    // A deck with an update waits for the user's choice in showUpdateDialog if it
				    // has notes; otherwise the download starts at once.
				    if (PPtUIDataSource.getSource()
					    .isUpdate(
						    pptLibraryInfo
							    .getPptName(),
						    pptLibraryInfo.getId())
					    && hasNotes()) {
					showUpdateDialog(context);
				    } else {
					downLoadPPtInfoTask = new DownLoadPublicPPtInfoTask(
						onLineView, context);
					downLoadPPtInfoTask
						.execute(pptLibraryInfo);

					// Keeping the view here makes getView return this same view while the download
					// runs.
					pptOnLineViewMap.put(pptLibraryInfo
						.getPptName(), onLineView);
				    }
				    // The count also rises when the update dialog was shown instead, before the
				    // user has chosen.
				    if (!isHaveLogined) {
					editor.putInt(
						"notLoginDownloadNum",
						sp.getInt(
							"notLoginDownloadNum",
							0) + 1);
					editor.commit();
				    }
				}
			    } else {
				// 因为isChecked表示当前的一个状态 而不是说之前的状态如果为false
				// 表示压根就没有在下载 因此如果为空的话则说明压根不需要进行处理
				// 只有这个不为空才有一个处理
				if (null != downLoadPPtInfoTask) {
				    downLoadPPtInfoTask.cancel(true);
				    downLoadPPtInfoTask.setRun(false);
				}
				// With the entry gone, the next getView builds a new view for this deck.
				pptOnLineViewMap.remove(pptLibraryInfo.getPptName());
				if (!isHaveLogined) {
				    editor.putInt(
					    "notLoginDownloadNum",
					    sp.getInt(
						    "notLoginDownloadNum",
						    0) - 1);
				    editor.commit();
				}
			    }
			    // Stores the box's state after the branches above have run, not the isChecked
			    // argument.
			    checkedMap.put(pptLibraryInfo.getPptName(),
				    buttonView.isChecked());
			}

			// 判断涂鸦或文字笔记目录中是否存在文件
			private boolean hasNotes() {
			    // True when the graffiti or the text folder under the deck's notes folder holds at
			    // least one entry; listFiles gives null when the path is not a directory.
			    String pptName = pptLibraryInfo.getPptName();
			    File file = new File(SlideApplication.PPT_DIR
				    + File.separator + pptName + File.separator
				    + "notes" + File.separator + "graffiti");
			    if (file.exists()) {
				File[] files = file.listFiles();
				if (files != null && files.length != 0) {
				    return true;
				}
			    }
			    file = new File(SlideApplication.PPT_DIR
				    + File.separator + pptName
				    + File.separator + "notes"
				    + File.separator + "text");
			    if (file.exists()) {
				File[] files = file.listFiles();
				if (files != null && files.length != 0) {
				    return true;
				}
			    }
			    return false;
			}

			// Sure starts the download as the direct path does; Cancel clears the box and restores
			// the update marking.
			private void showUpdateDialog(final Context context) {
			    new AlertDialog.Builder(context)
				    .setIcon(R.drawable.huimeeting_logo)
				    .setTitle(R.string.dialog_title_info)
				    .setMessage(R.string.dialog_msg_updateppt)
				    .setPositiveButton(
					    R.string.sure,
					    new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
							DialogInterface dialog,
							int whichButton) {
						    downLoadPPtInfoTask = new DownLoadPublicPPtInfoTask(
							    onLineView, context);
						    downLoadPPtInfoTask
							    .execute(pptLibraryInfo);

						    pptOnLineViewMap
							    .put(pptLibraryInfo
								    .getPptName(),
								    onLineView);
						}
					    })
				    .setNegativeButton(
					    R.string.cancel,
					    new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
							DialogInterface dialog,
							int which) {
						    onLineView
							    .setChecked(false);
						    onLineView.setUpdatePPt();
						    dialog.cancel();
						}
					    }).show();
			}
		    });
	    view = onLineView;
	}
	return view;
    }
}
