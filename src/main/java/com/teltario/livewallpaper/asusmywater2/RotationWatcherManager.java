/*
 * Lets several listeners share one rotation watcher registered with the system window manager. The
 * first addListener creates a RotationDispatcher and registers it through reflection, choosing the
 * method signature by platform level; later listeners reuse that registration. If registration
 * throws, the watcher is dropped and the listener that triggered it is removed, so a later
 * addListener tries again. removeListener only drops a listener and leaves the watcher registered.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.Context;
import android.os.ServiceManager;
import android.util.Log;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.IWindowManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RotationWatcherManager 
{
    private static RotationWatcherManager instance;
    /**
     * Read by RotationDispatcher from binder callbacks; being copy-on-write, it can be iterated
     * while listeners change.
     */
    List listeners;
    /**
     * Set before registration is tried and reset to null if registration fails, so non-null means
     * a registration was made.
     */
    private IRotationWatcher rotationWatcher;
    
    static {
        RotationWatcherManager.instance = null;
    }
    
    public RotationWatcherManager() {
        this.rotationWatcher = null;
        this.listeners = new CopyOnWriteArrayList();
    }
    
    /**
     * Lazily creates one shared manager; the constructor is public too, so separate managers can
     * exist.
     */
    public static RotationWatcherManager getInstance() {
        if (RotationWatcherManager.instance == null) {
            RotationWatcherManager.instance = new RotationWatcherManager();
        }
        return RotationWatcherManager.instance;
    }
    
    public final void removeListener(final OnRotationListener onRotationListener) {
        this.listeners.remove(onRotationListener);
    }
    
    /**
     * On O and later, context must expose a getDisplay method, because the display id is taken
     * from it.
     */
    public final void addListener(final OnRotationListener onRotationListener, final Context context) {
        this.listeners.add(onRotationListener);
        if (this.rotationWatcher == null) {
            try {
                this.rotationWatcher = new RotationDispatcher(this);
                final IWindowManager windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
                if (AndroidVersion.isOreo) {
                    // From Android O on, watchRotation takes a display id and is reached by reflection
                    final int displayId = ((Display)context.getClass().getMethod("getDisplay").invoke(context)).getDisplayId();
                    windowManager.getClass().getMethod("watchRotation", IRotationWatcher.class, Integer.TYPE).invoke(windowManager, this.rotationWatcher, displayId);
                    Log.v("RotationWatcher", "SDK version is above Android O, use IWindowManager.watchRotation(IRotationWatcher watcher, int displayId)");
                } else {
                    // Before O, watchRotation takes only the watcher; it is gone from the SDK compiled against
                    windowManager.getClass().getMethod("watchRotation", IRotationWatcher.class).invoke(windowManager, this.rotationWatcher);
                }
            }
            catch (Exception ex) {
                Log.w("RotationWatcher", "Fail to register rotation watcher:" + ex.toString());
                // Clearing the watcher lets the next addListener retry the registration.
                this.rotationWatcher = null;
                this.listeners.remove(onRotationListener);
            }
        }
    }
}
