/*
 * Binder callback registered with the window manager; on each rotation change it calls every
 * listener held by the owning RotationWatcherManager.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.view.IRotationWatcher;

import java.util.Iterator;

final class RotationDispatcher extends IRotationWatcher.Stub
{
    private RotationWatcherManager owner;

    RotationDispatcher(final RotationWatcherManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onRotationChanged(int rotation) {
        // The list is copy-on-write, so listeners added or removed during dispatch do not disturb
        // this iteration.
        final Iterator<OnRotationListener> iterator = this.owner.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRotationChanged(rotation);
        }
    }

}
