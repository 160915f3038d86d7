// A plain stand-in for the outside map SDK, which cannot be had here: the listener that
// MKLocationManager hands the device's locations to.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
