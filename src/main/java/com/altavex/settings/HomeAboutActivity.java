/*
 * The About screen, which shows a title bar whose only working button is back and fills the
 * version line from the installed package.
 */
package com.altavex.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.view.TitleBar;

/**
 * 关于: the app's logo, name, a few words about it and the installed version.
 */
public class HomeAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.home_about);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftButtonVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where it is in
		// the layout.
		titleBar.setRightButtonVisibility(View.INVISIBLE);
		titleBar.setLeftButtonText(getString(R.string.back));
		titleBar.setTitle(getString(R.string.about));
		titleBar.setMyOnClickListener(new TitleBar.MyOnClickListener() {
			@Override
			public void onTitleClicked(String title) {
			}

			@Override
			public void onRightButtonClicked() {
			}

			@Override
			public void onLeftButtonClicked() {
				finish();
				// Plays the slide-out-to-the-right transition for the screen that is closing,
				// matching how it was entered.
				overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
			}
		});

		// Reads versionName of this app's own package, so the line reads as the version label plus
		// a space plus, for example, "2.1". If the lookup fails, the view keeps whatever text the
		// layout gave it.
		try {
			((TextView) findViewById(R.id.version)).setText(getString(R.string.version) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
