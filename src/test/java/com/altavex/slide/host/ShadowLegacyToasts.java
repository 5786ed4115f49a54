package com.altavex.slide.host;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host shim: on a device a text toast of an app targeting an SDK below 30 has its view (a LinearLayout holding the
 * message), which the app decorates; Robolectric's toast has none. This one keeps Robolectric's record and adds the view.
 */
@Implements(Toast.class)
public class ShadowLegacyToasts extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout view = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setText(text);
		view.addView(message);
		toast.setView(view);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getString(resId), duration);
	}
}
