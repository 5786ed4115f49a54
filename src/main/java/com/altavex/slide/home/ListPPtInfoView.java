/*
 * Renders one presentation entry as a row inflated from home_list_pptinfoview, with thumbnail,
 * name, author, new badge, progress bar, delete button and check mark. The setters only toggle
 * child visibility or content, but the check mark also depends on the static edit flag in
 * PPtAdapter. The nested listeners tie rows to shared PPtAdapter state. A tap either toggles the
 * entry in the adapter's checked set or opens SlideshowInfo. A long press turns on edit mode
 * through HomeActivity. The delete button queues the entry and asks HomeActivity to delete.
 */
package com.altavex.slide.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.home.control.PPtAdapter;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.speaker.SlideshowInfo;

public class ListPPtInfoView extends RelativeLayout {
	private ImageView pptViewImg;
	private ImageView pptNoteNew;
	private Button pptDeleteButton;
	private ProgressBar progressBar;
	private TextView pptName;
	private TextView pptAuthorTitle;
	private TextView pptAuthor;
	private ImageView list_pptCheckImg;

	/**
	 * Mirrors the last value given to setChecked or flipped by a tap, even while the check mark is
	 * hidden, so the next tap toggles from it.
	 */
	private boolean isChecked;

	public ListPPtInfoView(Context context) {
		super(context);
		initView();
	}

	public ListPPtInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ListPPtInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_list_pptinfoview, this, true);

		pptViewImg = (ImageView) findViewById(R.id.pptViewImg);
		pptNoteNew = (ImageView) findViewById(R.id.pptNoteNew);
		pptDeleteButton = (Button) findViewById(R.id.deleteButton);
		progressBar = (ProgressBar) findViewById(R.id.pptProgressBar);
		pptName = (TextView) findViewById(R.id.pptName);
		pptAuthorTitle = (TextView) findViewById(R.id.pptAuthorTitle);
		pptAuthor = (TextView) findViewById(R.id.pptAuthor);
		list_pptCheckImg = (ImageView) findViewById(R.id.list_pptCheckImg);
	}

	/**
	 * Only a GONE bar is made visible; an INVISIBLE bar stays hidden while its value is still
	 * updated.
	 */
	public void setProgress(int value) {
		if (progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		progressBar.setProgress(value);
	}

	public void setPPtImg(Bitmap bm) {
		// A null bitmap only clears the background drawable; an image set by an earlier call is
		// left in place.
		if (bm == null) {
			pptViewImg.setBackgroundDrawable(null);
		} else {
			pptViewImg.setImageBitmap(bm);
		}
	}

	public void setNewPPt(boolean isNew) {
		if (isNew) {
			pptNoteNew.setVisibility(View.VISIBLE);
		} else {
			pptNoteNew.setVisibility(View.GONE);
		}
	}

	public void setDeleteImg(boolean isCanDelete) {
		if (isCanDelete) {
			pptDeleteButton.setVisibility(View.VISIBLE);
		} else {
			pptDeleteButton.setVisibility(View.GONE);
		}
	}

	public void setChecked(boolean isChecked) {
		// The mark is shown only if PPtAdapter.isEditable is true at the time of this call; the
		// checked state is stored either way.
		if (PPtAdapter.isEditable) {
			list_pptCheckImg.setVisibility(View.VISIBLE);
			if (isChecked) {
				list_pptCheckImg.setBackgroundResource(R.drawable.checked_ico);
			} else {
				list_pptCheckImg.setBackgroundResource(R.drawable.unchecked_ico);
			}
		} else {
			list_pptCheckImg.setVisibility(View.GONE);
		}
		this.isChecked = isChecked;
	}

	public void setDeleteButtonOnCilckListener(OnDeleteButtonCilckListener listener) {
		pptDeleteButton.setOnClickListener(listener);
	}

	public void setPptAuthorTitleIsShow(boolean isToShow) {
		if (isToShow) {
			pptAuthorTitle.setVisibility(View.VISIBLE);
		} else {
			pptAuthorTitle.setVisibility(View.GONE);
		}
	}

	public void setPPtName(String name) {
		pptName.setText(name);
	}

	public void setPPtAuthor(String name) {
		pptAuthor.setText(name);
	}

	public static class OnDeleteButtonCilckListener implements OnClickListener {

		private PPtInfo pptInfo;

		public OnDeleteButtonCilckListener(PPtInfo pptInfo) {
			this.pptInfo = pptInfo;
		}

		@Override
		public void onClick(View v) {
			// Adds the entry to the adapter's shared list, then hands off to HomeActivity's delete
			// routine.
			PPtAdapter.addPptInfo(pptInfo);
			HomeActivity.getActivity().doDeleteByHandl();
		}

	}

	public static class OnPPtViewClickListener implements OnClickListener, OnLongClickListener {

		/**
		 * The only named type; any other value passed to the constructor makes a tap open the
		 * slideshow instead.
		 */
		public static final int TYPE_CHECK = 0x0001;

		private Context context;
		private PPtInfo pptInfo;
		private int listenerType;

		public static void clearData() {
			PPtAdapter.clearCheckedList();
		}

		public OnPPtViewClickListener(Context context, PPtInfo pptInfo, int type) {
			this.context = context;
			switch (type) {
			case TYPE_CHECK:
				break;

			default:
				break;
			}
			this.pptInfo = pptInfo;
			this.listenerType = type;
		}

		@Override
		public void onClick(View view) {
			// The listener must be attached to a ListPPtInfoView, since the cast fails on any
			// other view. Taps do nothing while the delete button is on screen.
			ListPPtInfoView listPPtInfoView = (ListPPtInfoView) view;
			if (!listPPtInfoView.pptDeleteButton.isShown()) {
				switch (listenerType) {
				case TYPE_CHECK:
					if (listPPtInfoView.isChecked) {
						PPtAdapter.removePptInfo(pptInfo);
						listPPtInfoView.isChecked = false;
					} else {
						PPtAdapter.addPptInfo(pptInfo);
						listPPtInfoView.isChecked = true;
					}
					listPPtInfoView.setChecked(listPPtInfoView.isChecked);
					// Records the new state keyed by the entry's file path in the adapter's shared
					// map.
					PPtAdapter.checkedViwMap.put(pptInfo.getPptFilePath(), listPPtInfoView.isChecked);
					break;

				default:
					// Marks the entry opened, then starts SlideshowInfo with its path under the
					// "pptFilePath" extra.
					pptInfo.setOpened(true);

					String pptFilePath = pptInfo.getPptFilePath();

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("pptFilePath", pptFilePath);
					intent.putExtras(bundle);

					intent.setClass(context, SlideshowInfo.class);

					context.startActivity(intent);
					break;
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Turns on edit mode only once; later long presses are still consumed by returning
			// true, without calling HomeActivity again.
			if (!PPtAdapter.isEditable) {
				PPtAdapter.isEditable = true;
				HomeActivity.getActivity().goToEditByHandl();
			}
			return true;
		}
	}

}
