// A plain stand-in for the outside map SDK, which cannot be had here. It hands its listener the
// locations Android's own LocationManager reports: the newest last known location of the enabled
// providers right away, then updates while started. Without the location permission it stays
// silent.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class MKLocationManager {
	private final LocationManager manager;
	private LocationListener listener;
	private boolean started;

	private final android.location.LocationListener updates = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onLocationChanged(location);
			}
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

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener l) {
		listener = l;
		Location last = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location l2 = manager.getLastKnownLocation(provider);
				if (l2 != null && (last == null || l2.getTime() > last.getTime())) {
					last = l2;
				}
			}
		} catch (SecurityException e) {
			return;
		}
		if (last != null && listener != null) {
			listener.onLocationChanged(last);
		}
	}

	/** The SDK's providers (0 GPS, 1 network); here Android's enabled providers are used. */
	public boolean enableProvider(int provider) {
		return true;
	}

	void start() {
		if (started) {
			return;
		}
		try {
			for (String provider : manager.getProviders(true)) {
				// the passive provider would repeat the others' locations
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					manager.requestLocationUpdates(provider, 5000, 0, updates, Looper.getMainLooper());
				}
			}
			started = true;
		} catch (SecurityException e) {
			manager.removeUpdates(updates);
		}
	}

	void stop() {
		manager.removeUpdates(updates);
		started = false;
	}
}
