/*
 * A popup offering the public and private libraries, shown under the activity's lib_bar view,
 * which reports the picked choice and its label to a BoxListener. Each open builds a fresh popup,
 * and each close drops it by setting popupWindow to null, so clickPopWindow toggles by checking
 * whether one is showing. Picking a choice closes the popup before the listener is called.
 */
package com.altavex.slide.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.category.model.Type;

/**
 * 文档库切换(公共/私人), 弹框挂在标题栏(lib_bar)下.
 */
public class LibrarySwitch implements View.OnClickListener {

	private Activity activity;
	private BoxListener listener;
	private PopupWindow popupWindow;
	private TextView publicText, privateText;

	/** one switch per activity: the popup belongs to the window of the activity it is given */
	public static LibrarySwitch getLibrarySwitch(Activity activity) {
		// Each call makes a new instance; nothing is cached.
		return new LibrarySwitch(activity);
	}

	private LibrarySwitch(Activity activity) {
		this.activity = activity;
	}

	private void initPopupWindow() {
		View contentView = activity.getLayoutInflater().inflate(
				R.layout.ui_popupmenu_lib_title_switch, null);
		contentView.findViewById(R.id.box_public).setOnClickListener(this);
		contentView.findViewById(R.id.box_personal).setOnClickListener(this);
		publicText = (TextView) contentView.findViewById(R.id.tv_public);
		privateText = (TextView) contentView.findViewById(R.id.tv_personal);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimationMenu);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
	}

	/** dismisses a showing popup; true when one was dismissed */
	public boolean recyclePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Dropping the reference makes the next open rebuild the popup.
			popupWindow = null;
			return true;
		}
		return false;
	}

	private void showPopupWindow() {
		View anchor = activity.findViewById(R.id.lib_bar);
		// Without the bar in the activity's layout, the popup is built but not shown, and the next
		// toggle builds it again.
		if (anchor == null) {
			return;
		}
		View content = popupWindow.getContentView();
		// Measuring first gives the content width needed for centring, since the content has not
		// been laid out yet.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// For a 360 px bar and 200 px content, the x offset is (360 - 200) / 2 = 80.
		try {
			// centred under the bar's title
			popupWindow.showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2, 0);
		} catch (WindowManager.BadTokenException e) {
			// When the window cannot take the popup, it is dropped so the next toggle starts
			// fresh.
			popupWindow = null;
		}
	}

	/** opens the popup, or closes it when it is showing */
	public void clickPopWindow() {
		if (!recyclePopupWindow()) {
			initPopupWindow();
			showPopupWindow();
		}
	}

	public void setOnBoxListener(BoxListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		Type.SearchType type;
		String content;
		switch (v.getId()) {
		case R.id.box_public:
			type = Type.SearchType.PUBLIC;
			content = publicText.getText().toString();
			break;
		case R.id.box_personal:
			type = Type.SearchType.PRIVATE;
			content = privateText.getText().toString();
			break;
		default:
			// Clicks on other views are ignored and the popup stays open.
			return;
		}
		recyclePopupWindow();
		if (listener != null) {
			listener.onBoxClicked(type, content);
		}
	}

	public interface BoxListener {
		void onBoxClicked(Type.SearchType type, String content);
	}
}
