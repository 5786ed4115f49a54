// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.media;

public class UMRichMedia implements UMediaObject {
	private final byte[] data;
	private final MediaType mediaType;

	public UMRichMedia(byte[] data, MediaType mediaType) {
		this.data = data;
		this.mediaType = mediaType;
	}
}
