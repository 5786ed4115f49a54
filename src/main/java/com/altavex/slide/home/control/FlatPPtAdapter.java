/*
 * Builds the grid form of the home deck list: decks from PPtUIDataSource are cut into rows of as
 * many slots as fit across the window, and rows are added until the window height is filled.
 * getView inflates a fresh row on each call and gives every slot its own FlatPPtInfoView. Decks of
 * type 2 (the type LoadOnLineLibraryTask assigns) keep one view per name in pptInfoLoadViewMap and
 * load their data through LoadPPtInfoViewDataTask. Other decks show their first page, scaled down
 * and cached in smallPPtImgMap by file path. Empty slots are blank and not clickable.
 */
package com.altavex.slide.home.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altavex.slide.R;
import com.altavex.slide.home.FlatPPtInfoView;
import com.altavex.slide.home.HomeActivity;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.util.SlideBitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlatPPtAdapter extends PPtAdapter {

	private List<PPtInfo[]> pptAdapterList;
	private Context context;
	private int itemWeightPixels;
	private int itemHeightPixels;

	public FlatPPtAdapter(Context context, int itemWeightPixels,
			int itemHeightPixels, int windowWeight, int windowHeight) {
		this.context = context;
		this.itemWeightPixels = itemWeightPixels;
		this.itemHeightPixels = itemHeightPixels;
		// Both divisions are integer divisions, so item sizes must be positive or an
		// ArithmeticException is thrown; for example 1080 / 200 gives 5 slots per row and 1920 /
		// 300 gives at least 6 rows.
		int itemSize = windowWeight / itemWeightPixels;
		int minSize = windowHeight / itemHeightPixels;
		loadPPtAdapterList(itemSize, minSize);
		// Unless PPT_LIST_TYPE is 1, the current thumbnail map is emptied before the field is
		// pointed at the map getSmallPPtImg returns for these item sizes.
		if (PPT_LIST_TYPE != 1) {
			smallPPtImgMap.clear();
		}
		smallPPtImgMap = PPtUIDataSource.getSource().getSmallPPtImg(
				itemWeightPixels, itemHeightPixels);
	}

	/**
	 * 装载一个完整的PPT顺序列表，每个集合有itemSize个PPt信息对象
	 * @param itemSize 每行可用显示控件数量
	 * @param minSize 最少行数
	 */
	private void loadPPtAdapterList(int itemSize, int minSize) {
		// With no data source the list stays empty and getCount returns 0.
		pptAdapterList = new ArrayList<PPtInfo[]>(minSize);
		if (null != PPtUIDataSource.getSource()) {
			List<PPtInfo> pptInfoList = PPtUIDataSource.getSource()
					.getPPtInfoList();
			Log.d("slide_debug","ppt列表：" + pptInfoList);
			Iterator<PPtInfo> iterator = pptInfoList.iterator();
			while (iterator.hasNext()) {
				// Every row has exactly itemSize slots, so with 12 decks and 5 slots the rows hold
				// 5, 5 and 2 decks, and the last row ends in 3 null slots.
				PPtInfo[] pptInfoes = new PPtInfo[itemSize];
				for (int i = 0; i < pptInfoes.length && iterator.hasNext(); i++) {
					PPtInfo pptInfo = iterator.next();
					pptInfoes[i] = pptInfo;
				}
				pptAdapterList.add(pptInfoes);
			}
			// Padding rows are all null, so 3 filled rows with a minimum of 6 gain 3 blank rows.
			if (pptAdapterList.size() < minSize) {
				int n = minSize - pptAdapterList.size();
				for (int i = 0; i < n; i++) {
					pptAdapterList.add(new PPtInfo[itemSize]);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return pptAdapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return pptAdapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获得分组列表项的布局
		View listItem = layInflater.inflate(R.layout.home_flat_pptlistitem,
				null);

		LinearLayout listItemView = (LinearLayout) listItem
				.findViewById(R.id.pptListItem);

		PPtInfo[] pptInfoes = pptAdapterList.get(position);
		for (int i = 0; i < pptInfoes.length; i++) {
			PPtInfo pptInfo = pptInfoes[i];
			FlatPPtInfoView pptInfoView = new FlatPPtInfoView(context);
			
			if (null != pptInfo) {
				String pptName = pptInfo.getPptName();
				// A type 2 deck that already has a view under its name reuses it; a view can have
				// only one parent, so it is first removed from the row that held it.
				if (2 == pptInfo.getPptType()) {
					if (null != pptInfoLoadViewMap.get(pptName)) {
						pptInfoView = pptInfoLoadViewMap.get(pptName);
						((ViewGroup) pptInfoView.getParent())
								.removeView(pptInfoView);
						listItemView.addView(pptInfoView);
						// The view is already in this row, so the shared addView at the end of the
						// loop is skipped.
						continue;
					} else {

						// On first sight of the name a placeholder view is added and cached, then
						// filled in the background.
						pptInfoView.setPadding(10, 10, 10, 10);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								itemWeightPixels, itemHeightPixels);
						lp.weight = (float) 0.2;
						pptInfoView.setLayoutParams(lp);
						pptInfoView.setClickable(false);
						pptInfoView.setDeleteImg(isEditable);
						pptInfoView.setPPtName(pptName);

						listItemView.addView(pptInfoView);
						pptInfoLoadViewMap.put(pptName, pptInfoView);

						// From API level 11 plain execute runs tasks one at a time, so the thread
						// pool executor lets several decks load in parallel.
						if (Build.VERSION.SDK_INT > 10) {
							new LoadPPtInfoViewDataTask(pptInfoView)
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											pptInfo);
						} else {
							new LoadPPtInfoViewDataTask(pptInfoView)
									.execute(pptInfo);
						}
						continue;
					}
				} else {
					// A deck of any other type drops any view cached under the same name.
					pptInfoLoadViewMap.remove(pptName);
					pptInfoView = new FlatPPtInfoView(context);
					// A deck with no pages gets no slot view at all, so that row holds fewer
					// views.
					if (pptInfo.getPptImages().size() == 0) {
						continue;
					}
				}
				// 设置ppt图片
				String imgPath = pptInfo.getPptImages().get(0).getFilePath();
				Bitmap bitmap = smallPPtImgMap.get(imgPath);
				if (null == bitmap) {
					bitmap = SlideBitmapFactory.decodeFile(imgPath);
					float scale = PPtUIDataSource.getSource().getZoomScale(
							bitmap, itemWeightPixels, itemHeightPixels);
					bitmap = PPtUIDataSource.creatingSmallImage(
							bitmap, scale);
					smallPPtImgMap.put(imgPath, bitmap);
				}
				pptInfoView.setPPtImg(bitmap);
				// 设置布局参数
				pptInfoView.setPadding(10, 10, 10, 10);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						itemWeightPixels, itemHeightPixels);
				lp.weight = (float) 0.2;
				pptInfoView.setLayoutParams(lp);
				// The "new" mark shows only until the deck has been opened.
				pptInfoView.setNewPPt(!pptInfo.isOpened());
				pptInfoView.setDeleteImg(false);
				pptInfoView.setPPtName(pptName);
				// pptInfo加监听
				Boolean isChecked = checkedViwMap
						.get(pptInfo.getPptFilePath());
				if (null != isChecked) {
					pptInfoView.setChecked(isChecked);
				}
				// One listener object handles both click and long click.
				FlatPPtInfoView.OnPPtViewClickListener clickListener = new FlatPPtInfoView.OnPPtViewClickListener(
						context, pptInfo, HomeActivity.LISTENER_TYPE);
				pptInfoView.setOnClickListener(clickListener);
				pptInfoView.setOnLongClickListener(clickListener);
				FlatPPtInfoView.OnDeleteButtonCilckListener listener = new FlatPPtInfoView.OnDeleteButtonCilckListener(
						pptInfo);
				pptInfoView.setDeleteButtonOnCilckListener(listener);
			} else {
				// Null slots still get a full sized blank view so the columns stay aligned.
				pptInfoView.setPPtImg(null);
				// 设置布局参数
				pptInfoView.setPadding(10, 10, 10, 10);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						itemWeightPixels, itemHeightPixels);
				lp.weight = (float) 0.2;
				pptInfoView.setLayoutParams(lp);
				pptInfoView.setClickable(false);
				pptInfoView.setDeleteImg(false);
				pptInfoView.setPPtName("");
			}
			listItemView.addView(pptInfoView);
		}
		return listItem;
	}
}
