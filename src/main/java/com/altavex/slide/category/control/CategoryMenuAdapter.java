/*
 * Shows one row per Category, with the row's text set to the category's class name. A row's id is
 * its index in the list.
 */
package com.altavex.slide.category.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.category.model.Category;

import java.util.ArrayList;

/**
 * 一级分类菜单: 每行一个分类名, 行号即列表下标.
 */
public class CategoryMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Category> categories;

	public CategoryMenuAdapter(Context context, ArrayList<Category> categories) {
		this.inflater = LayoutInflater.from(context);
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any categories are set.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in. A recycled row keeps its
			// layout, and only its text is replaced.
			convertView = inflater.inflate(R.layout.ui_category_menu_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.textView1);
		name.setText(categories.get(position).getClassName());
		return convertView;
	}
}
