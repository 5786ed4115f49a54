package com.altavex.slide.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.category.model.Type;

/**
 * 搜索类型切换
 */
public class SearchSwitch implements View.OnClickListener{
	/**
	 * The instance of the activity that last asked for it.
	 */
	private static SearchSwitch searchSwitch ;
	
	private Activity activity ;
	private BoxListener listener ;
	private PopupWindow popupWindow ;
	
	/**初始化弹框*/
	private void initPopupWindow() {
		View contentView = activity.getLayoutInflater().inflate(R.layout.ui_popupmenu_search_switch, null);
		assert contentView != null;
		TextView privateLibTextView = (TextView)contentView.findViewById(R.id.box_personal);
		TextView publicLibTextView = (TextView)contentView.findViewById(R.id.box_public);
		privateLibTextView.setOnClickListener(this);
		publicLibTextView.setOnClickListener(this);
		
		// The menu is neither focusable nor outside-touchable,
		// so it stays open until toggled or an item is picked.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimationMenu);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
	}
	
	 /**
     * 回收popupWindow
     */
    public boolean recyclePopupWindow() {
		try {
			// Returns true only when a showing menu was dismissed. The reference is dropped so the
			// next show inflates a fresh one.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
				return true;//弹框存在,回收它
			}
		} catch (Exception e) {
		}
		return false;//回收失败
    }
    
    /**
     * 显示popupWindow
     */
    private void showPopupWindow() {
		if (popupWindow != null) {
			try {
				// Thrown when the activity window has no valid token; the menu is then simply not
				// shown.
				popupWindow.showAsDropDown(activity.findViewById(R.id.title_bar),27,-30);
			} catch (WindowManager.BadTokenException e) {
			}
		}
	}
    
	/**
	 * 点击弹框
	 */
	public void clickPopWindow() {
		// Every opening inflates a new menu; a showing one is closed instead.
		if (popupWindow == null || !popupWindow.isShowing()) {
			initPopupWindow();
			showPopupWindow();
		} else if (popupWindow.isShowing()) {
			recyclePopupWindow();
		}
	}
	
	/**
	 * 设置选择盒子监听
	 * @param listener 选择盒子监听
	 */
	public void setOnBoxListener(BoxListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 点击事件
	 * @param v 事件view
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.box_public://公共盒子
			// There is no null check, so the listener must be set before the menu can be clicked.
			// It runs before the menu closes.
			listener.onBoxClicked(Type.SearchType.PUBLIC);
			clickPopWindow();
			break;
			
		case R.id.box_personal://个人盒子
			listener.onBoxClicked(Type.SearchType.PRIVATE);
			clickPopWindow();
			break;
		default:
			break;
		}
	}
	
	private SearchSwitch(Activity activity)
	{
		this.activity = activity ;
	}
	
	public static SearchSwitch getSearchSwitch(Activity activity,BoxListener listener)
	{
		// Later calls from the same activity return the existing instance; another activity gets its own.
		if(searchSwitch == null || searchSwitch.activity != activity)
		{
			searchSwitch = new SearchSwitch(activity);
			searchSwitch.setOnBoxListener(listener);
		}
		return searchSwitch ;
	}
	
	/**
	 * 选择盒子监听接口
	 */
	public interface BoxListener
	{
		void onBoxClicked(Type.SearchType searchType);
	}
}
