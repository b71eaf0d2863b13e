/*
 * Drives GLWaterEngine through Robolectric's shadows of the location, alarm, sensor and looper
 * services. The tests check what the engine registers at start and removes on destroy, how battery
 * broadcasts and preferences reach the scene, and how location fixes and failures move the
 * twilight alarm. They also check how rotation and gyroscope events turn and tilt the scene. Where
 * work is posted with a delay, the shadow looper's idleFor advances the clock before asserting.
 */
package com.teltario.livewallpaper.asusmywater2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import com.teltario.livewallpaper.asusmywater2.stubs.ShadowWallpaperEngine;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** The engine's lifecycle, broadcasts, location, sensors and settings. */
public class EngineTest extends WallpaperTestBase {
    /**
     * Flattens the actions of every receiver registered on the application into one list,
     * duplicates included; an empty list after onDestroy means every receiver was unregistered.
     */
    private List<String> registeredActions() {
        List<String> actions = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
            Iterator<String> iterator = wrapper.intentFilter.actionsIterator();
            while (iterator.hasNext()) {
                actions.add(iterator.next());
            }
        }
        return actions;
    }

    /**
     * Trigger time of the earliest alarm the shadow AlarmManager holds, which after engine start
     * is the twilight alarm.
     */
    private long alarmTime() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs();
    }

    /**
     * Uses the same keys as BatteryManager's EXTRA_LEVEL, EXTRA_SCALE and EXTRA_STATUS, so level
     * over scale gives the percentage.
     */
    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale).putExtra("status", status);
    }

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    @Test
    public void startRegistersReceiversAndSetsTheTwilightAlarmAndDestroyUndoesIt() {
        // A network fix in central Tokyo, stamped now, so the starting location and the twilight
        // computed from it are known.
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location tokyo = new Location(LocationManager.NETWORK_PROVIDER);
        tokyo.setLatitude(35.68);
        tokyo.setLongitude(139.77);
        tokyo.setTime(System.currentTimeMillis());
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, tokyo);

        GLWaterEngine engine = engine();
        // containsAll, not equality, so receivers registered elsewhere do not fail the test.
        assertTrue(registeredActions().containsAll(Arrays.asList(Intent.ACTION_BATTERY_CHANGED,
                "com.teltario.livewallpaper.asusmywater2.action.UPDATE_NIGHT_MODE", Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_AIRPLANE_MODE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED)));
        // Night waits for the next sunrise, day for the sunset, each plus 60 s.
        long now = System.currentTimeMillis();
        // The expected alarm is computed with SunTimes directly. night is read before any
        // recompute, and once today's sunset has passed, the next day's times give the coming
        // sunrise.
        SunTimes sun = new SunTimes();
        sun.calculateTwilight(now, 35.68, 139.77);
        boolean night = sun.mState == 1;
        if (now > sun.mSunset) {
            sun.calculateTwilight(now + 86400000L, 35.68, 139.77);
        }
        assertEquals(night, engine.nightMode);
        // The 1000 ms tolerance absorbs the time between the engine's computation and this one.
        assertEquals((night ? sun.mSunrise : sun.mSunset) + 60000L, alarmTime(), 1000.0);

        engine.onDestroy();
        assertTrue(registeredActions().isEmpty());
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void batteryLevelSetsTheWaterAndChargingTheDrops() {
        GLWaterEngine engine = engine();
        // 50 on a scale of 200 is 25 percent, which the scene takes as its sensitivity; a charging
        // status turns the drop effects on.
        context.sendBroadcast(battery(50, 200, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(25, engine.scene.state.sensitivity);
        assertTrue((Boolean) field(engine.scene, "effectsEnabled"));

        // 2 percent comes out as 5, so low levels are raised to a floor, and discharging turns the
        // effects off.
        context.sendBroadcast(battery(2, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertEquals(5, engine.scene.state.sensitivity);
        assertFalse((Boolean) field(engine.scene, "effectsEnabled"));

        // A battery level set in the settings wins over the measured 25 percent.
        WallpaperSettings.getInstance().batteryLevel = 70;
        context.sendBroadcast(battery(50, 200, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(70, engine.scene.state.sensitivity);
    }

    @Test
    public void passiveFixReplacesTheLocationAndMovesTheAlarm() {
        locations().setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        GLWaterEngine engine = engine();
        idle();
        // The alarm before the passive fix, kept to show that the fix moved it.
        long alarm = alarmTime();

        Location fix = fixAt(LocationManager.PASSIVE_PROVIDER, 40.0, 9);
        locations().simulateLocation(fix);
        idle();
        assertEquals(fix.getLongitude(), engine.location.getLongitude(), 1e-9);
        assertNotEquals(alarm, alarmTime());
    }

    @Test
    public void withProvidersOffRegistrationRetriesWithBackoff() {
        // With location off, registration fails and is retried from the main looper. Each pass of
        // the loop reads the delay of the next scheduled task and advances the clock exactly that
        // far.
        locations().setLocationEnabled(false);
        engine();
        idle();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            long delay = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            delays.add(delay);
            looper.idleFor(Duration.ofMillis(delay));
        }
        // Each retry waits 1.5 times longer: 5000, 7500, 11250, 16875 ms. The thirteenth is 5000 x
        // 1.5^12, about 648,700 ms, still under the cap, and by the fifteenth the delay is held at
        // 900000 ms.
        assertEquals(Arrays.asList(5000L, 7500L, 11250L, 16875L), delays.subList(0, 4));
        assertEquals(900000L, (long) delays.get(14));
        assertTrue(delays.get(12) < 900000L);
    }

    /** A location service that refuses an app without the location permission. */
    @Implements(LocationManager.class)
    public static class ShadowRefusingLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected Location getLastKnownLocation(String provider) {
            // Both last-known lookups and update requests fail as a missing permission does,
            // driving the engine's fallback.
            throw new SecurityException("no location permission");
        }

        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            throw new SecurityException("no location permission");
        }
    }

    @Test
    @Config(shadows = ShadowRefusingLocationManager.class)
    public void withoutLocationPermissionTheTimeZoneGivesTheLocationAndRegistrationRetries() {
        placeAt(12);
        GLWaterEngine engine = engine();
        idle();
        // With no fix available, the location comes from the time zone under the provider name
        // "fake", and it still gives a future alarm and a pending retry.
        assertEquals("fake", engine.location.getProvider());
        assertTrue(alarmTime() > System.currentTimeMillis());
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // The broadcast and a visibility round trip must run without the refused calls escaping as
        // exceptions.
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
    }

    @Test
    public void timeZoneChangeReadsTheLocationAgain() {
        placeAt(12);
        GLWaterEngine engine = engine();
        // A fix at longitude 0, stamped one second later, so it is the newer one when the time
        // zone change makes the engine read the last known location again.
        Location moved = fixAt(LocationManager.NETWORK_PROVIDER, 0.0, 0);
        moved.setTime(moved.getTime() + 1000L);
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, moved);

        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        assertEquals(moved.getLongitude(), engine.location.getLongitude(), 1e-9);
    }

    @Test
    public void networkUpdatesAreRegisteredAgainAfterHalfAnHour() {
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations().setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        GLWaterEngine engine = engine();
        idle();
        // Network updates are requested once a day, every 86400000 ms.
        assertEquals(86400000L, locations().getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());
        // Removing the listener by hand simulates losing the registration.
        engine.locationManager.removeUpdates(engine.networkListener);

        // A what-2 message within half an hour of the last registration does not register again.
        engine.locationHandler.sendEmptyMessage(2);
        idle();
        assertTrue(locations().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

        // After 31 minutes the same message registers the network listener again, and only that
        // listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        engine.locationHandler.sendEmptyMessage(2);
        idle();
        assertEquals(Arrays.asList(engine.networkListener), locations().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));

        // A test interval re-registers at once, with that interval.
        WallpaperSettings.getInstance().testLocation = true;
        engine.locationHandler.sendEmptyMessage(2);
        idle();
        // The test interval is 120000 ms, two minutes.
        assertEquals(120000L, locations().getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void rotationTurnsTheSceneAndTiltFollowsOrientationAndGyroscope() {
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors().addSensor(gyroscope);
        GLWaterEngine engine = engine();
        WaterState state = engine.scene.state;
        // The target angle is 360 minus 90 per rotation step: rotation 1 gives 270 and rotation 3
        // gives 90.
        engine.onRotationChanged(1);
        assertEquals(270, state.targetAngle);
        engine.onRotationChanged(3);
        assertEquals(90, state.targetAngle);
        engine.onRotationChanged(0);

        // Zoomed in, a turn of 75 degrees moves the target by two 30 degree steps.
        engine.scene.changeState(4);
        engine.scene.changeState(1);
        TiltSensorListener listener = (TiltSensorListener) engine.rotationListener;
        listener.onOrientationChanged(75);
        assertEquals(60, state.targetAngleRaw);
        assertEquals(2, engine.scene.mCurState);

        // The gyroscope's rates, integrated over time, tilt the scene up to 60 degrees.
        engine.onVisibilityChanged(true);
        // Advances the main looper 100 ms so that the work scheduled by becoming visible,
        // including the sensor registration, has run before any events arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float[][] rates = { { 0.0F, 0.0F }, { 0.2F, -0.1F }, { 2.0F, 0.0F } };
        for (int i = 0; i < rates.length; i++) {
            // Events are one second apart, and the first only sets the time base. The third
            // event's first rate of 2.0 pushes tiltX to the -60 limit, while its zero second rate
            // leaves tiltY where the second event put it.
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp((i + 1) * 1000000000L).setValues(new float[] { rates[i][0], rates[i][1], 0.0F }).build());
        }
        assertEquals(-60.0F, state.tiltX, 0.0F);
        assertEquals(-6.0F, state.tiltY, 0.0F);

        // Hidden and shown again, the first event only starts the timing anew.
        engine.onVisibilityChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The 57 s gap since the event at 3 s is not integrated, so tiltY does not take a large
        // step.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setTimestamp(60000000000L).setValues(new float[] { 0.0F, 0.5F, 0.0F }).build());
        assertEquals(-6.0F, state.tiltY, 0.0F);
    }

    @Test
    public void hidingDisablesTheRotationListenerAndDropsPendingTextureLoads() throws InterruptedException {
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors().addSensor(gyroscope);
        GLWaterEngine engine = engine();
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(sensors().hasListener((TiltSensorListener) engine.rotationListener, gyroscope));

        // The loader's thread takes one request at a time; the others wait in its queue.
        for (int id = 0; id < 7; id++) {
            engine.bitmapLoader.addRequest(2, id, true, engine.mHandler);
        }
        // Eight requests: seven crossfade slots (what 2) and one sprite request (what 1).
        engine.bitmapLoader.addRequest(1, 5, true, engine.mHandler);
        Queue<?> requests = (Queue<?>) field(engine.bitmapLoader, "requests");
        // Spins until the loader thread has taken one request, leaving seven queued.
        while (requests.size() > 7) {
            Thread.sleep(1);
        }
        // Hiding removes the queued what-2 requests at once and leaves only the sprite request.
        engine.onVisibilityChanged(false);
        assertEquals(1, requests.size());
        assertEquals(1, ((LoadRequest) requests.peek()).what);

        // The gyroscope listener is unregistered on the main looper, so it is checked only after
        // 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(sensors().hasListener((TiltSensorListener) engine.rotationListener, gyroscope));
    }

    @Test
    public void preferenceChangeReloadsTheSettings() {
        engine();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("rotate", false).putString("rotate_mode", "0").putString("daynight_mode", "2").commit();
        idle();
        WallpaperSettings settings = WallpaperSettings.getInstance();
        assertFalse(settings.rotateEnabled);
        assertEquals(0, settings.rotateMode);
        assertEquals(2, settings.dayNightMode);
    }

    @Test
    public void previewShowsTheNotSupportedDialogOnce() {
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Outside preview, no dialog is made.
        engine();
        assertNull(IcebergPaperService.notSupportDialog);

        // In preview, two engines share the static notSupportDialog, so it is shown only once.
        ShadowWallpaperEngine.preview = true;
        engine();
        engine();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = IcebergPaperService.notSupportDialog;
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Android 8.0"));
        // The positive button dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void debugPropertiesOverrideTheSettingsAtStart() {
        // These properties are read when the engine starts and force charging and a 70 percent
        // level. A discharging broadcast at 50 percent therefore still leaves the effects on and
        // the sensitivity at 70.
        ShadowSystemProperties.override("debug.little.force_charge", "true");
        ShadowSystemProperties.override("debug.little.battery_life", "70");
        GLWaterEngine engine = engine();
        context.sendBroadcast(battery(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertTrue((Boolean) field(engine.scene, "effectsEnabled"));
        assertEquals(70, engine.scene.state.sensitivity);
    }
}
