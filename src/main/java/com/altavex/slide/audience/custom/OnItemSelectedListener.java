/*
 * Callback fired by GalleryImageView after a swipe moves to another image.
 */
package com.altavex.slide.audience.custom;

public interface OnItemSelectedListener {
	/**
	 * 控件切换完时调用
	 */
	public void onItemSelected();
}
