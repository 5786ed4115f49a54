/*
 * A RelativeLayout with no added behavior; its three constructors only pass their arguments up, so
 * it can be created from code or by XML inflation.
 */
package com.altavex.slide.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PPtImgView extends RelativeLayout  {

	public PPtImgView(Context context) {
		super(context);
	}

	public PPtImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PPtImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
