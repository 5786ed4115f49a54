/*
 * A cell view for one document in the flat list layout. It inflates home_flat_pptinfoview into
 * itself and offers setters for the thumbnail, name, progress, "new" badge, check mark and delete
 * button. The nested listeners tie a PPtInfo to a cell. The delete listener queues the document in
 * PPtAdapter and asks HomeActivity to delete it. The view listener either toggles selection or
 * opens SlideshowInfo, and a long click turns on PPtAdapter's edit mode with this document
 * selected. Selection lives in two places, the cell's isChecked field and PPtAdapter.checkedViwMap
 * keyed by file path, and the listeners update both together.
 */
package com.altavex.slide.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.home.control.PPtAdapter;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.speaker.SlideshowInfo;

/**
 * 列表页面上单个ppt在扁平化模式下的view
 *
 */
public class FlatPPtInfoView extends RelativeLayout
{
	/**
	 * Mirrors whether the check image is shown; the nested listeners write it directly and then
	 * call setChecked to sync the image.
	 */
	private boolean isChecked;

	private ImageView pptViewImg;
	private ImageView pptNoteNew;
	private ImageView pptCheckImg;
	private ProgressBar progressBar;
	private TextView pptName;
	private ImageView pptDeleteImg;

	public FlatPPtInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	public FlatPPtInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public FlatPPtInfoView(Context context)
	{
		super(context);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		// Inflating with attachToRoot true makes the layout's children children of this view,
		// which is why the findViewById calls below find them.
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_flat_pptinfoview, this, true);

