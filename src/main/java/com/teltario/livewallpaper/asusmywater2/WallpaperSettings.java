/*
 * Holds the wallpaper options as one shared mutable instance with built-in defaults, such as a
 * frameRate of 50 and rotation on. loadSettings refreshes the rotation and day-night options from
 * IcebergSettings; every other field changes only when it is written directly.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.Context;

public final class WallpaperSettings
{
    private static WallpaperSettings instance;
    public int frameRate;
    public int batteryLevel;
    public boolean forceCharge;
    public boolean testTwilight;
    public int twilightInterval;
    public boolean testLocation;
    public int locationInterval;
    public int interval;
    public boolean rotateEnabled;
    public int rotateMode;
    public int dayNightMode;
    
    static {
        WallpaperSettings.instance = null;
    }
    
    /**
     * Defaults only; nothing is read from storage until loadSettings runs.
     */
    public WallpaperSettings() {
        this.frameRate = 50;
        this.batteryLevel = -1;
        this.forceCharge = false;
        this.testTwilight = false;
        this.twilightInterval = -1;
        this.testLocation = false;
        this.locationInterval = 1;
        this.interval = 0;
        this.rotateEnabled = true;
        this.rotateMode = 0;
        this.dayNightMode = 0;
    }
    
    /**
     * Creates the shared instance on first use; the constructor stays public, so other instances
     * can exist apart from it.
     */
    public static WallpaperSettings getInstance() {
        if (WallpaperSettings.instance == null) {
            WallpaperSettings.instance = new WallpaperSettings();
        }
        return WallpaperSettings.instance;
    }
    
    /**
     * Only rotateEnabled, rotateMode and dayNightMode are read here. The other fields keep their
     * current values.
     */
    public final void loadSettings(final Context context) {
        this.rotateEnabled = IcebergSettings.isRotateEnabled(context);
        this.rotateMode = IcebergSettings.getRotateMode(context);
        this.dayNightMode = IcebergSettings.getDayNightMode(context);
    }
}
