/*
 * Supplies a presentation's slide images to a Gallery, each decoded from its file and scaled to
 * the display size read once in the constructor.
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

public class PPtGalleryAdapter extends BaseAdapter {

	/**
	 * 定義Context
	 */
	private Context context;
	/**
	 * 存儲图片
	 */
	private List<PPtImage> pptImages;
	/**
	 * 屏幕宽度
	 */
	private int screenWidth = 0;
	/**
	 * 屏幕高度
	 */
	private int screenHeight = 0;
	/**
	 * 位图
	 */
	private Bitmap bitmap;

	public PPtGalleryAdapter(Context context, PPtInfo pptInfo) {
		this.context = context;
		// Count and items come straight from this list, indexed by gallery position.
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
	 * Ignores convertView, so each call creates a fresh ImageView and decodes the slide file again
	 * before getZoomBitmap scales it to the stored screen width and height.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView = new ImageView(context);
		
		Gallery.LayoutParams params = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(params);
		
		PPtImage pptImg = pptImages.get(position);
		String filePath = pptImg.getFilePath();
		// The field is overwritten on every call, so it keeps only the last bitmap produced.
		bitmap = SlideBitmapFactory.decodeFile(filePath);
		bitmap = SlideBitmapFactory.getZoomBitmap(bitmap, screenWidth, screenHeight);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	/**
	 * Recycles only the last decoded bitmap and clears the field; the null and isRecycled checks
	 * make a repeated call do nothing.
	 */
	public void recyleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
}
