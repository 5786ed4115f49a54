/*
 * Callback fired by GalleryImageView when a touch ends without a swipe.
 */
package com.altavex.slide.audience.custom;

/**
 * 单击当前Imageview控件且未切换图片时调用本监听器
 *
 */
public interface OnImageClickListener {
	public void onImageClick();
}
