/*
 * On every broadcast it receives, logs the action and posts message 0 on the engine's location
 * handler.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ScreenStateReceiver extends BroadcastReceiver {
    private GLWaterEngine engine;

    ScreenStateReceiver(GLWaterEngine engine) {
	this.engine = engine;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
	Log.d("IcebergPaperService", "action = " + intent.getAction());
	// Removing pending message 0 first leaves only one queued at a time.
	engine.locationHandler.removeMessages(0);
	engine.locationHandler.sendEmptyMessage(0);
    }
}
