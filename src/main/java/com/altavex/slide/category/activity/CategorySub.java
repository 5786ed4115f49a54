/*
 * Shows a two-column category browser for the key passed as the content extra. Second-level
 * categories come from CategoryMenuHelper's first map by that key. The third-level column is
 * filled from its second map, using the class id of the selected second-level entry, which starts
 * as the first. Each row carries its column level as tag and its list index as id. onClick uses
 * these either to move the highlight and rebuild the third column or to open CategoryDetail with
 * the chosen title and class id.
 */
package com.altavex.slide.category.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.category.control.CategoryMenuHelper;
import com.altavex.slide.category.model.Category;
import com.altavex.slide.category.model.Type.CategoryLevel;
import com.altavex.slide.category.model.Type.ScreenDensity;
import com.altavex.slide.category.util.CommonUtil;
import com.altavex.slide.view.TitleBar;
import com.altavex.slide.view.TitleBar.MyOnClickListener;

import java.util.ArrayList;

public class CategorySub extends Activity implements OnClickListener {

	private TitleBar titleBar;
	private TableLayout layout2;
	private TableLayout layout3;
	/**
	 * Index of the highlighted second-level row. It is static, so it outlives a single instance,
	 * and it is reset to 0 when that column is built or the title bar's left button is used.
	 */
	private static int checked;
	private boolean isDataReady;
	private ArrayList<Category> categorie2;
	private ArrayList<Category> categorie3;

	private ScreenDensity density;

	static {
		checked = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_sub);
		// When no categories are found, neither column is filled and layout2 stays unset.
		isDataReady = isDataReady();
		density = CommonUtil.getScreenDencity(this);
		initUI(isDataReady);
	}

	private void initUI(final boolean isDataReady) {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftButtonVisibility(View.VISIBLE);
		titleBar.setLeftButtonText(getString(R.string.back));
		titleBar.setRightButtonVisibility(View.INVISIBLE);
		layout3 = (TableLayout) findViewById(R.id.row3);
		if (isDataReady) {
			layout2 = (TableLayout) findViewById(R.id.row2);
			appendRaw(layout2, categorie2, CategoryLevel.sub);
			appendRaw(layout3, categorie3, CategoryLevel.thirdly);
		}
		String titleString = getIntent().getExtras().getString("title");
		if (titleString != null) {
			titleBar.setTitle(titleString);
		}
		titleBar.setMyOnClickListener(new MyOnClickListener() {

			@Override
			public void onTitleClicked(String title) {
			}

			@Override
			public void onLeftButtonClicked() {
				checked = 0;
				killMe();
			}

			@Override
			public void onRightButtonClicked() {
			}
		});
	}

	private void appendRaw(TableLayout tableLayout,
			ArrayList<Category> categorie, CategoryLevel level) {
		// Rows from an earlier call are removed, so a new second-level pick replaces the third
		// column. A null list leaves the table empty.
		tableLayout.removeAllViewsInLayout();
		for (int i = 0, length = categorie == null ? 0 : categorie.size(); i < length; i++) {
			Category c = categorie.get(i);
			TableRow tableRow = new TableRow(this);
			TextView titleTextView = new TextView(this);
			titleTextView.setText(c.getClassName());
			titleTextView.setTextColor(Color.BLACK);
			// The size and the height are both in sp, so the text fits the row on any screen.
			titleTextView.setTextSize(15F);
			titleTextView.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
					getResources().getDisplayMetrics()));
			titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			if (CategoryLevel.thirdly == level) {
				titleTextView.setPadding(paddingRight(), 0, 0, 0);
				titleTextView
						.setBackgroundResource(R.drawable.category_line_right);
			} else {
				titleTextView.setPadding(paddingLeft(), 0, 0, 0);
				titleTextView.setBackgroundResource(R.drawable.category_line);
			}
			tableRow.addView(titleTextView);
			tableRow.setTag(level);
			tableRow.setId(i);
			// Only the first second-level row starts highlighted, which matches the categorie3
			// that isDataReady loads for entry 0.
			if (i == 0 && level == CategoryLevel.sub) {
				checked = 0;
				tableRow.setBackgroundColor(getResources().getColor(
						R.color.color_category_third_background));
			}
			tableRow.setOnClickListener(this);
			tableLayout.addView(tableRow);
		}
	}

	/**
	 * Returns true only when the content extra is present and the map holds a list for its trimmed
	 * value.
	 */
	private boolean isDataReady() {
		String key = getIntent().getExtras().getString("content");
		if (key != null) {
			categorie2 = CategoryMenuHelper.getCategorie2().get(key.trim());
			if (categorie2 != null) {
				categorie3 = CategoryMenuHelper.getCategorie3().get(
						categorie2.get(0).getClassId());
			}
		}
		return categorie2 != null;
	}

	@Override
	public void onClick(View v) {
		CategoryLevel level = (CategoryLevel) v.getTag();
		switch (level) {
		case sub:
			// 设置选中;
			int index = v.getId();
			// Example: with row 0 highlighted, tapping row 2 resets row 0's color, highlights row
			// 2, sets checked to 2 and rebuilds the third column from entry 2's class id.
			View view = layout2.getChildAt(checked);
			view.setBackgroundColor(getResources().getColor(
					R.color.color_category_sub_background));
			v.setBackgroundColor(getResources().getColor(
					R.color.color_category_sub_background_hover));
			checked = index;
			if (categorie2 != null) {
				categorie3 = CategoryMenuHelper.getCategorie3().get(
						categorie2.get(index).getClassId());
				appendRaw(layout3, categorie3, CategoryLevel.thirdly);
			}
			break;
		case thirdly:
			if (categorie3 != null) {
				// The row id is its index in categorie3, as set in appendRaw.
				String classId = categorie3.get(v.getId()).getClassId();
				Bundle bundle = new Bundle();
				String nameString = categorie3.get(v.getId()).getClassName();
				bundle.putString("title", nameString);
				bundle.putString("classId", classId);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(CategorySub.this, CategoryDetail.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_in_from_right,
						R.anim.anim_out_to_left);
				Log.e("", categorie3.get(v.getId()).toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		killMe();
	}

	private void killMe() {
		finish();
		overridePendingTransition(R.anim.anim_in_from_left,
				R.anim.anim_out_to_right);
	}

	/**
	 * Indent in pixels for second-level rows, as setPadding takes it. Densities not listed keep
	 * 20, and XHDPI gives 60.
	 */
	private int paddingLeft() {
		int padding = 20;
		switch (density) {
		case LDPI:
			padding = 15;
			break;
		case HDPI:
			padding = 40;
			break;
		case XHDPI:
			padding = 60;
			break;
		case XXHDPI:
			padding = 80;
			break;
		default:
			break;
		}
		return padding;
	}

	/**
	 * Indent in pixels for third-level rows. Densities not listed keep 35, and XXHDPI gives 90.
	 */
	private int paddingRight() {
		int padding = 35;
		switch (density) {
		case LDPI:
			padding = 30;
			break;
		case HDPI:
			padding = 40;
			break;
		case XHDPI:
			padding = 70;
			break;
		case XXHDPI:
			padding = 90;
			break;
		default:
			break;
		}
		return padding;
	}
}
