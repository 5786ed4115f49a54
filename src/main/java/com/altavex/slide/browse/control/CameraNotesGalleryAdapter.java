/*
 * A gallery adapter that shows each slide image of a presentation, decoded from its file and
 * scaled to the display size read once in the constructor.
 */
package com.altavex.slide.browse.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.util.SlideBitmapFactory;

import java.util.List;

public class CameraNotesGalleryAdapter extends BaseAdapter {

	// 定義Context
	private Context context;

	private List<PPtImage> pptImages; // 图片列表

	private int screenWidth = 0; // 屏幕宽度

	private int screenHeight = 0; // 屏幕高度

	/**
	 * Holds only the most recently decoded bitmap, so recyleBitmap can free just that one.
	 */
	private Bitmap bitmap; // 位图

	public CameraNotesGalleryAdapter(Context context, PPtInfo pptInfo) {
		this.context = context;
		this.pptImages = pptInfo.getPptImages();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
	}

	public int getCount() {
		return pptImages.size();
	}

	public Object getItem(int position) {
		return pptImages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so every call builds a new ImageView and decodes the slide file
	 * again. The image is decoded from the slide's path and then scaled by getZoomBitmap to the
	 * stored screen size.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		PPtImage pt = pptImages.get(position);
		String filePath = pt.getFilePath();
		bitmap = SlideBitmapFactory.decodeFile(filePath);
		bitmap = SlideBitmapFactory.getZoomBitmap(bitmap, screenWidth,
				screenHeight);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	/**
	 * Recycles the last decoded bitmap and clears the field; the null and isRecycled checks make a
	 * repeated call do nothing.
	 */
	public void recyleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
}
