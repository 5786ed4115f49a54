package com.altavex.slide.remote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.altavex.slide.SlideApplication;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.util.SlideBitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide pages given by their full paths, each shown fitted into the screen. The path list is the
 * adapter's own: callers may fill it and then call notifyDataSetChanged.
 */
public class SlideGalleryAdapter extends BaseAdapter {

	private Context context;
	private DisplayMetrics dm;
	private List<String> imageList = new ArrayList<String>();

	/**
	 * pptFileDir may be null for an empty list; otherwise its pages are listed in PPtInfo order,
	 * so a position here is the same page in pptInfo.getPptImages().
	 */
	public SlideGalleryAdapter(Context context, DisplayMetrics dm, String pptFileDir) {
		this.context = context;
		this.dm = dm;
		if (pptFileDir != null) {
			for (PPtImage pptImage : new PPtInfo(pptFileDir).getPptImages()) {
				imageList.add(pptImage.getFilePath());
			}
		}
	}

	public List<String> getImageList() {
		return imageList;
	}

	public int getCount() {
		return imageList.size();
	}

	public Object getItem(int position) {
		return imageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Also records the size the picture takes on the screen in SlideApplication.picWidth and
	 * picHeight, which graffiti coordinates are mapped with.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap bitmap = SlideBitmapFactory.decodeFile(imageList.get(position));
		if (bitmap != null) {
			// 图片等比缩放后占满宽度或高度，占满的一边与屏幕相等
			float scaleW = (float) dm.widthPixels / bitmap.getWidth();
			float scaleH = (float) dm.heightPixels / bitmap.getHeight();
			SlideApplication.picWidth = scaleW <= scaleH ? dm.widthPixels : bitmap.getWidth() * scaleH;
			SlideApplication.picHeight = scaleW <= scaleH ? bitmap.getHeight() * scaleW : dm.heightPixels;
			imageView.setImageBitmap(SlideBitmapFactory.getZoomBitmap(bitmap,
					dm.widthPixels, dm.heightPixels));
		}
		return imageView;
	}
}
