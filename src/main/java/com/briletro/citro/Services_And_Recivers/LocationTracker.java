/*
 * Takes a single position reading in the constructor and never asks for updates, so the reading
 * does not change afterwards. The getters return 0 when no provider had a location, so callers
 * should check canGetLocation first.
 */
package com.briletro.citro.Services_And_Recivers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * One reading of the device's position: the newest last known location of the GPS and network
 * providers, taken when the tracker is made.
 */
public class LocationTracker {
	private LocationManager locationManager;
	private Location location;

	public LocationTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The order of providers matters only when two fixes have the same time. The comparison
		// below is strict, so the GPS fix wins a tie.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				// For example, a GPS fix with time 1000 and a network fix with time 5000 leaves
				// the network fix as the reading.
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission or no such provider: no reading from it
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// 0 is also a real latitude, so only canGetLocation can tell a missing reading apart from
		// a true 0.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	/** Ends the use of the location service; the tracker gives no reading after this. */
	public void stopUsingGPS() {
		// After this, canGetLocation returns false and both getters return 0.
		location = null;
		locationManager = null;
	}
}
