/*
 * A circular progress view drawn with four paints: a filled circle, a full rim ring, a progress
 * arc and centred text. Styled attributes set widths, colours, text size and the first text, with
 * defaults scaled by density. setProgress turns a percent into degrees plus a label and redraws.
 */
package com.altavex.slide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.altavex.slide.R;

/**
 * 圆形下载进度: 底圈 + 进度弧 + 中间百分比文字.
 */
public class ProgressWheel extends View {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int barWidth;
	private int rimWidth;
	/** 0..360 */
	private int progress;
	private String text;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		// The 3 dp default comes to 6 px at density 2.0; the int cast truncates it.
		barWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_barWidth, (int) (3 * density));
		rimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, (int) (3 * density));
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, 0xFF2A6EBB));
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0xFFDDDDDD));
		// The transparent default means the centre circle is drawn but not seen unless a colour is
		// given.
		circlePaint.setColor(a.getColor(R.styleable.ProgressWheel_circleColor, 0x00000000));
		textPaint.setColor(a.getColor(R.styleable.ProgressWheel_textColor, 0xFF2A6EBB));
		textPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_textSize, 11 * density));
		text = a.getString(R.styleable.ProgressWheel_text);
		a.recycle();
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param percent download percent 0..100; values outside are clamped (no Content-Length gives
	 *            negative ones)
	 */
	public void setProgress(int percent) {
		percent = Math.max(0, Math.min(100, percent));
		// Integer math: 37 percent gives 37 * 360 / 100 = 133 degrees, with the fraction dropped.
		progress = percent * 360 / 100;
		text = percent + "%";
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Insetting by the wider stroke keeps both strokes inside the view: 100 px wide, 80 high,
		// with 6 px strokes, gives a size of 74.
		float size = Math.min(w, h) - Math.max(barWidth, rimWidth);
		float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
		bounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		canvas.drawCircle(cx, cy, size / 2, circlePaint);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Starting at -90 degrees puts zero at the top, and the arc sweeps clockwise.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		if (text != null) {
			// Shifting the baseline by half of descent plus ascent centres the glyphs vertically
			// on cy.
			canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}
