package com.altavex.slide.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.altavex.slide.SlideApplication;

/**
 * Keeps SlideApplication.latitude/longitude at the phone's position (0.0 while unknown), from the
 * network provider or else GPS. All instances share one listener, so repeated starts do not pile
 * up registrations.
 */
public class MyLocationProvider {

	private static final long MIN_TIME = 60000;
	private static final float MIN_DISTANCE = 100;

	private static Location lastLocation;

	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private LocationManager locationManager;

	public MyLocationProvider(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Registers for updates from the best enabled provider; callbacks come on the main thread. */
	public void startLocation() {
		String provider = getProvider();
		if (provider != null) {
			locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener,
					Looper.getMainLooper());
		}
	}

	/** Takes the last known fix of the enabled providers when newer than the one held. */
	public void updateListener() {
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
					setLocation(location);
				}
			}
		}
	}

	/** The last fix, or null when none has come yet. */
	public Location getLocation() {
		return lastLocation;
	}

	private String getProvider() {
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		}
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		return null;
	}

	private static void setLocation(Location location) {
		lastLocation = location;
		SlideApplication.latitude = location.getLatitude();
		SlideApplication.longitude = location.getLongitude();
	}
}
