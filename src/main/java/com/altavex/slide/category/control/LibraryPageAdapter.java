/*
 * Pages through a list of views that are built in advance. A page's view is added to the container
 * when the page is instantiated and removed when it is destroyed. The view itself is the page's
 * key object.
 */
package com.altavex.slide.category.control;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 文档库分页(最新/最热/VIP), 每页是一个现成的View.
 */
public class LibraryPageAdapter extends PagerAdapter {

	private List<View> viewList;

	public LibraryPageAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	public void setViewLists(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// A view that is still attached is not added again, because a view can have only one
		// parent.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
