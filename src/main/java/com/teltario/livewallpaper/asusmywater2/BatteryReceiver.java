/*
 * Turns battery-changed broadcasts into scene updates. The charging status turns the scene's
 * effects on or off. The charge percentage, or a fixed override from the settings, becomes the
 * water state's sensitivity.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver {
    private GLWaterEngine engine;

    BatteryReceiver(GLWaterEngine engine) {
	this.engine = engine;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
	if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
	    int level = intent.getIntExtra("level", 0);
	    int scale = intent.getIntExtra("scale", 100);
	    int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
	    engine.scene.setEffectsEnabled(status == BatteryManager.BATTERY_STATUS_CHARGING);
	    WaterState waterState = engine.scene.state;
	    // Charge as a percentage of full. For example, level 45 on scale 50 gives 90. Integer
	    // division truncates, so level 1 on scale 3 gives 33.
	    int sensitivity = level * 100 / scale;
	    // A non-negative batteryLevel setting replaces the battery value. Otherwise the percentage
	    // is kept within 5..96.
	    if (WallpaperSettings.getInstance().batteryLevel >= 0) {
		waterState.sensitivity = WallpaperSettings.getInstance().batteryLevel;
	    } else {
		waterState.sensitivity = MathUtil.clampInt(sensitivity, 5, 96);
	    }
	}
    }
}
