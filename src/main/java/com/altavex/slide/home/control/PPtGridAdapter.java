/*
 * Fills a grid with one cell per PPtImage. Each cell shows a thumbnail looked up by the image's
 * file path in a map passed in by the caller, the 1-based page number, and a note marker. The
 * marker appears when a graffiti .png or a text .txt with the page's base name exists in the
 * PPtInfo.graffitiPath or PPtInfo.textPath folder beside the image.
 */
package com.altavex.slide.home.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * ppt图像视图列表
 * @see PPtImage
 */
public class PPtGridAdapter extends BaseAdapter {

	private Context context;
	private List<PPtImage> pptImageList;
	private Map<String, Bitmap> smallPPtImgMap;

	public PPtGridAdapter(Context context, List<PPtImage> pptImageList,Map<String, Bitmap> smallPPtImgMap) {
		super();
		this.context = context;
		this.pptImageList = pptImageList;
		this.smallPPtImgMap = smallPPtImgMap;
	}

	@Override
	public int getCount() {
		return pptImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return pptImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new cell is inflated on every call and convertView is not reused, so no marker carries
		// over from another row.
		View view = inflater.inflate(R.layout.home_pptimgview, null);
		ImageView pptImgView = (ImageView) view.findViewById(R.id.pptImgView);
		PPtImage pptImage = pptImageList.get(position);
		Bitmap bitmap = null;
		// With no map, or no entry for this path, the ImageView receives a null bitmap.
		if (smallPPtImgMap != null) {
			bitmap = smallPPtImgMap.get(pptImage.getFilePath());
		}
		pptImgView.setImageBitmap(bitmap);
		
		TextView pptIndex = (TextView) view.findViewById(R.id.pptImgIndex);
		pptIndex.setText(String.valueOf(position + 1));
		
		ImageView pptNoted = (ImageView)view.findViewById(R.id.pptNoteImgView);
		// The last four characters are dropped, which assumes a three-letter extension: for
		// "/d/p1.jpg" the path is "/d/" + graffitiPath + "/p1.png".
		String bitmapPath = new File(pptImage.getFilePath()).getParent()
				+ File.separator + PPtInfo.graffitiPath + File.separator
				+ pptImage.getFileName().substring(0,pptImage.getFileName().length() - 4) + ".png";
		String txtPath = new File(pptImage.getFilePath()).getParent()
				+ File.separator + PPtInfo.textPath+ File.separator
				+ pptImage.getFileName().substring(0,pptImage.getFileName().length() - 4) + ".txt";
		// The marker is only ever made visible, so it relies on the layout's default visibility
		// otherwise.
		if((new File(bitmapPath)).exists() || (new File(txtPath)).exists()){
			pptNoted.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
}
