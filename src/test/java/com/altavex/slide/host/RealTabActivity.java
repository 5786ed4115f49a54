package com.altavex.slide.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host shim: Robolectric's own TabActivity shadow hands out a detached TabHost; this one lets the framework's
 * TabActivity run, so PptHomeActivity's tabs start their activities as on a phone.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
