// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage implements UMediaObject {
	private final File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}
}
