/*
 * Full-screen image view that shows one file from a list of paths and changes image on a
 * horizontal swipe. The caller sets display metrics and the list, then selects by position or by
 * path. Each selection decodes the file scaled toward the screen size and slides it in from the
 * left or right, chosen by getEntry comparing the new position with the current one. The touch
 * listener is installed only by the AttributeSet constructor. It turns a long horizontal move into
 * next or previous plus an OnItemSelectedListener call, and a short one into an
 * OnImageClickListener call.
 */
package com.altavex.slide.audience.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.altavex.slide.R;
import com.altavex.slide.util.SlideBitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryImageView extends ImageView {
	private String slideName = "";
	/**
	 * -1 means nothing selected yet; any first selection, even 0, is greater, so it slides in from
	 * the right.
	 */
	private int selectedPosition = -1;
	private String selectedImagePath = "";																								
	private DisplayMetrics displayMetrics;
	private Bitmap bitmap = null;
	/**
	 * Minimum horizontal distance, in pixels, between down and up for a swipe; destory sets it to
	 * 100.
	 */
	private float sensitivity = 30;

	private final int CENTER_IN = 0;
	private final int LEFT_IN = 1;
	private final int RIGHT_IN = 2;

	private OnItemSelectedListener onItemSelectedListener = null;
	private OnImageClickListener onImageClickListener = null;
	private List<String> imageList = new ArrayList<String>();

	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(new ImageViewOnTouchListener());
	}

	public GalleryImageView(Context context) {
		super(context);
	}

	public void setDisplayMetrics(DisplayMetrics dm) {
		this.displayMetrics = dm;
	}

	public String getSlideName() {
		return slideName;
	}

	public void setSlideName(String slideName) {
		this.slideName = slideName;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Direction is computed before any state changes because getEntry compares with the old
	 * position. An out-of-range position keeps the current selection but still reloads its image.
	 */
	public void setSelectedPosition(int selectedPosition) {
		int centerOrRight = getEntry(selectedPosition);

		if (selectedPosition >= 0 && imageList.size() > selectedPosition) {
			this.selectedPosition = selectedPosition;
			this.selectedImagePath = imageList.get(selectedPosition);
		}

		setImageBiteMap(centerOrRight);
	}

	/**
	 * 获得当前切换状况
	 * 
	 * @return 返回当前切换状态 CENTER_IN || LEFT_IN || RIGHT_IN
	 */
	private int getEntry(int selectedPosition) {
		int centerORLeft;
		if (selectedPosition > this.selectedPosition) {
						centerORLeft = RIGHT_IN ;
		} else if (selectedPosition < this.selectedPosition) {
						centerORLeft = LEFT_IN ;
		} else if (selectedPosition == 0) {
						centerORLeft = LEFT_IN ;
		} else if (selectedPosition == this.imageList.size() - 1) {
						centerORLeft = RIGHT_IN ;
		}else {
			centerORLeft = CENTER_IN ;
		}
		
		return centerORLeft;
	}

	public List<String> getImageList() {
		return this.imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public String getSelectedImagePath() {
		return selectedImagePath;
	}

	/**
	 * A path not in the list gives indexOf -1, so the position becomes -1.
	 */
	public void setSelectedImagePath(String selectedImagePath) {

		int centerORLeft = getEntry(imageList.indexOf(selectedImagePath));

		this.selectedImagePath = selectedImagePath;

		this.selectedPosition = imageList.indexOf(selectedImagePath);

		setImageBiteMap(centerORLeft);
	}

	public void setSensitivity(float sensitivity) {
		this.sensitivity = sensitivity;
	}

	private void setImageBiteMap(int LEFT_CENTER_RIGHT) {
		final int mImageWidth;
		final int mImageHeight;

		// The old bitmap is recycled before decoding so two full images are not held at once.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}

		mImageWidth = (int) (this.displayMetrics.widthPixels * displayMetrics.density);
		mImageHeight = (int) (this.displayMetrics.heightPixels * displayMetrics.density);
		// 处理图片
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true ;

		BitmapFactory.decodeFile(selectedImagePath, opts);

		// Integer division: a 4000x3000 file on a 1080x1920 screen at density 2 targets 2160x3840,
		// giving 1 and 0, so inSampleSize is 1; values below 1 decode at full size.
		int sampleW = opts.outWidth / mImageWidth;
		int sampleH = opts.outHeight / mImageHeight;
		opts.inSampleSize = sampleW > sampleH ? sampleW : sampleH;
		
		
		opts.inJustDecodeBounds = false  ;
		opts.inDither = false;
		// RGB_565 uses two bytes per pixel and no alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		try {
			InputStream is = new BufferedInputStream(new FileInputStream(
					selectedImagePath));
			bitmap = SlideBitmapFactory.decodeStream(is, null, opts);
			is.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Animation slideRightIn = null;

		// CENTER_IN loads no animation, so the image just appears.
		if (LEFT_CENTER_RIGHT == LEFT_IN) {
			slideRightIn = AnimationUtils.loadAnimation(getContext(),
					R.anim.in_from_left);
		} else if (LEFT_CENTER_RIGHT == RIGHT_IN) {
			slideRightIn = AnimationUtils.loadAnimation(getContext(),
					R.anim.in_from_right);
		}

		

		setImageBitmap(bitmap);
		
		if (slideRightIn != null)
			startAnimation(slideRightIn);

	}

	public void setOnDataChangedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public void setOnImageClickListener(
			OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	/**
	 * The list is cleared in place, so a list handed to setImageList is emptied too.
	 */
	public void destory() {
		slideName = "";
		selectedPosition = 0;
		selectedImagePath = "";
		displayMetrics = null;
		bitmap = null;
		sensitivity = 100;
		onItemSelectedListener = null;
		onImageClickListener = null;
		imageList.clear();
	}

	/**
	 * Down records x, move returns false, up decides. A leftward move advances and a rightward one
	 * goes back; at either end the current image reloads with its edge animation and no listener
	 * is called.
	 */
	class ImageViewOnTouchListener extends Activity implements View.OnTouchListener {
		float x_temp01 = 0;
		float x_temp02 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			boolean result = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x_temp01 = x;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				x_temp02 = x;
				result = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				x_temp02 = x;
				// Example: sensitivity 30, down at 200, up at 150 gives a distance of 50 and a
				// positive difference, so the next image is selected.
				if (Math.abs(x_temp01 - x_temp02) > sensitivity) {// 如果当前图片发生移动
					
					if (x_temp01 - x_temp02 > 0) {

						if (imageList.size() > selectedPosition + 1) {
							setSelectedPosition(selectedPosition + 1);
							if (onItemSelectedListener != null)
								onItemSelectedListener.onItemSelected();
						} else {
							setSelectedPosition(selectedPosition);
						}
					} else {

						if (selectedPosition - 1 >= 0) {
							setSelectedPosition(selectedPosition - 1);
							if (onItemSelectedListener != null)
								onItemSelectedListener.onItemSelected();
						} else {
							 setSelectedPosition(selectedPosition);
						}
					}

				} else {// 如果没有发生移动
					if (onImageClickListener != null)
						onImageClickListener.onImageClick();
				}
			} else {
				result = false;
			}
			return result;
		}
	}
}
