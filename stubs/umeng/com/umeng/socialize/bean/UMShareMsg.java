// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

/** Text, optional location and media of one post. */
public class UMShareMsg {
	public String text;
	public UMLocation location;
	private UMediaObject mediaData;

	public void setMediaData(UMediaObject mediaData) {
		this.mediaData = mediaData;
	}
}
