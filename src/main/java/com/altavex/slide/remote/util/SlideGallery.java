/*
 * Replaces the Gallery fling so the velocity only picks a direction: the selection moves one item
 * from the current one, animated. A fling at either end changes nothing, and returning true means
 * the Gallery's own fling scrolling never runs.
 */
package com.altavex.slide.remote.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Full-screen slide gallery: a fling turns exactly one page.
 */
public class SlideGallery extends Gallery {

	public SlideGallery(Context context) {
		super(context);
	}

	public SlideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑动翻到上一页，向左滑动翻到下一页
		int position = getSelectedItemPosition() + (velocityX > 0 ? -1 : 1);
		if (position >= 0 && position < getCount()) {
			setSelection(position, true);
		}
		return true;
	}
}
