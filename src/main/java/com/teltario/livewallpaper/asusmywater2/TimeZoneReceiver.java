package com.teltario.livewallpaper.asusmywater2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Airplane mode and time zone changes refresh the location and twilight through what-2. Pending
 * what-2 messages are cleared first, so at most one is queued.
 */
final class TimeZoneReceiver extends BroadcastReceiver {
    private GLWaterEngine engine;

    TimeZoneReceiver(GLWaterEngine engine) {
	this.engine = engine;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
	Log.d("IcebergPaperService", "action = " + intent.getAction());
	engine.locationHandler.removeMessages(2);
	engine.locationHandler.sendEmptyMessage(2);
    }
}
