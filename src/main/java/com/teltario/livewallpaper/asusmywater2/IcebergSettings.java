/*
 * Settings screen for the wallpaper. Static readers let other code get the rotate flag, the rotate
 * mode and the day/night mode from the default shared preferences. onCreate loads the preference
 * XML, links the about item to dialog 1, and fits the rotate options to the sensors the device
 * reports. The activity listens for changes to its two list preferences to keep their summaries
 * current. Taps on the two recommendation items open a store page.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class IcebergSettings
    extends PreferenceActivity
    implements Preference.OnPreferenceChangeListener {

    /**
     * True only when the system property ro.debuggable is 1. It gates all debug logging in this
     * class.
     */
    private static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;
    private static String mywaterPrefKey = "recommendation_mywater";
    private static String dayscenePrefKey = "recommendation_dayscene";
    private Preference rotatePreference;
    private ListPreference rotateModePreference;
    private ListPreference dayNightPreference;

    /**
     * Opens the store app's page for packageName. If no activity handles the market scheme, it
     * falls back to the web store page. An empty or null name does nothing.
     */
    private static void openMarket(Context context, String packageName) {
	if (!TextUtils.isEmpty(packageName)) {
	    try {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	    } catch (ActivityNotFoundException e) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
	    }
	}
    }

    /**
     * Defaults to enabled when there is no context or no preferences object.
     */
    public static boolean isRotateEnabled(Context context) {
	boolean enabled = true;
	if (context != null) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    if (prefs != null) {
		enabled = prefs.getBoolean("rotate", true);
	    }
	}
	return enabled;
    }

    /**
     * The default comes from the sensors: -1 with neither sensor, 0 with an accelerometer only,
     * and 1 whenever a gyroscope is present. A stored rotate_mode string overrides this default.
     * That string is parsed with Integer.valueOf, which throws on a non-numeric value.
     */
    public static int getRotateMode(Context context) {
	int mode = -1;
	if (context != null) {
	    PackageManager pm = context.getPackageManager();
	    if (pm.hasSystemFeature("android.hardware.sensor.accelerometer")) {
		mode = 0;
	    }
	    if (pm.hasSystemFeature("android.hardware.sensor.gyroscope")) {
		mode = 1;
	    }
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    if (prefs != null) {
		mode = Integer.valueOf(prefs.getString("rotate_mode", Integer.toString(mode))).intValue();
	    }
	    if (DBG) {
		Log.d("IcebergSettings", "Rotate mode=" + mode);
	    }
	}
	return mode;
    }

    /**
     * Stored as a string, because ListPreference values are strings. Defaults to 0, and is parsed
     * the same way as rotate_mode.
     */
    public static int getDayNightMode(Context context) {
	int mode = 0;
	if (context != null) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    if (prefs != null) {
		mode = Integer.valueOf(prefs.getString("daynight_mode", "0")).intValue();
	    }
	    if (DBG) {
		Log.d("IcebergSettings", "DayNight mode=" + mode);
	    }
	}
	return mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getActionBar().setDisplayShowHomeEnabled(false);
	addPreferencesFromResource(R.xml.iceberg_settings);
	Preference aboutPref = findPreference("about");
	aboutPref.setOnPreferenceClickListener(new AboutClickListener(this));
	PackageManager pm = getPackageManager();
	String rotateEntries[] = getResources().getStringArray(R.array.rotate_entries);
	ArrayList entries = new ArrayList();
	ArrayList entryValues = new ArrayList();
	// Builds the rotate mode choices from the sensors present: entry 0 for an accelerometer and
	// entry 1 for a gyroscope. Labels and values are kept in step by index.
	if (pm.hasSystemFeature("android.hardware.sensor.accelerometer")) {
	    entries.add(rotateEntries[0]);
	    entryValues.add(Integer.toString(0));
	}
	if (pm.hasSystemFeature("android.hardware.sensor.gyroscope")) {
	    entries.add(rotateEntries[1]);
	    entryValues.add(Integer.toString(1));
	}
	rotateModePreference = (ListPreference) findPreference("rotate_mode");
	rotatePreference = findPreference("rotate");
	// With both sensors, the user picks a mode from the list and the plain rotate switch is
	// hidden. With one sensor or none, the list is hidden instead. The switch stays only when the
	// accelerometer entry is present, that is, an accelerometer alone.
	if (entries.size() > 1) {
	    rotateModePreference.setEntries((String[]) entries.toArray(new String[entries.size()]));
	    rotateModePreference.setEntryValues((String[]) entryValues.toArray(new String[entryValues.size()]));
	    // Selects the stored or sensor-derived mode so that the summary shows its label rather
	    // than a blank.
	    rotateModePreference.setValue(Integer.toString(getRotateMode(this)));
	    rotateModePreference.setSummary(rotateModePreference.getEntry());
	    rotateModePreference.setOnPreferenceChangeListener(this);
	    getPreferenceScreen().removePreference(rotatePreference);
	} else {
		if (!entries.contains(rotateEntries[0])) {
		    getPreferenceScreen().removePreference(rotatePreference);
		}
	    getPreferenceScreen().removePreference(rotateModePreference);
	}
	dayNightPreference = (ListPreference) findPreference("daynight_mode");
	// Same pattern for day/night. The current value is set before the summary is read from
	// getEntry.
	dayNightPreference.setValue(Integer.toString(getDayNightMode(this)));
	dayNightPreference.setSummary(dayNightPreference.getEntry());
	dayNightPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {

	// Only dialog 1, the about box, is built here. Any other id returns null.
	if (dialogId != 1) {
	    return null;
	}
	View view = View.inflate(this, R.layout.about_dialog, null);
	StringBuilder builder = new StringBuilder(getString(R.string.app_name)).append(" ");
	try {
	    // The version line is the app name plus the installed versionName. If the package lookup
	    // fails, a fixed fallback string is used instead.
	    builder.append(getPackageManager().getPackageInfo("com.teltario.livewallpaper.asusmywater2", PackageManager.GET_SIGNATURES).versionName);
	} catch (Exception ex) {
	    builder.append("1.0.1");
	}
	((TextView) view.findViewById(R.id.version_text )).setText(builder.toString());
	// The positive button has no listener, so pressing it only closes the dialog.
	return new AlertDialog.Builder(this).setTitle(R.string.title_about).setView(view, 32, 8, 32, 8).setPositiveButton(android.R.string.yes, null).create();
    }

    /**
     * Only rotate_mode and daynight_mode are tracked. For those, the new value is applied at once
     * so that the summary shows the chosen entry's label. Returning true lets the framework store
     * the value as well.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
	ListPreference listPref = null;
	if (pref.getKey().equals("rotate_mode")) {
	    listPref = rotateModePreference;
	    if (DBG) {
		Log.d("IcebergSettings", "onPreferenceChange - key=rotate_mode");
	    }
	} else if (pref.getKey().equals("daynight_mode")) {
	    listPref = dayNightPreference;
	    if (DBG) {
		Log.d("IcebergSettings", "onPreferenceChange - key=daynight_mode");
	    }
	}
	if (DBG) {
	    Log.d("IcebergSettings", "onPreferenceChange - newValue=" + newValue);
	}
	if (listPref != null) {
	    listPref.setValue((String) newValue);
	    listPref.setSummary(listPref.getEntry());
	}
	return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference pref) {
	int messageId;
	// The two recommendation items map to store package names held in string resources. The
	// day-scene item picks between two ids, depending on whether either ASUS software feature is
	// present.
	if (mywaterPrefKey.equals(pref.getKey())) {
	    messageId = R.string.mywater_market_id;
	} else if (dayscenePrefKey.equals(pref.getKey())) {
	    boolean zenUI = false;
	    if (getPackageManager().hasSystemFeature("asus.software.marketapp") || getPackageManager().hasSystemFeature("asus.software.zenui")) {
		zenUI = true;
	    }
	    messageId = zenUI ? R.string.daynight_market_my_id : R.string.daynight_market_id;
	} else {
	    return false;
	}
	openMarket(this, getString(messageId));
	// Returns false after the launch, as it does for unrecognised items, so the click is not
	// reported as consumed.
	return false;
    }
}
