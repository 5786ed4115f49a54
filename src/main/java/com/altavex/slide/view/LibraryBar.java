/*
 * A title bar that inflates its layout into itself and passes clicks on its title, menu and search
 * views to one MyOnClickListener. The title text also serves as state: a title click reports
 * whether that text equals the private library string, so setTitle must be given that same string
 * for the private library to be recognised.
 */
package com.altavex.slide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;

/**
 * 文档库标题栏: 分类菜单按钮, 库名(点击切换公共/私人库), 搜索按钮.
 */
public class LibraryBar extends RelativeLayout implements View.OnClickListener {

	private TextView title;
	private MyOnClickListener listener;

	public LibraryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.ui_library_title, this, false);
		addView(view);
		title = (TextView) view.findViewById(R.id.title);
		title.setOnClickListener(this);
		view.findViewById(R.id.menu).setOnClickListener(this);
		view.findViewById(R.id.search).setOnClickListener(this);
	}

	public void setMyOnClickListener(MyOnClickListener listener) {
		this.listener = listener;
	}

	/** the label of the chosen library (LibrarySwitch's box text) */
	public void setTitle(String title) {
		// A null or blank label is ignored, so the previous title stays rather than being cleared.
		if (title == null || title.trim().length() == 0) {
			return;
		}
		this.title.setText(title);
	}

	private boolean isPrivateLib() {
		// The check follows the text on screen, compared with the string resource in the current
		// locale, not a stored flag.
		return getContext().getString(R.string.private_slides).equals(title.getText().toString());
	}

	@Override
	public void onClick(View v) {
		// Clicks made before a listener is set are dropped.
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.title:
			listener.onTitleClicked(isPrivateLib());
			break;
		case R.id.menu:
			listener.onMenuClicked();
			break;
		case R.id.search:
			listener.onSearchClicked();
			break;
		default:
			break;
		}
	}

	public interface MyOnClickListener {
		void onTitleClicked(boolean isPrivateLib);

		void onSearchClicked();

		void onMenuClicked();
	}
}
