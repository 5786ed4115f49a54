/*
 * Compound view that inflates an icon and a login-name label into itself. Every constructor calls
 * findView, so both children exist before either setter is used.
 */
package com.altavex.slide.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;

/**
 * 首页显示登录名称的按钮
 *
 */
public class HomeWebLibraryButton extends RelativeLayout{
	
	/** 图片  */
	private ImageView cloudNameImg;
	/** 登录名称  */
	private TextView loginName;
	

	public HomeWebLibraryButton(Context context) {//如果是代码调用则执行该构造
		super(context);
		this.findView();
	}

	public HomeWebLibraryButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.findView();
	}

	public HomeWebLibraryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.findView();
	}
	
	private void findView(){//加载控件
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.home_web_library_button, this, true);
		cloudNameImg = (ImageView) findViewById(R.id.cloudNameImg);
		loginName = (TextView) findViewById(R.id.loginName);
	}
	
	/**
	 * 设置云图标
	 * @param resource
	 */
	public void setCloudNameImg(int resource){
		cloudNameImg.setImageResource(resource);
	}
	
	/**
	 * 登录用户的登录名称，如果太长会截取
	 * @param name
	 */
	public void setLoginName(String name){
		// A null or empty name clears the label.
		if(name == null || "".equals(name)){
			loginName.setText("");
		} else {
			int nameStrLength = name.length();
			String rlName = name;
			// Names of 14 or more characters keep the first 6 and last 5 characters around "...".
			// For example, "abcdefghijklmno" becomes "abcdef...klmno", while a 13-character name
			// is shown whole.
			if(nameStrLength >= 14){
				rlName = name.substring(0, 6) + "..." + name.substring(nameStrLength-5, nameStrLength);//用户名过长进行截取
			}
			loginName.setText(rlName);
		}
	}

}
