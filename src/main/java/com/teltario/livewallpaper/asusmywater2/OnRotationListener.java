/*
 * Callback for display rotation changes, fanned out by RotationDispatcher.
 */
package com.teltario.livewallpaper.asusmywater2;

public interface OnRotationListener 
{
    void onRotationChanged(final int rotation);
}
