/*
 * Builds the search box of the results screen from an inflated layout. The layout holds a label
 * showing the library type, a switch icon, an EditText and a clear button. The clear button is
 * handled here. Clicks on the label and on the switch icon are passed by view id to an optional
 * MyClickListener, which decides what to do about switching. The chosen type is stored here and
 * shown on the label through setSearchType.
 */
package com.altavex.slide.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.category.model.Type;

/**
 * 搜索结果页的搜索框: 库类型(点击弹出切换) + 输入框 + 清除按钮.
 */
public class SearchBarSub extends LinearLayout implements View.OnClickListener {

	private TextView typeText;
	private EditText editText;
	private View deleteView;
	private Type.SearchType searchType = Type.SearchType.PUBLIC;
	private MyClickListener myClickListener;

	public SearchBarSub(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.ui_searchsub, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		typeText = (TextView) view.findViewById(R.id.search_sub_title);
		editText = (EditText) view.findViewById(R.id.et_searchtext_search);
		deleteView = view.findViewById(R.id.search_delete);
		typeText.setOnClickListener(this);
		view.findViewById(R.id.search_switch).setOnClickListener(this);
		deleteView.setOnClickListener(this);
		// This watcher only shows or hides the clear button; text changes are not forwarded to any
		// listener, unlike in SearchBar.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				deleteView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public String getSearchContent() {
		return editText.getText().toString();
	}

	public void setSearchContent(String content) {
		editText.setText(content);
		// Puts the cursor after the last character, so that typing goes on at the end of the text
		// that was set.
		editText.setSelection(editText.getText().length());
	}

	public EditText getEditText() {
		return editText;
	}

	/** never null: PUBLIC until set */
	public Type.SearchType getSearchType() {
		return searchType;
	}

	public void setSearchType(Type.SearchType searchType) {
		// A null type leaves both the stored type and the label as they were.
		if (searchType == null) {
			return;
		}
		this.searchType = searchType;
		typeText.setText(searchType == Type.SearchType.PRIVATE ? R.string.category_search_personal
				: R.string.category_search_public);
	}

	public void setMyClickListener(MyClickListener myClickListener) {
		this.myClickListener = myClickListener;
	}

	@Override
	public void onClick(View v) {
		// The label and the switch icon share this branch, so the listener tells them apart by the
		// id it receives; it is never called for the clear button.
		if (v == deleteView) {
			editText.setText("");
		} else if (myClickListener != null) {
			myClickListener.onClick(v.getId());
		}
	}

	public interface MyClickListener {
		void onClick(int id);
	}
}
