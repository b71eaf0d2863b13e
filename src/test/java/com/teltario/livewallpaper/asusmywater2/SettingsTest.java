/*
 * Opens the settings activity under Robolectric and checks its preferences. The rotation controls
 * shown depend on the sensor features the package manager reports. The day/night list's summary
 * follows a change, and the new mode is saved. The about dialog shows the version text, and the
 * recommendation links lead to the store, or to the web page when no store is installed. Each
 * open() builds a new activity, so feature flags set before it take effect on that screen.
 */
package com.teltario.livewallpaper.asusmywater2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The settings screen. */
public class SettingsTest extends WallpaperTestBase {
    /**
     * System feature names the rotation preferences depend on.
     */
    private static final String ACCELEROMETER = "android.hardware.sensor.accelerometer";
    private static final String GYROSCOPE = "android.hardware.sensor.gyroscope";

    private IcebergSettings open() {
        return Robolectric.setupActivity(IcebergSettings.class);
    }

    @Test
    public void rotateChoicesFollowTheSensorsPresent() {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.setSystemFeature(ACCELEROMETER, true);
        packages.setSystemFeature(GYROSCOPE, true);
        // With both sensors, the mode list appears with Gyroscope selected, and the plain rotate
        // toggle is removed.
        IcebergSettings settings = open();
        ListPreference mode = (ListPreference) settings.findPreference("rotate_mode");
        assertNull(settings.findPreference("rotate"));
        assertArrayEquals(new CharSequence[] { "Accelerometer", "Gyroscope" }, mode.getEntries());
        assertEquals("Gyroscope", mode.getSummary());

        // Accelerometer only: the plain toggle comes back and the mode list goes.
        packages.setSystemFeature(GYROSCOPE, false);
        settings = open();
        assertNotNull(settings.findPreference("rotate"));
        assertNull(settings.findPreference("rotate_mode"));

        // With neither sensor, no rotation control is shown.
        packages.setSystemFeature(ACCELEROMETER, false);
        settings = open();
        assertNull(settings.findPreference("rotate"));
        assertNull(settings.findPreference("rotate_mode"));
    }

    @Test
    public void dayNightSummaryFollowsAChange() {
        ListPreference dayNight = (ListPreference) open().findPreference("daynight_mode");
        assertEquals("Automatic (sunrise and sunset)", dayNight.getSummary());
        // The listener gets the stored value "2"; the summary then shows its entry text, and
        // getDayNightMode reads 2 back through the context.
        dayNight.getOnPreferenceChangeListener().onPreferenceChange(dayNight, "2");
        assertEquals("Always night", dayNight.getSummary());
        assertEquals(2, IcebergSettings.getDayNightMode(context));
    }

    @Test
    public void aboutShowsTheVersion() {
        Preference about = open().findPreference("about");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        // The click's dialog is the one most recently shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView version = dialog.findViewById(R.id.version_text);
        assertEquals("Water Wallpaper 1.0.1", version.getText().toString());
    }

    @Test
    public void recommendationOpensTheMarketOrElseTheWebPage() {
        IcebergSettings settings = open();
        // With no activity check, any intent starts, so the first link's market URI is what gets
        // started.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("recommendation_mywater"));
        assertEquals(Uri.parse("market://details?id=com.teltario.livewallpaper.asusmywater2"),
                shadowOf(settings).getNextStartedActivity().getData());

        // With no store installed, only a browser takes the link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.teltario.livewallpaper.asusmywater2"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, Robolectric's startActivity throws for an intent no registered activity
        // resolves, so only the web intent, which has the browser, can start.
        shadowOf(context).checkActivities(true);
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("recommendation_dayscene"));
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }
}
