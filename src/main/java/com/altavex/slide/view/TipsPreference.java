/*
 * Preference row that shows one entry from the tips string array and moves to the next on each
 * refreshTips call. onCreateView inflates the tips layout and onBindView copies the chosen tip
 * into its content view.
 */
package com.altavex.slide.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavex.slide.R;

public class TipsPreference extends Preference {
	private String tips;
	private static int index;
	private String[] array ;

	public TipsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArray(context);
	}

	public TipsPreference(Context context) {
		super(context);
		initArray(context);
	}
	
	private void initArray(Context context)
	{
		// index is static, so every new instance reseeds the start point shared by all instances
		// from the clock.
		index = Math.abs((int) System.currentTimeMillis()) ;
		array = context.getResources().getStringArray(R.array.tips);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.ui_tips,
				parent, false);
	}
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView textView = (TextView) view.findViewById(R.id.tips_content);
		// Until refreshTips runs, tips is null and the layout's own text stays.
		if(textView != null && tips != null){
			textView.setText(tips);
		}
	}
	
	public void refreshTips()
	{
		if(array != null && array.length > 0)
		{
			// Modulo keeps the slot in range: index 7 with 3 tips picks array[1], and
			// notifyChanged makes the row rebind to show it.
			tips = array[index % array.length];
			notifyChanged();
			index++ ;
		}
	}
}
