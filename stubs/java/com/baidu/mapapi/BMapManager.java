// A plain stand-in for the outside map SDK, which cannot be had here. It holds one
// MKLocationManager, which reports what Android's own LocationManager knows; start/stop/destroy
// turn its updates on and off. The key is not checked.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, Object listener) {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		if (locationManager != null) {
			locationManager.start();
		}
		return locationManager != null;
	}

	public boolean stop() {
		if (locationManager != null) {
			locationManager.stop();
		}
		return locationManager != null;
	}

	public void destroy() {
		stop();
		locationManager = null;
	}
}
