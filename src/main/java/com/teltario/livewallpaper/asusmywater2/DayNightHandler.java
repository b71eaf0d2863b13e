/*
 * Handles day/night and location messages for the wallpaper engine. Message 0 recomputes twilight
 * and, in theme mode 0, passes the night flag to the renderer. Message 1 registers the network and
 * passive location listeners; while either one is still unregistered, it posts message 1 again on
 * the engine's location handler after a growing delay. Message 2 refreshes the location or the
 * twilight. Once the last network request is over thirty minutes old, it also drops the network
 * listener and falls into the message 1 path to register it again. The two flags and the request
 * time carry over between messages.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

final class DayNightHandler extends Handler {
    /**
     * Uptime in milliseconds of the last network registration. Message 2 compares it against a
     * 1800000 ms (thirty minute) window.
     */
    private long lastNetworkRequest = -1800000L;
    private GLWaterEngine engine;
    /**
     * Whether each listener is registered. A flag is set before its request and cleared again if
     * the request throws SecurityException.
     */
    private boolean networkRequested, passiveRequested;

    DayNightHandler(GLWaterEngine engine) {
	this.engine = engine;
    }

    @Override
    public final void handleMessage(Message msg) {
	if (IcebergPaperService.DBG) {
	    Log.d("IcebergPaperService", "mDayNightModeHandler - message=" + msg + " this=" + this);
	}
	switch (msg.what) {
	case 0:
	    engine.updateTwilight();
	    if (IcebergPaperService.DBG) {
		Log.d("IcebergPaperService", "mDayNightModeHandler- mCurrentNightMode=" + engine.useNightTexture + " mComputedNightMode=" + engine.nightMode);
	    }
	    if (engine.themeMode == 0) {
		int nightMode = engine.nightMode ? 1 : 0;
		if (engine.renderer != null) {
		    engine.renderer.setNightMode(nightMode);
		}
	    }
	    break;
	case 2:
	    // When retrieveLocation returns false, twilight is still recomputed here.
	    if (!engine.retrieveLocation()) {
		if (IcebergPaperService.DBG) {
		    Log.d("IcebergPaperService", "Display time update but no location");
		}
		engine.updateTwilight();
	    }
	    if (networkRequested) {
		// The network listener is re-registered only when thirty minutes have passed since the
		// last request, or at once in test-location mode. Otherwise the message ends here.
		if (lastNetworkRequest + 1800000L < SystemClock.elapsedRealtime() || WallpaperSettings.getInstance().testLocation) {
		    networkRequested = false;
		    engine.locationManager.removeUpdates(engine.networkListener);
		    if (IcebergPaperService.DBG) {
			Log.d("IcebergPaperService", "mDayNightModeHandler - removeUpdates network listener");
		    }
		    //fall through
		} else {
		    Log.d("IcebergPaperService", "mDayNightModeHandler - don't request update");
		    return;
		}
	    } else {
		return;
	    }
	// Reached either directly or by falling through from message 2 after the network listener was
	// removed.
	case 1:
	    boolean networkEnabled = false;
	    boolean passiveEnabled = false;
	    try {
		networkEnabled = engine.locationManager.isProviderEnabled("network");
	    } catch (Exception e) {}
	    if (!networkRequested && networkEnabled) {
		networkRequested = true;
		lastNetworkRequest = SystemClock.elapsedRealtime();
		long minTime;
		if (WallpaperSettings.getInstance().testLocation) {
		    minTime = WallpaperSettings.getInstance().locationInterval;
		} else {
		    // Outside test mode, the network provider is asked for updates at most once a day
		    // (86400000 ms).
		    minTime = 24 * 60 * 60 * 1000;
		}
		try {
		    engine.locationManager.requestLocationUpdates("network", minTime, 0.0F, engine.networkListener);
		} catch (SecurityException e) {
		    // Without the location permission the request is tried again below.
		    networkRequested = false;
		}
	    }
	    try {
		passiveEnabled = engine.locationManager.isProviderEnabled("passive");
	    } catch (Exception e) {}
	    if (!passiveRequested && passiveEnabled) {
		passiveRequested = true;
		try {
		    engine.locationManager.requestLocationUpdates("passive", 0L, 20000.0F, engine.passiveListener);
		} catch (SecurityException e) {
		    passiveRequested = false;
		}
	    }
	    // Retry backoff: each retry multiplies the previous delay by 1.5, capped at 900000 ms. A
	    // message with no stored interval reads 0 and so gets 5000 ms; the retries after that wait
	    // 7500 ms, then 11250 ms, and so on.
	    if (!networkRequested || !passiveRequested) {
		long lastTimeOut = msg.getData().getLong("LAST_UPDATE_INTERVAL");
		long timeOut = (long) (1.5D * lastTimeOut);
		if (timeOut == 0L) {
		    timeOut = 5000L;
		} else if (timeOut > 900000L) {
		    timeOut = 900000L;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("LAST_UPDATE_INTERVAL", timeOut);
		Message message = engine.locationHandler.obtainMessage(1);
		message.setData(bundle);
		engine.locationHandler.sendMessageDelayed(message, timeOut);
		return;
	    }
	}
    }
}
