/*
 * Custom title bar that inflates its layout and registers itself as click listener on the title
 * and both buttons. Each click is forwarded to one MyOnClickListener if set, and silently dropped
 * otherwise. Text setters ignore null, and visibility setters drop values other than VISIBLE and
 * INVISIBLE.
 */
package com.altavex.slide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener{	
	
	private TextView title;
	private TextView buttonRight;
	private Button buttonLeft ;
	private MyOnClickListener listener;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//装载view
		View view = LayoutInflater.from(context).inflate(R.layout.ui_titlebar, null);
		addView(view);
		
		//把view中的控件设置给title、button表字段
		this.title = (TextView) view.findViewById(R.id.title);
		// The view with id back is stored as the right button and back1 as the left, and onClick
		// uses the same pairing.
		this.buttonRight = (TextView) view.findViewById(R.id.back);
		this.buttonLeft = (Button) view.findViewById(R.id.back1) ;
		
		//设置所有titleBar上的view添加点击监听
		this.title.setOnClickListener(this);
		this.buttonRight.setOnClickListener(this);
		this.buttonLeft.setOnClickListener(this);
		
		// The left button starts hidden, so a caller must pass VISIBLE to show it.
		this.setLeftButtonVisibility(INVISIBLE);
	}
	
	public void setLeftButtonText(String text)
	{
		if(text == null)
		{
			return ;
		}
		buttonLeft.setText(text);
	}
	
	public void setRightButtonText(String text)
	{
		if(text == null)
		{
			return ;
		}
		buttonRight.setText(text);
	}
	public String getLeftButtonText()
	{
		return buttonLeft.getText().toString() ;
	}
	public String getRightButtonText()
	{
		return buttonRight.getText().toString() ;
	}
	
	public void setLeftButtonVisibility(int visibilty)
	{
		// GONE becomes INVISIBLE, so the left button keeps its space in the layout; the right
		// setter has no such mapping and simply ignores GONE.
		if(visibilty == View.GONE)
		{
			visibilty = View.INVISIBLE ;
		}
		if(visibilty == View.VISIBLE || visibilty == View.INVISIBLE)
		{
			buttonLeft.setVisibility(visibilty);
		}
	}
	
	public void setRightButtonVisibility(int visibilty)
	{
		if(visibilty == View.VISIBLE || visibilty == View.INVISIBLE)
		{
			buttonRight.setVisibility(visibilty);
		}
	}
	
	public void setMyOnClickListener(MyOnClickListener listener)
	{
		this.listener = listener ;
	}
	
	public void setTitle(String title)
	{
		// Blank titles are ignored, so the previous title stays rather than being cleared.
		if(title == null || title.trim().length() == 0)
		{
			return ;
		}
		this.title.setText(title);
	}
	
	//监听事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			if(listener != null)
			{
				// The listener gets the title text as currently shown, not a stored value.
				this.listener.onTitleClicked(this.title.getText().toString());
			}
			break;
			
		case R.id.back:
			if(listener != null)
			{
				this.listener.onRightButtonClicked();
			}
			break;
			
		case R.id.back1:
			if(listener != null)
			{
				this.listener.onLeftButtonClicked();
			}
			break;
			
		default:
			break;
		}
	}
	public interface MyOnClickListener
	{
		void onTitleClicked(String title);
		void onRightButtonClicked();
		void onLeftButtonClicked();
	}
}
