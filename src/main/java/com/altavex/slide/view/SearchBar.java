/*
 * Builds a search field from an inflated layout that holds an EditText and a clear button, and
 * serves as both the text watcher and the click listener for them. Each text change first sets the
 * clear button's visibility: it is gone when the text is empty and visible otherwise. The change
 * is then forwarded, with this bar passed as the view, to the OnTextWatcher given through
 * setOnTextWatcher, if one was set.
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

import com.altavex.slide.R;

/**
 * 搜索输入框, 带清除按钮; 输入变化转给OnTextWatcher.
 */
public class SearchBar extends LinearLayout implements TextWatcher, View.OnClickListener {

	private EditText editText;
	private View deleteView;
	private OnTextWatcher onTextWatcher;

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.ui_searchmain, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		editText = (EditText) view.findViewById(R.id.et_searchtext_search);
		deleteView = view.findViewById(R.id.search_delete);
		editText.addTextChangedListener(this);
		deleteView.setOnClickListener(this);
	}

	public void setOnTextWatcher(OnTextWatcher onTextWatcher) {
		this.onTextWatcher = onTextWatcher;
	}

	public String getContent() {
		return editText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// Emptying the text fires onTextChanged, so the clear button hides itself and the listener
		// hears of the change like any other edit.
		editText.setText("");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		deleteView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		if (onTextWatcher != null) {
			onTextWatcher.onTextChanged(this, s, start, before, count);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public interface OnTextWatcher {
		void onTextChanged(View view, CharSequence s, int start, int before, int count);
	}
}
