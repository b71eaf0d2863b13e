/*
 * Plain holder for one decode request and where to deliver its result.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.os.Handler;

final class LoadRequest
{
    boolean nightMode;
    int what;
    Handler handler;
    int id;
    
    LoadRequest(final AsyncBitmapLoader loader) {
    }
}
