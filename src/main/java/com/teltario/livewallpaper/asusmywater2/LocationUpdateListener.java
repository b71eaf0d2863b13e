/*
 * Keeps the engine's best-known location up to date from location updates. When a fix counts as a
 * move, it asks the location handler for message 0.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

final class LocationUpdateListener
    implements LocationListener {
    private GLWaterEngine engine;

    LocationUpdateListener(GLWaterEngine engine) {
	this.engine = engine;
    }

    @Override
    public final void onLocationChanged(Location location) {
	boolean locMoved = true;
	boolean locAccurate = true;
	if (IcebergPaperService.DBG) {
	    Log.d("IcebergPaperService", "mLocationlistener - onLocationChanged - location = " + location);
	}
	// A fix counts as a move unless it is older than the stored fix or lies within their combined
	// accuracy radii. For example, two fixes 300 m apart with accuracies of 200 m and 150 m are
	// not a move.
	if (location != null) {
	    if (engine.location == null) {
		locMoved = true;
	    } else if (location.getTime() < engine.location.getTime() || engine.location.distanceTo(location) < engine.location.getAccuracy() + location.getAccuracy()) {
		locMoved = false;
	    }
	} else {
	    locMoved = false;
	}
	if (engine.location != null) {
	    // A smaller accuracy value means a tighter radius. So a more precise fix replaces the
	    // stored one even without a move, but it sends no message.
	    locAccurate = location.getAccuracy() < engine.location.getAccuracy();
	} else {
	    locAccurate = true;
	}
	// The first fix always sets the location and sends message 0.
	if (locMoved || locAccurate) {
	    engine.location = location;
	    if (locMoved) {
		engine.locationHandler.sendEmptyMessage(0);
	    }
	}
    }

    @Override
    public final void onProviderDisabled(String provider) { }

    @Override
    public final void onProviderEnabled(String provider) { }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extra) { }
}