		pptViewImg = (ImageView) findViewById(R.id.pptViewImg);
		pptDeleteImg = (ImageView) findViewById(R.id.pptDeleteButton);
		pptNoteNew = (ImageView) findViewById(R.id.pptNoteNew);
		pptCheckImg = (ImageView) findViewById(R.id.pptCheckImg);
		progressBar = (ProgressBar) findViewById(R.id.pptProgressBar);
		pptName = (TextView) findViewById(R.id.pptName);

	}

	/**
	 * 闪演进度 注：当进度结束时，需要把进度条隐藏*
	 * 
	 * @param progress
	 */
	public void setProgress(int progress)
	{
		// The bar is shown on the first update but never hidden here; the caller has to hide it
		// when progress ends.
		if (progressBar.getVisibility() == View.GONE)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		progressBar.setProgress(progress);
	}
	/**
	 * 设置缩略图
	 * @param bitmap
	 */
	public void setPPtImg(Bitmap bitmap)
	{
		// A null bitmap clears the image and the background.
		if(bitmap==null){
			pptViewImg.setImageBitmap(null);
			pptViewImg.setBackgroundDrawable(null);
		}else{
			pptViewImg.setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置此ppt是否被选中
	 * @param isChecked
	 */
	public void setChecked(boolean isChecked)
	{
		// The check image is visible only while selected; GONE also removes its space from the
		// layout.
		if (isChecked)
		{
			pptCheckImg.setVisibility(View.VISIBLE);
		} else
		{
			pptCheckImg.setVisibility(View.GONE);
		}
		this.isChecked = isChecked;
	}

	/**
	 * 此ppt是否被选中
	 * @return
	 */
	public boolean isChecked()
	{
		return isChecked;
	}

	/**
	 * 设置此文档是否为最新下载
	 * @param isNew
	 */
	public void setNewPPt(boolean isNew)
	{
		if (isNew)
		{
			pptNoteNew.setVisibility(View.VISIBLE);
		} else
		{
			pptNoteNew.setVisibility(View.GONE);
		}
	}
	/**
	 * 此ppt的删除按钮是否显示
	 * @param isCanDelete
	 */
	public void setDeleteImg(boolean isCanDelete){
		if(isCanDelete){
			pptDeleteImg.setVisibility(View.VISIBLE);
		}else{
			pptDeleteImg.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置PPt删除按钮的监听器
	 * @param onDeleteButtonCilckListener
	 */
	public void setDeleteButtonOnCilckListener(
			OnDeleteButtonCilckListener onDeleteButtonCilckListener)
	{
		// The listener carries its own PPtInfo, so each cell must get a listener built for its own
		// document.
		pptDeleteImg.setOnClickListener(onDeleteButtonCilckListener);
	}
	/**
	 * 设置文档名称
	 * @param text
	 */
	public void setPPtName(String text){
		pptName.setText(text);
	}

	/**
	 * pptDeleteButton的监听类
	 * 
	 */
	public static class OnDeleteButtonCilckListener implements
			View.OnClickListener
	{
		private PPtInfo pptInfo;

		public OnDeleteButtonCilckListener(PPtInfo pptInfo)
		{
			this.pptInfo = pptInfo;
		}

		@Override
		public void onClick(View arg0)
		{
			// The document is added to PPtAdapter's static list before HomeActivity is told to
			// delete. This relies on HomeActivity.getActivity() returning a live instance.
			PPtAdapter.addPptInfo(pptInfo);
			// 通知HomeActivity执行删除
			HomeActivity.getActivity().doDeleteByHandl();
		}
	}
	/**
	 * 扁平化模式点击观看文档时监听
	 * 
	 */
	public static class OnPPtViewClickListener implements View.OnClickListener,
			View.OnLongClickListener
	
	{
		private PPtInfo pptInfo;

		private Context context;
		/*
		 * onclick的类型 listenerType=1表示 添加到list里面
		 */
		private int listenerType;
		
		
		public OnPPtViewClickListener(Context context, PPtInfo pptInfo,
				int listenerType)
		{
			this.context = context;
			this.pptInfo = pptInfo;
			this.listenerType=listenerType;
		}
		@Override
		public void onClick(View v)
		{
			// The cast requires this listener to be set on a FlatPPtInfoView; any other view would
			// throw ClassCastException.
			FlatPPtInfoView pptInfoView = (FlatPPtInfoView) v;
			switch (listenerType)
			{
			//闪演页面
			case 1:
				//如果已经是checked
				if(pptInfoView.isChecked){
					// Tapping toggles selection: a checked cell is removed from the adapter, and
					// an unchecked one is added. Two taps restore the list, while the map keeps an
					// entry set to false.
					PPtAdapter.removePptInfo(pptInfo);
					pptInfoView.isChecked = false;
				//如果未被checked
				}else{
					PPtAdapter.addPptInfo(pptInfo);
					pptInfoView.isChecked= true;
				}
				pptInfoView.setChecked(pptInfoView.isChecked);
				//统一更新checkd
				PPtAdapter.checkedViwMap.put(pptInfo.getPptFilePath(), pptInfoView.isChecked);
				break;
			default:
				// Any listenerType other than 1 marks the document as opened and launches
				// SlideshowInfo with its path.
				this.pptInfo.setOpened(true);
				String pptFilePath = this.pptInfo.getPptFilePath();
				// 跳转到SlideshowInfo
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("pptFilePath", pptFilePath);
				intent.putExtras(bundle);
				intent.setClass(context, SlideshowInfo.class);
				context.startActivity(intent);
			}
		}

		@Override
		public boolean onLongClick(View v) {
		
		FlatPPtInfoView pptInfoView = (FlatPPtInfoView) v;
		
		// Acts only when edit mode is off, so long-pressing again during editing changes nothing.
		if(!PPtAdapter.isEditable){
			PPtAdapter.isEditable = true;
		// 通知Handler启动移动编辑模式
			PPtAdapter.addPptInfo(pptInfo );
			pptInfoView.isChecked= true;
			pptInfoView.setChecked(pptInfoView.isChecked);
			//统一更新checkd
			PPtAdapter.checkedViwMap.put(pptInfo.getPptFilePath(), pptInfoView.isChecked);
			// HomeActivity is notified only after the adapter state and the cell's check mark are
			// already set.
			HomeActivity.getActivity().goToEditByHandl();
			
		}
			
			// Returning true consumes the long press, so onClick does not also fire and deselect
			// the cell.
			return true;
		}
	}
}
