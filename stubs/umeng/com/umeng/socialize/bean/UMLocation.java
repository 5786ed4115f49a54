// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.bean;

public class UMLocation {
	private final double latitude;
	private final double longitude;

	public UMLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
