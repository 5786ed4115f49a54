/*
 * Shows a list of documents held in a SparseArray keyed by position, keeps one row view per
 * position, and lets each row's button either open a downloaded slideshow or queue its download. A
 * click hands a DownloadFile to the DownloadManager tied to this adapter's handler. That manager's
 * pool threads post DownloadFile snapshots back to MyHandler, which finds the matching document,
 * copies the state onto it and calls updateView to redraw just that row. A finished download
 * starts an unzip thread that is handed the same handler. List changes requested from another
 * thread are reposted to the handler's thread before they touch the array.
 */
package com.altavex.slide.category.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.category.model.Document;
import com.altavex.slide.category.model.DownloadFile;
import com.altavex.slide.category.util.CommonUtil;
import com.altavex.slide.category.util.FileHelper;
import com.altavex.slide.category.util.FileUnZip;
import com.altavex.slide.speaker.SlideshowInfo;
import com.altavex.slide.view.ProgressWheel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter  extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context context;
	private List<Document> mList;
	private ImageLoader mImageLoader;
	/**
	 * Passed to ImageLoader.DisplayImage on each bind; it is set through setFlagBusy.
	 */
	private boolean mBusy = false ;
	/**
	 * Built in the constructor, so it is bound to the constructing thread's Looper; onMainLater
	 * and all download updates rely on that thread.
	 */
	private MyHandler myHandler ;
	private DownloadManager downloadManager ;
	/**
	 * Keys run from 0 to size-1, and each key equals the document's id; getCount, getItem and the
	 * handler all read this array.
	 */
	private SparseArray<Document> mSparseArray ;
	/**
	 * Holds one inflated row per position, which is reused only for that position, so updateView
	 * can find a row by document id.
	 */
	private SparseArray<View> mView ;
	private boolean isOpen = false ;
	/**
	 * Position whose name view is marked selected on the next bind.
	 */
	private int index = 0 ;
	
	public DocumentListAdapter(Context context) {
		this.context = context ;
		myHandler  =new MyHandler(this) ;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
		// The manager is looked up by this handler, so each adapter gets its own manager and its
		// own pool.
		downloadManager = DownloadManager .getInstance(myHandler) ;
		mSparseArray = new SparseArray<Document>() ;
		mView = new SparseArray<View>() ;
		
	}
	
	public void setIndex(int index){
		this.index = index ;
	}

	
	@Override
	public int getCount() {
		// The count comes from the sparse array, not from mList.
		int size = 0 ; 
		if(mSparseArray!=null){
			size = mSparseArray.size() ;
		}
		return size;
	}

	
	@Override
	public Object getItem(int position) {
		if(mSparseArray!=null){
			return mSparseArray.get(position) ;
		}
		return null;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
		
	}

	/**
	 * convertView is ignored: each position inflates once and is cached in mView, so a row keeps
	 * belonging to its position. With no documents the method returns null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		final ViewHolder holder ;
		View view = null ;
		if(getCount()!=0){
			if(mView.get(position)==null){
				view  = mInflater.inflate(R.layout.ui_list_center_item, null);
				// 获取控件对象
				holder = new ViewHolder();
				holder.pptImage = (ImageView) view.findViewById(R.id.ivIcon);
				holder.tvName = (TextView) view.findViewById(R.id.tvName);
				holder.tvAuthor = (TextView) view.findViewById(R.id.tvVer);
				holder.tvSize = (TextView) view.findViewById(R.id.tvSize);
				holder.downloadText = (TextView) view.findViewById(R.id.btnDownload);
				holder.wheel = (ProgressWheel) view.findViewById(R.id.progressBar_circle) ;
				mView.put(position, view);
				view.setTag(holder);
			}else{
				view = mView.get(position) ;
				holder = (ViewHolder) view.getTag();
			}
			
			
			// Only the row at index gets a selected name.
			holder.tvName.setSelected(index==position);
			if(mSparseArray!=null&&mSparseArray.size()>0){
				final Document document = mSparseArray.get(position) ;
				if(document!=null){
					Bitmap bitmap = document.getCoverBitmap() ;
					if (bitmap != null) {
						holder.pptImage.setImageBitmap(bitmap) ;
					} 
					setText(holder.tvAuthor,document.getAuthor());
					setText(holder.tvName,document.getDocumentName());
					setText(holder.tvSize,DocumentHelper.getDocumetSize(document.getZipFileSize()));
					// getButtonText gives "打开" (Open) or "下载" (Download) from the folder on disk.
					// The switch below overrides it for four states; any other state, such as
					// downloading, keeps that text.
					setText(holder.downloadText, getButtonText(document));
					mImageLoader.DisplayImage(document.getCoverUrl(), holder.pptImage,mBusy);
					
					// Color and size are reset on every bind because the failure case changes them
					// and the row view is reused.
					holder.downloadText.setTextColor(context.getResources().getColor(R.color.btn_document_download_text));
					holder.downloadText.setTextSize(14.0F);
					// The wheel carries the document ID so that updateView only draws progress on
					// a row still bound to that document.
					holder.wheel.setTag(document.getDocumentId());
					switch (document.downloadState) {
					case DownloadManager.DOWNLOAD_STATE_NORMAL:
						holder.downloadText.setText("下载");
						
						break;
					case DownloadManager.DOWNLOAD_STATE_DOWNLOAD_FINISH:
						holder.downloadText.setText("打开");
						
						break;
					case DownloadManager.DOWNLOAD_STATE_WAITING:
						holder.downloadText.setText("排队中");
						
						
						break;
					case DownloadManager.DOWNLOAD_STATE_ABNORMAL:
						holder.downloadText.setText("下载失败");
						holder.downloadText.setTextColor(Color.RED);
						holder.downloadText.setTextSize(12.0F);
						break;
					default:
						break;
						
					}
					holder.downloadText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// This check decides between opening the slideshow and queueing a
							// download.
							boolean isDownloaded = FileHelper.isPptDownloaded(document) ;
							if(isDownloaded){
								setOpen(true) ;
								Intent intent = new Intent() ;
								Bundle bundle=new Bundle();  
								// The path is built from the name shown in the row, not from the
								// document's own fields.
								bundle.putString("pptFilePath", FileHelper.documentPathByName(holder.tvName.getText().toString())) ;
								intent.putExtras(bundle);
								intent.setClass(context, SlideshowInfo.class)	;
								context.startActivity(intent);
							}else if (!isDownloaded) {
								DownloadFile downloadFile = new DownloadFile() ;
								downloadFile.name = document.getDocumentName();
								// The state is set on the document too, so a rebind before the
								// manager's first update still shows the queued text.
								document.downloadState = DownloadManager.DOWNLOAD_STATE_WAITING ;
								// The download ID is the document's key in mSparseArray; MyHandler
								// looks the document up by it.
								downloadFile.downloadID = document.id ;
								// An empty or non-numeric zip size throws NumberFormatException
								// here, before anything is queued.
								downloadFile.totalSize = Integer.parseInt(document.getZipFileSize());
								downloadFile.downloadState = document.downloadState;
								downloadFile.downloadUrl = document.getZipFileUrl() ;
								// Downloads land in the temporary folder; updateView later unzips
								// them into PPT_DIR.
								downloadFile.path = SlideApplication.PPT_TEMP ;
								holder.downloadText.setText("排队中");
								holder.downloadText.setTextColor(context.getResources().getColor(R.color.btn_document_download_text));
								holder.downloadText.setTextSize(14.0F);
								downloadManager.startDownload(downloadFile);
								
							}
						}
					});
					
				}
			}
	 }
		return view;
	}

	
	
	/**
	 * Null, empty or whitespace-only text leaves the view as it was; for example, "  " keeps the
	 * previous text.
	 */
	private void setText(TextView view,String text){
		if(text!=null&&text.trim().length()!=0){
			view.setText(text);
		}
	}
	
	/**
	 * Stored as the row view's tag, so a cached row's widgets are found without another lookup.
	 */
	public static class ViewHolder
	{
		private ImageView pptImage ;
		private TextView tvName ;
		private TextView tvAuthor ;
		private TextView tvSize ;
	    private TextView downloadText ;
	    private ProgressWheel wheel ;
	    
	} 
	
	/**
	 * Runs on the handler's thread. It finds the row by document.id, which matches the row's
	 * position because refreshSparseArray and addSpareeArrayItem key documents that way. It then
	 * redraws the row only if the wheel tag still holds this document's ID.
	 */
	private void updateView(Document document){
		int index = document.id ;
		View view = mView.get(index) ;
		if(view!=null){
			ViewHolder holder = (ViewHolder) view.getTag() ;
			if (document.getDocumentId().equals(holder.wheel.getTag().toString())) {
				switch (document.downloadState) {
				// While downloading, the wheel replaces the button text and shows the percent.
				case DownloadManager.DOWNLOAD_STATE_DOWNLOADING:
					refreshDownloadButton(true,holder);
					holder.wheel.setProgress(document.downloadPercent) ;
					
					break;
				case DownloadManager.DOWNLOAD_STATE_UNZIP_FAILED:
					refreshDownloadButton(false,holder);
					holder.downloadText.setText("下载失败");
					holder.downloadText.setTextColor(Color.RED);
					holder.downloadText.setTextSize(12.0F);
					
					break;

				case DownloadManager.DOWNLOAD_STATE_WAITING:
					refreshDownloadButton(false,holder);
					holder.downloadText.setText("排队中");
					document.downloadState = DownloadManager.DOWNLOAD_STATE_WAITING ;
					break;
				
				case DownloadManager.DOWNLOAD_STATE_ABNORMAL:
					refreshDownloadButton(false,holder);
					holder.downloadText.setText("下载失败");
					holder.downloadText.setTextColor(Color.RED);
					holder.downloadText.setTextSize(12.0F);
					
					break;
				case DownloadManager.DOWNLOAD_STATE_UNZIP_FINISH:
					refreshDownloadButton(false,holder);
					holder.downloadText.setText("打开");
					break;
				// On a finished download, an unzip runs on its own thread and is handed myHandler;
				// meanwhile the button reads "解压中" (Unzipping).
				case DownloadManager.DOWNLOAD_STATE_DOWNLOAD_FINISH:
					DownloadFile downloadFile = new DownloadFile() ;
					downloadFile.name = document.getDocumentName();
					downloadFile.downloadID = document.id ;
					downloadFile.path = SlideApplication.PPT_DIR ;
					// This is the path that handleMessage last copied from the manager's update.
					downloadFile.downloadedZipPath = document.getZipFilePath() ;
					FileUnZip fileUnZip = new FileUnZip(downloadFile, myHandler);
					new Thread(fileUnZip).start();
					refreshDownloadButton(false,holder);
					holder.downloadText.setText("解压中");
					
					break;
				default:
					break;
					
				}
			}
		}
		
	}
	
	/**
	 * Exactly one of the two widgets is visible. INVISIBLE keeps the hidden one's layout space, so
	 * the row does not shift.
	 */
	private void refreshDownloadButton(boolean isDownloading,ViewHolder holder){
		if(isDownloading){
			holder.downloadText.setVisibility(View.INVISIBLE) ;
			holder.wheel.setVisibility(View.VISIBLE) ;
		}else{
			holder.downloadText.setVisibility(View.VISIBLE) ;
			holder.wheel.setVisibility(View.INVISIBLE) ;
		}
	}
	
	/**
	 * A document counts as downloaded when a folder named after it, without its suffix as
	 * CommonUtil gives it, exists.
	 */
	private String getButtonText(Document document){
		String name = CommonUtil.removeFileSuffix(document.getDocumentName()) ;
		boolean isExist = FileHelper.isDirExist(name) ;
		return isExist ? "打开" : "下载" ;
	}
	
	
	
	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}
	
	public ImageLoader getImageLoader(){
		return mImageLoader ;
	}

	public List<Document> getmList() {
		return mList;
	}

	
	/**
	 * Appends to mList and numbers ids after the current size. For example, with 5 stored, 3 new
	 * documents get ids 5, 6 and 7. A null list changes nothing.
	 */
	public void setmList(List<Document> mList) {
		if(mList!=null){
			if(this.mList==null){
				this.mList = new ArrayList<Document>() ;
				for(int i=0;i<mList.size();i++){
					Document d = mList.get(i) ;
					d.id = i ;
					this.mList.add(d) ;
				}
			}else{
				int start = this.mList.size() ;
				for(int i=0;i<mList.size();i++){
					Document d = mList.get(i) ;
					d.id = start+i ;
					this.mList.add(d) ;
				}
			}
		}
		
	}
	
	/**
	 * This is the live array, not a copy; MyHandler reads it directly.
	 */
	public SparseArray<Document> getmSparseArray() {
		return mSparseArray;
	}


	/**
	 * Replaces all entries, with keys 0..n-1, and resets each document's id to its position so ids
	 * match the mView keys. Cached rows in mView stay and are rebound by getView. A null list
	 * changes nothing and does not notify.
	 */
	public void refreshSparseArray(final List<Document> list) {
		// Off the handler's thread, the call is reposted and returns at once; the change happens
		// later on that thread.
		if (onMainLater(new Runnable() { public void run() { refreshSparseArray(list); } })) return;
		if(list!=null){
			if(mSparseArray!=null){
				mSparseArray.clear() ;
			}else{
				mSparseArray = new SparseArray<Document>() ;
			}
			int size = list.size() ;
			for(int i=0;i<size;i++){
				Document d = list.get(i) ;
				d.id = i ;
				mSparseArray.put(i, d) ;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only documents whose ID is not already present are added, at the next free key. With 10
	 * entries and a 3-item list whose second item is already present, the new keys are 10 and 11.
	 */
	public void addSpareeArrayItem(final List<Document> list){
		if (onMainLater(new Runnable() { public void run() { addSpareeArrayItem(list); } })) return;
		if(list!=null){
			int size = list.size() ;
			for(int i=0;i<size;i++){
				Document document = list.get(i) ;
				if(isNewDocument(document)){
					// Using the size as the next key keeps the keys dense, which isNewDocument and
					// handleMessage scan by index.
					document.id = mSparseArray.size() ;
					mSparseArray.put(document.id, document) ;
				}
				
			}
			Log.e("", "addSpareeArrayItem"+mSparseArray.size()) ;
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Notifies the list even when the array was already null.
	 */
	public void clearSparseArray(){
		if (onMainLater(new Runnable() { public void run() { clearSparseArray(); } })) return;
		if(mSparseArray!=null){
			mSparseArray.clear() ;
		}
		Log.e("", "clearSparseArray") ;
		notifyDataSetChanged();
	}

	/**
	 * The requests call in from their own threads: the change is posted to the list's thread,
	 * where it is made and told to the list at once.
	 */
	private boolean onMainLater(Runnable change) {
		// On the handler's own Looper, the change runs now and the method returns false; otherwise
		// it is posted and the method returns true, so the caller stops.
		if (Looper.myLooper() == myHandler.getLooper()) return false;
		myHandler.post(change);
		return true;
	}
	
	/**
	 * Compares document IDs and skips null entries or null IDs; it returns true at the first
	 * match.
	 */
	private boolean isOldDocument(Document document) {
		for(int i=0;i<mSparseArray.size();i++){
			Document d = mSparseArray.get(i) ;
			if(d!=null){
				String documentId = d.getDocumentId() ;
				if(documentId!=null){
					if(document.getDocumentId().equals(documentId)){
						return true ;
					}
				}
			}
		} 
		return false ;
	}
	
	/**
	 * Creates the array if it is missing, then scans keys 0..size-1 by document ID. Each check is
	 * linear, so adding m documents to n costs about n·m comparisons.
	 */
	private boolean isNewDocument(Document document){
		if(mSparseArray==null){
			mSparseArray = new SparseArray<Document>() ;
		}
		for(int i=0;i<mSparseArray.size();i++){
			boolean isSame = document.getDocumentId()
					.equals(mSparseArray.get(i).getDocumentId());
			if (isSame)
				return false;
		}
		return true ;
	}
	
	public void setOpen(boolean isOpen){
		this.isOpen = isOpen ;
	}
	
	
	
	/**
	 * Holds the adapter through a SoftReference, so queued download messages do not keep it alive
	 * on their own.
	 */
	static class MyHandler extends Handler{
		SoftReference<DocumentListAdapter> adapterReference ;
		
		
		
		public MyHandler(DocumentListAdapter mAdapter) {
			// The no-argument Handler constructor binds to the calling thread's Looper.
			super();
			adapterReference = new SoftReference<DocumentListAdapter>(mAdapter) ;
		}



		@Override
		public void handleMessage(Message msg) {
			DocumentListAdapter  mAdapter = adapterReference.get() ;
			// The adapter may have been collected once its screen is gone.
			SparseArray<Document> mSparseArray = mAdapter == null ? null : mAdapter.getmSparseArray() ;
			if(mSparseArray!=null){
				// Expects a DownloadFile in msg.obj, such as the snapshots DownloadManager.update
				// sends.
				DownloadFile downloadFile = (DownloadFile) msg.obj ;
				Document document = mSparseArray.get(downloadFile.downloadID);
				// A list refilled since the download began may hold another document at that key:
				// the download's own is then found by its name, or is no longer listed.
				for (int i = 0; downloadFile.name != null && document != null
						&& !downloadFile.name.equals(document.getDocumentName()); i++) {
					document = mSparseArray.get(i);
				}
				if(document!=null){
					// State, percent, size and zip path are copied onto the listed document so
					// that a rebind shows them too.
					document.downloadSize = downloadFile.downloadSize;
					document.downloadState = downloadFile.downloadState;
					document.downloadPercent = downloadFile.downloadPercent;
					document.setZipFilePath(downloadFile.downloadedZipPath);
					// The unzip updates carry no name; the document keeps its own then.
					if (downloadFile.name != null) document.setDocumentName(downloadFile.name);
					
					mAdapter.updateView(document) ;
					
				}
				
			}
			
		}
		
	}

}
