/*
 * Shows a static password-recovery screen: a title bar whose only active control is the left back
 * button, and a tips panel filled from string resources. Pressing back closes the activity with a
 * slide-out animation, while the title and the hidden right button do nothing.
 */
package com.altavex.slide.auth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.altavex.slide.R;
import com.altavex.slide.view.Tips;
import com.altavex.slide.view.TitleBar;

public class AcountFindPassword extends Activity {

	private TitleBar titleBar;
	private Tips tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
	}

	private void initUI() {

		// Window features must be requested before setContentView, so this call has to stay first
		// in initUI or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏

		setContentView(R.layout.activity_acount_find_password);

		// ----View
		titleBar = (TitleBar) findViewById(R.id.titleBar);

		titleBar.setLeftButtonVisibility(View.VISIBLE);
		titleBar.setRightButtonVisibility(View.INVISIBLE);

		titleBar.setLeftButtonText(getString(R.string.back));
		titleBar.setTitle(getString(R.string.user_find_password));

		titleBar.setMyOnClickListener(myOnClickListener);

		tips = (Tips) findViewById(R.id.tips);
		tips.setTipsTitle(getString(R.string.tips_warmly));
		tips.setContent(getString(R.string.tips_find_password));
	}

	private TitleBar.MyOnClickListener myOnClickListener = new TitleBar.MyOnClickListener() {
		@Override
		public void onTitleClicked(String title) {
		}

		@Override
		public void onRightButtonClicked() {
		}

		@Override
		public void onLeftButtonClicked() {
			AcountFindPassword.this.finish();
			// This is called right after finish so the closing screen uses these left-to-right
			// animations instead of the default transition.
			AcountFindPassword.this.overridePendingTransition(
					R.anim.anim_in_from_left, R.anim.anim_out_to_right);
		}
	};

}
