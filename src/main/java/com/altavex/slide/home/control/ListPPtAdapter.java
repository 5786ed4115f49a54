/*
 * Builds the one-deck-per-row form of the home list from PPtUIDataSource, padding with null
 * entries until the window height is filled. getView inflates a new row on each call and fills one
 * ListPPtInfoView with the first page's thumbnail, the name, the author, the checked state and the
 * click and delete listeners. Thumbnails are shared through smallPPtImgMap, keyed by the first
 * page's file path. Decks of every type take this same path; a null entry or a deck without pages
 * gives a blank, non-clickable row.
 */
package com.altavex.slide.home.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altavex.slide.R;
import com.altavex.slide.home.HomeActivity;
import com.altavex.slide.home.ListPPtInfoView;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.util.SlideBitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListPPtAdapter extends PPtAdapter {

	private List<PPtInfo> pptAdapterList;
	private Context context;
	private int itemWeightPixels;
	private int itemHeightPixels;

	public ListPPtAdapter(Context context, int itemWeightPixels,
			int itemHeightPixels, int windowWeight, int windowHeight) {
		this.context = context;
		this.itemWeightPixels = itemWeightPixels;
		this.itemHeightPixels = itemHeightPixels;
		// Integer division, so for example 1920 / 240 asks for at least 8 rows; itemHeightPixels
		// must not be 0.
		int minSize = windowHeight / itemHeightPixels;
		loadPPtAdapterList(minSize);
		// Unless PPT_LIST_TYPE is 2, the current thumbnail map is emptied before the field is
		// replaced with one sized for list rows.
		if (PPT_LIST_TYPE != 2) {
			smallPPtImgMap.clear();
		}
		smallPPtImgMap = PPtUIDataSource.getSource().getSmallPPtImg(
				itemWeightPixels, itemHeightPixels);
	}

	/**
	 * 装载一个完整的PPT顺序列表
	 * 
	 * @param minSize
	 *            可用显示控件数量
	 */
	public void loadPPtAdapterList(int minSize) {
		// Each call builds a new list, so loading again replaces every row instead of appending to
		// them.
		pptAdapterList = new ArrayList<PPtInfo>();
		if (null != PPtUIDataSource.getSource()) {
			List<PPtInfo> pptInfoList = PPtUIDataSource.getSource()
					.getPPtInfoList();
			Log.d("slide_debug","ppt列表：" + pptInfoList);
			Iterator<PPtInfo> iterator = pptInfoList.iterator();
			while (iterator.hasNext()) {
				PPtInfo pptInfo = iterator.next();
				pptAdapterList.add(pptInfo);
			}
			// With 3 decks and a minimum of 8, five null entries are added and become blank rows.
			if (pptAdapterList.size() < minSize) {
				int n = minSize - pptAdapterList.size();
				for (int i = 0; i < n; i++) {
					pptAdapterList.add(null);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater listInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获得分组列表项的布局
		View view = listInflater.inflate(R.layout.home_list_pptlistitem, null);

		LinearLayout listItemView = (LinearLayout) view
				.findViewById(R.id.pptListItem);

		PPtInfo pptInfo = pptAdapterList.get(position);
		ListPPtInfoView pptInfoView = new ListPPtInfoView(context);
		// A deck with no page yet (one still arriving) gets an empty row: it has no first page to
		// show.
		if (null != pptInfo && pptInfo.getPptImages().size() != 0) {
			// 设置ppt图片
			String imgPath = pptInfo.getPptImages().get(0).getFilePath();
			Bitmap bitmap = smallPPtImgMap.get(imgPath);
			// Thumbnails are decoded and scaled once per path, then served from smallPPtImgMap.
			if (null == bitmap) {
				bitmap = SlideBitmapFactory.decodeFile(imgPath);
				float scale = PPtUIDataSource.getSource().getZoomScale(bitmap,
						itemWeightPixels, itemHeightPixels);
				bitmap = PPtUIDataSource.creatingSmallImage(bitmap,
						scale);
				smallPPtImgMap.put(imgPath, bitmap);
			}

			// 设置布局参数
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = (float) 0.2;
			pptInfoView.setLayoutParams(lp);
			pptInfoView.setPPtImg(bitmap);
			pptInfoView.setNewPPt(!pptInfo.isOpened());
			Boolean isChecked = checkedViwMap.get(pptInfo.getPptFilePath());
			// The state is set explicitly both ways, so a fresh view always matches checkedViwMap.
			if (null != isChecked) {
				pptInfoView.setChecked(isChecked);
			} else {
				pptInfoView.setChecked(false);
			}
			pptInfoView.setPPtName(pptInfo.getPptName() == null ? "" : pptInfo
					.getPptName());
			// pptInfo is non-null inside this branch, so the author title is always shown here.
			pptInfoView.setPptAuthorTitleIsShow(pptInfo != null ? true : false);
			pptInfoView.setPPtAuthor(pptInfo.getAuthor() == null ? "" : pptInfo
					.getAuthor());
			ListPPtInfoView.OnPPtViewClickListener clickListener = new ListPPtInfoView.OnPPtViewClickListener(
					context, pptInfo, HomeActivity.LISTENER_TYPE);
			pptInfoView.setOnLongClickListener(clickListener);
			pptInfoView.setOnClickListener(clickListener);

			ListPPtInfoView.OnDeleteButtonCilckListener listener = new ListPPtInfoView.OnDeleteButtonCilckListener(
					pptInfo);
			pptInfoView.setDeleteButtonOnCilckListener(listener);

		} else {
			// Null or page-less entries keep the row height but show nothing and ignore taps.
			pptInfoView.setPPtImg(null);
			// 设置布局参数
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					itemWeightPixels, itemHeightPixels);
			lp.weight = (float) 0.2;
			pptInfoView.setLayoutParams(lp);
			pptInfoView.setNewPPt(false);
			pptInfoView.setClickable(false);
			pptInfoView.setDeleteImg(false);
			pptInfoView.setPPtName("");
			pptInfoView.setPptAuthorTitleIsShow(false);
			pptInfoView.setPPtAuthor("");
		}
		listItemView.addView(pptInfoView);
		return view;
	}

}
