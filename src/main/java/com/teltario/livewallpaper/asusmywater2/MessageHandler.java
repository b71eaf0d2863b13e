/*
 * Applies loader results and visibility changes on this handler's thread. Message 1 hands a whale
 * bitmap to the renderer. Message 2 hands over a scene texture with its id and its day or night
 * flag. Message 3 turns the rotation listener on or off to match visibility. A bitmap that arrives
 * while it cannot be shown is recycled, and the loader is woken so it can carry on.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class MessageHandler extends Handler {
    private GLWaterEngine engine;

    MessageHandler(GLWaterEngine engine) {
	this.engine = engine;
    }

    @Override
    public final void handleMessage(Message msg) {
	switch (msg.what) {
	case 1:
	    if (IcebergPaperService.DBG) {
		Log.d("IcebergPaperService", "mHandler - load whale bitmap. mIsLive = " + engine.surfaceReady + " mVisible = " + engine.mVisible);
	    }
	    LoadResult loadResult = (LoadResult) msg.obj;
	    Bitmap whaleBitmap = loadResult.bitmap;
	    // While hidden, the bitmap is recycled instead of handed over. With a ready surface the
	    // whale is reloaded again, and the loader is always told through wakeUp.
	    if (!engine.mVisible) {
		if (whaleBitmap != null) {
		    whaleBitmap.recycle();
		}
		if (engine.surfaceReady) {
		    engine.renderer.reloadWhale();
		    if (IcebergPaperService.DBG) {
			Log.d("IcebergPaperService", "mHandler - reload whale again");
		    }
		}
		engine.bitmapLoader.wakeUp();
		return;
	    }
	    engine.renderer.setWhaleBitmap(whaleBitmap);
	    break;
	case 2:
	    LoadResult res = (LoadResult) msg.obj;
	    Bitmap bm = res.bitmap;
	    if (IcebergPaperService.DBG) {
		Log.d("IcebergPaperService", "mHandler - MSG_LOAD_BITMAP- id=" + res.id + " mIsLive = " + engine.surfaceReady + " mVisible = " + engine.mVisible);
	    }
	    // Textures need both a ready surface and visibility. Otherwise the bitmap is freed at once
	    // rather than held.
	    if (!engine.surfaceReady || !engine.mVisible) {
		if (bm != null) {
		    bm.recycle();
		}
		engine.bitmapLoader.wakeUp();
		if (IcebergPaperService.DBG) {
		    Log.d("IcebergPaperService", "mHandler - MSG_LOAD_BITMAP- not load texture");
		}
		return;
	    }
	    int id = res.id;
	    // The renderer takes the night flag as an int, with 1 meaning a night texture.
	    int nightTexture = res.nightMode ? 1 : 0;
	    engine.renderer.loadTexture(bm, id, nightTexture);
	    break;
	case 3:
	    // mVisible is read when the message runs, not when it was sent, so the latest visibility
	    // wins.
	    if (engine.mVisible) {
		engine.rotationListener.enable();
	    } else {
		engine.rotationListener.disable();
	    }
	    break;
	}
    }
}
