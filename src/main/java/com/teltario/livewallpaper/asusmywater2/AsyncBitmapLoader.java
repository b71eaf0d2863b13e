/*
 * Decodes sprite bitmaps off the caller's thread, one at a time, and hands each result back
 * through a Handler. addRequest queues a request under the shared lock and starts a LoadingThread
 * when none is alive. That thread pulls requests with takeRequest and runs processRequest for each
 * one. processRequest posts a LoadResult to the request's handler and then blocks until wakeUp is
 * called, so the receiver must call wakeUp once it has used the result or the queue stalls.
 * removeRequest drops queued requests that have not been taken yet.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public final class AsyncBitmapLoader
{
    /**
     * Set only by the first getInstance call; contexts passed later are ignored.
     */
    private static Context appContext;
    private static AsyncBitmapLoader instance;
    /**
     * Guards the request queue and loadingThread; it is separate from the instance monitor that
     * processRequest waits on.
     */
    private static Object lock;
    /**
     * True when the system property ro.debuggable is 1; gates the verbose logs.
     */
    private static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;
    /**
     * Cleared by takeRequest when the queue runs dry, so addRequest knows to start a new thread.
     */
    private static Thread loadingThread = null;
    /**
     * Every access to this queue goes through lock.
     */
    private Queue requests = new LinkedList();
    
    static {
        AsyncBitmapLoader.lock = new Object();
    }
    
    /**
     * Creates the singleton on first call and keeps that call's context for all later decoding.
     */
    public static AsyncBitmapLoader getInstance(final Context appContext) {
        if (AsyncBitmapLoader.instance == null) {
            AsyncBitmapLoader.instance = new AsyncBitmapLoader();
            AsyncBitmapLoader.appContext = appContext;
        }
        return AsyncBitmapLoader.instance;
    }
    
    /**
     * Runs on the loading thread. Night mode picks row 1 of TileLayout.spriteIds and day mode row
     * 0. An entry of -1 yields a null bitmap, which is still delivered. The monitor is held until
     * wait, so the next request cannot start before wakeUp notifies.
     */
    synchronized void processRequest(final LoadRequest loadRequest) {
        final int mode = loadRequest.nightMode ? 1 : 0;
        Bitmap bitmap;
        // For example, id 6 in day mode maps to -1, so nothing is decoded.
        if (TileLayout.spriteIds[mode][loadRequest.id] != -1) {
            bitmap = TextureLoader.decodeScaledBitmap(AsyncBitmapLoader.appContext, TileLayout.spriteIds[mode][loadRequest.id], true);
        }
        else {
            bitmap = null;
        }
        // The reply carries the request's what code, which lets the handler tell replies apart and
        // is the key removeRequest matches on.
        final Message message = loadRequest.handler.obtainMessage(loadRequest.what);
        final LoadResult result = new LoadResult(this);
        result.id = loadRequest.id;
        result.nightMode = loadRequest.nightMode;
        result.bitmap = bitmap;
        message.obj = result;
        loadRequest.handler.sendMessage(message);
        Log.d("AsyncBitmapLoader", "processRequest sendMessage - handler =" + loadRequest.handler + " id=" + loadRequest.id + " nightmode=" + loadRequest.nightMode);
        try {
            Log.d("AsyncBitmapLoader", "processRequest - wait for the handler finish processing the feedback");
            // wakeUp is synchronized on this same monitor, so it cannot run until wait releases
            // it, and its notify is not lost even if the handler replies at once.
            this.wait();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the head request, or null when the queue is empty; null ends the loading thread's
     * loop.
     */
    final LoadRequest takeRequest() {
        synchronized (AsyncBitmapLoader.lock) {
            LoadRequest loadRequest;
            try {
                loadRequest = (LoadRequest)this.requests.remove();
            }
            catch (NoSuchElementException ex) {
                loadRequest = null;
                // The thread is ending: addRequest, which checks under the same lock, starts a new one.
                AsyncBitmapLoader.loadingThread = null;
            }
            return loadRequest;
        }
    }
    
    /**
     * True while a loading thread exists and has not yet finished its run.
     */
    public static boolean isLoading() {
        boolean loading;
        if (AsyncBitmapLoader.loadingThread != null && AsyncBitmapLoader.loadingThread.isAlive()) {
            loading = true;
        }
        else {
            loading = false;
        }
        if (AsyncBitmapLoader.DBG) {
            Log.d("AsyncBitmapLoader", "isLoadting = " + loading);
        }
        return loading;
    }
    
    public final synchronized void wakeUp() {
        Log.d("AsyncBitmapLoader", "notify to process next request");
        this.notify();
    }
    
    /**
     * Requests are served in the order they are added.
     */
    public final void addRequest(final int what, final int id, final boolean nightMode, final Handler handler) {
        if (AsyncBitmapLoader.DBG) {
            Log.d("AsyncBitmapLoader", "addRequest id = " + id);
        }
        final LoadRequest loadRequest = new LoadRequest(this);
        loadRequest.id = id;
        loadRequest.nightMode = nightMode;
        loadRequest.handler = handler;
        loadRequest.what = what;
        synchronized (AsyncBitmapLoader.lock) {
            this.requests.add(loadRequest);
            // Starts a thread when none exists or the previous one has exited. The check runs
            // under the same lock that takeRequest uses to clear loadingThread.
            if (AsyncBitmapLoader.loadingThread == null || !AsyncBitmapLoader.loadingThread.isAlive()) {
                if (AsyncBitmapLoader.DBG) {
                    Log.d("AsyncBitmapLoader", "new sLoadingThread");
                }
                (AsyncBitmapLoader.loadingThread = new LoadingThread(this)).start();
            }
        }
    }
    
    /**
     * Removes each queued request whose handler equals the given one and whose what matches. A
     * request already taken by the loading thread is not affected.
     */
    public final void removeRequest(final Handler handler, final int what) {
        synchronized (AsyncBitmapLoader.lock) {
            Iterator<LoadRequest> iterator = this.requests.iterator();
            while (iterator.hasNext()) {
                final LoadRequest loadRequest = iterator.next();
                if (loadRequest.handler.equals(handler) && loadRequest.what == what) {
                    if (AsyncBitmapLoader.DBG) {
                        Log.d("AsyncBitmapLoader", "removeRequest - handler=" + handler + " id=" + loadRequest.id);
                    }
                    this.requests.remove(loadRequest);
                    // After each removal the iterator is rebuilt from the start, because removing
                    // through the queue invalidates the old iterator.
                    iterator = this.requests.iterator();
                }
            }
        }
    }
}
