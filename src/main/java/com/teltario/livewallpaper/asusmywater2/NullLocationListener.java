/*
 * Location listener that ignores every callback and does not keep the engine passed to its
 * constructor.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NullLocationListener
    implements LocationListener {
    NullLocationListener(GLWaterEngine engine) { }

    @Override
    public final void onLocationChanged(Location location) { }

    @Override
    public final void onProviderDisabled(String provider) { }

    @Override
    public final void onProviderEnabled(String provider) { }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extra) { }
}
