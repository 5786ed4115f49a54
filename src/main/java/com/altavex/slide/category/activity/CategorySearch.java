/*
 * Search entry screen. As the user types, two choices are shown, one for the personal library and
 * one for the public library, each labelled with the quoted query. The choices are hidden again
 * when the input is empty. Tapping a choice starts CategorySearchSub with the keyword and an int
 * library code. The back view closes the screen with a slide-out transition.
 */
package com.altavex.slide.category.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.view.SearchBar;

/**
 * 搜索的入口，包括私人文档库和公共文档库
 * 
 *
 */
public class CategorySearch extends Activity implements View.OnClickListener {

	private TextView backTextView;

	private LinearLayout searchSubLayout;
	// 私人文档库
	private TextView personalLib;
	private ImageButton searchPrivateButton;
	// 公共文档库
	private TextView publicLib;
	private ImageButton searchPublicButton;
	private SearchBar searchBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// 不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must be called before setContentView, so these two steps have to
		// stay in this order.
		setContentView(R.layout.activity_category_search);
		backTextView = (TextView) findViewById(R.id.back);
		searchBar = (SearchBar) findViewById(R.id.search_main);
		personalLib = (TextView) findViewById(R.id.search_item_1_text);
		publicLib = (TextView) findViewById(R.id.search_item_2_text);
		searchSubLayout = (LinearLayout) findViewById(R.id.search_sub);
		searchPrivateButton = (ImageButton) findViewById(R.id.search_item_1);
		searchPublicButton = (ImageButton) findViewById(R.id.search_item_2);

		// 为按钮设置点击监听器
		searchPrivateButton.setOnClickListener(this);
		backTextView.setOnClickListener(this);
		// This activity is the click listener for all three views, and onClick tells them apart by
		// view id.
		searchPublicButton.setOnClickListener(this);

		// 默认把Item隐藏
		searchSubLayout.setVisibility(View.GONE);

		// 为输入框设置监听器，实时监听搜索
		searchBar.setOnTextWatcher(new SearchBar.OnTextWatcher() {

			@Override
			public void onTextChanged(View view, CharSequence s, int start,
					int before, int count) {
				// Null or empty input hides both choices, which matches their initial GONE state.
				if (s == null || s.length() == 0) {
					searchSubLayout.setVisibility(View.GONE);
				} else {
					searchSubLayout.setVisibility(View.VISIBLE);
					// Typing abc shows "abc", in double quotes, on both the personal and public
					// choices.
					String temp = "\"" + s + "\"";
					personalLib.setText(temp);
					publicLib.setText(temp);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back:
			killMe();
			break;
		// The keyword is read from the search bar at click time, not from the last text change.
		case R.id.search_item_1:
			// 跳转到搜索页
			intentToSubActivity(Type.SearchType.PRIVATE,
					searchBar.getContent());
			break;
		case R.id.search_item_2:
			// 跳转到搜索页
			intentToSubActivity(Type.SearchType.PUBLIC, searchBar.getContent());
			break;
		}

	}

	/**
	 * 关闭当前Activity
	 */
	private void killMe() {
		this.finish();
		overridePendingTransition(R.anim.anim_in_from_left,
				R.anim.anim_out_to_right);
	}

	/**
	 * 从当前Activity跳转到CategorySearchSub
	 * 
	 * @param type
	 *            搜索的库
	 * @param content
	 *            搜索关键字
	 * 
	 * @see CategorySearchSub
	 */
	private void intentToSubActivity(Type.SearchType type, String content) {
		// 填充需要传递的数据
		Bundle bundle = new Bundle();
		// The keyword is passed under "content" and the library under "type".
		bundle.putString("content", content);
		switch (type) {
		// 如果搜索的是公共文档库
		case PUBLIC:
			// Public maps to 0 and private to 1 in the "type" extra.
			bundle.putInt("type", 0);
			break;
		// 如果搜索的是私人文档库
		case PRIVATE:
			bundle.putInt("type", 1);
			break;
		}
		// 填充Intent并跳转
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(CategorySearch.this, CategorySearchSub.class);
		startActivity(intent);
		// Entering slides in from the right; killMe uses the opposite pair of animations when
		// closing.
		overridePendingTransition(R.anim.anim_in_from_right,
				R.anim.anim_out_to_left);
	}

}
