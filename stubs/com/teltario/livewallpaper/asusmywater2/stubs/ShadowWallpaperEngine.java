/*
 * Stand-in for the system's wallpaper host, which attaches engines on a phone: with no host,
 * WallpaperService.Engine.isPreview() has nothing to ask. It answers false unless a caller set
 * preview. Applied through robolectric.properties.
 */
package com.teltario.livewallpaper.asusmywater2.stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    public static boolean preview = false;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
