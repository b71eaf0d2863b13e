/*
 * Caches, once at class load, whether the device runs API level O or newer, and O_MR1 or newer.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.os.Build;

public final class AndroidVersion {
   public static final boolean isOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
   public static final boolean isOreoMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
}
