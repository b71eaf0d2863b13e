/*
 * Carries a decoded bitmap, its sprite id and its mode back to the requesting handler, and offers
 * a dimension lookup.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.Context;
import android.graphics.Bitmap;

public class LoadResult
{
    Bitmap bitmap;
    int id;
    boolean nightMode;
    
    public LoadResult(final AsyncBitmapLoader loader) {
    }
    
    /**
     * Reads a pixel size from a dimension resource and falls back to 25 when the lookup throws.
     */
    static int getPixelSize(final Context context) {
        int dimensionPixelSize;
        try {
            dimensionPixelSize = context.getResources().getDimensionPixelSize(2131296256);
        }
        catch (Exception ex) {
            dimensionPixelSize = 25;
        }
        return dimensionPixelSize;
    }
}
