package com.teltario.livewallpaper.asusmywater2;

import android.app.AlertDialog;
import android.os.SystemProperties;
import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service the system binds. Each wallpaper instance gets its own GLWaterEngine.
 */
public final class IcebergPaperService extends WallpaperService
{
    static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;
    /**
     * The not-supported dialog, shared by all engines so that it is shown only once.
     */
    static AlertDialog notSupportDialog;

    @Override
    public final Engine onCreateEngine() {
        return new GLWaterEngine(this);
    }
}
