/*
 * Opens the settings screen's about dialog, which is dialog id 1, when the bound preference is
 * clicked. It then reports the click as handled.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.preference.Preference;

final class AboutClickListener
    implements Preference.OnPreferenceClickListener {
    private IcebergSettings settings;

    AboutClickListener(IcebergSettings settings) {
	this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
	settings.showDialog(1);
	return true;
    }
}
