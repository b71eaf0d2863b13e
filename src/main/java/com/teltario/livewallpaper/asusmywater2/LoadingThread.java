/*
 * Drains the loader's queue: it takes requests until the queue is empty, processes each in turn
 * and then exits.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.util.Log;

public final class LoadingThread extends Thread
{
    private AsyncBitmapLoader owner;
    
    public LoadingThread(final AsyncBitmapLoader owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        while (true) {
            // processRequest blocks until wakeUp, so this loop handles only one request at a time.
            final LoadRequest request = this.owner.takeRequest();
            if (request == null) {
                break;
            }
            this.owner.processRequest(request);
        }
        Log.d("AsyncBitmapLoader", "LoadingThread - no request");
    }
}
