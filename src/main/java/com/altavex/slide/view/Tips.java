/*
 * Compound view that inflates the tips layout into itself and keeps its title and content text
 * views so callers can replace their text. Null or empty input leaves the layout's existing text
 * in place.
 */
package com.altavex.slide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;

public class Tips extends RelativeLayout {
	private TextView title ;
	private TextView tips_content ;
	
	public Tips(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.ui_tips, null);
		addView(view);
		title = (TextView) view.findViewById(R.id.title);
		tips_content = (TextView) view.findViewById(R.id.tips_content);
	}
	
	public void setTipsTitle(String title)
	{
		// A spaces-only title counts as empty here, but setContent only rejects zero length, so
		// spaces-only content is still shown.
		if(title == null || title.trim().length() == 0)
		{
			return ;
		}
		this.title.setText(title);
	}
	public void setContent(String content)
	{
		if(content == null || content.length() == 0)
		{
			return ;
		}
		this.tips_content.setText(content);
	}
}
