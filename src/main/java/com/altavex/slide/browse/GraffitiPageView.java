package com.altavex.slide.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.altavex.slide.audience.util.GraffitiView;

/**
 * Finger drawing of a personal note over the current slide. Consumes every touch so the gallery
 * below does not scroll.
 */
public class GraffitiPageView extends GraffitiView {

	public GraffitiPageView(Context context, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			break;
		}
		return true;
	}

	/**
	 * The strokes drawn so far on a transparent ARGB_8888 bitmap of the screen size.
	 */
	public Bitmap getGraffitiBitmap() {
		return bitmap;
	}
}
