/*
 * Shows a settings row with its own layout and a head picture taken from a stored Uri, or a
 * default drawable when none is set. setHeadIcon stores the Uri and asks the preference to rebind,
 * and onBindView then applies it.
 */
package com.altavex.slide.view;

import android.content.Context;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altavex.slide.R;

/**
 * "我"设置页的头像行: 标题 + 头像(下载后的图片, 没有时显示默认头像).
 */
public class HeadIconPreference extends Preference {

	private Uri headIcon;

	public HeadIconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.pref_me_item_head_icon, parent,
				false);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView imageView = (ImageView) view.findViewById(R.id.myicon);
		// A layout without the myicon view leaves the row as the superclass bound it.
		if (imageView == null) {
			return;
		}
		if (headIcon != null) {
			imageView.setImageURI(headIcon);
		} else {
			imageView.setImageResource(R.drawable.user_icon_default);
		}
	}

	/** kept and shown whenever the row is bound, so it may come before the row exists */
	public void setHeadIcon(Uri uri) {
		headIcon = uri;
		notifyChanged();
	}
}
