/*
 * A drawing surface fixed to the size of its bitmap, fed with points by a subclass or caller. The
 * stroke in progress lives in path and is painted over the bitmap in onDraw. touch_up burns the
 * path into the bitmap through canvas and then clears it, so each call sequence must be
 * touch_start, any number of touch_move calls, then touch_up.
 */
package com.altavex.slide.audience.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Transparent drawing layer of width x height. Strokes arrive through touch_start, touch_move and
 * touch_up; finished strokes are kept in an off-screen bitmap.
 */
public class GraffitiView extends View {

	/**
	 * A move is taken only when it differs by at least 4 pixels on one axis, which drops jitter
	 * and keeps the path short.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	protected Bitmap bitmap;
	private Canvas canvas;
	private Path path = new Path();
	private Paint paint = new Paint();
	private float lastX, lastY;

	public GraffitiView(Context context, int widthPixels, int heightPixels) {
		super(context);
		bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs, so the view always takes exactly the bitmap's size.
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas c) {
		// The finished strokes are drawn first and the live stroke on top, so the stroke being
		// drawn shows before it is committed.
		c.drawBitmap(bitmap, 0, 0, null);
		c.drawPath(path, paint);
	}

	public void touch_start(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
		invalidate();
	}

	public void touch_move(float x, float y) {
		if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
			// Curves through the last accepted point to the midpoint of the last and the new
			// point. For example, a last point of (10,10) and a new point of (20,14) give a curve
			// ending at (15,12), which smooths the corners.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
		invalidate();
	}

	public void touch_up() {
		// Closes the final half-segment to the last accepted point, then draws the stroke
		// permanently into the bitmap and clears the path.
		path.lineTo(lastX, lastY);
		canvas.drawPath(path, paint);
		path.reset();
		invalidate();
	}
}
