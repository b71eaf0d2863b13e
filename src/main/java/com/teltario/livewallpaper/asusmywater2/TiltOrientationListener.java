/*
 * Feeds subclasses two motion inputs: orientation angles from OrientationEventListener, passed
 * through an OrientationSmoother to onOrientation, and gyroscope readings integrated into tilt
 * angles that go to onRotated. enable and disable switch both sources together, and mEnabled
 * records the gyroscope registration so it is not registered or unregistered twice. On devices
 * without a gyroscope only the orientation part runs.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

public abstract class TiltOrientationListener extends OrientationEventListener implements SensorEventListener
{
    static String TAG;
    static boolean DEBUG_ORIENTATION;
    /**
     * Rotation in radians about the gyroscope's x and y axes, built up since it was last reported.
     */
    private float[] accumulatedAngles;
    private boolean mEnabled = false;
    private OrientationSmoother orientationFilter;
    private Sensor sensor;
    private SensorManager sensorManager;
    /**
     * The same rate value is passed both to the parent and to the gyroscope registration.
     */
    private int sensorDelay;
    /**
     * Sensor time of the last gyroscope event in nanoseconds; 0 means no event since enable.
     */
    private long mTimestamp;
    /**
     * Two degrees in radians; smaller accumulated turns are held back until they add up past it.
     */
    private float threshold;

    public TiltOrientationListener(final Context context, final int sensorDelay) {
        super(context, sensorDelay);
        this.threshold = MathUtil.toRadians(2.0f);
        this.accumulatedAngles = new float[2];
        this.orientationFilter = new OrientationSmoother(1);
        this.sensorManager = (SensorManager)context.getSystemService("sensor");
        this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.sensorDelay = sensorDelay;
    }

    public abstract void onRotated(final float[] angles);
    
    @Override
    public void disable() {
        super.disable();
        if (this.sensor == null) {
            Log.w(TiltOrientationListener.TAG, "Cannot detect sensors. Invalid disable");
        } else if (this.mEnabled) {
            this.sensorManager.unregisterListener(this);
            this.mEnabled = false;
        }
    }
    
    @Override
    public void enable() {
        super.enable();
        // Clears the smoother so a stale direction does not hold back the first new output.
        this.orientationFilter.reset();
        if (this.sensor == null) {
            Log.w(TiltOrientationListener.TAG, "Cannot detect sensors. Not enabled");
        } else if (!this.mEnabled) {
            // Reset so the first event after re-enabling does not integrate over the time spent
            // disabled.
            this.mTimestamp = 0L;
            this.sensorManager.registerListener(this, this.sensor, this.sensorDelay);
            this.mEnabled = true;
        }
    }
    
    public abstract void onOrientation(final int orientation);
    
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
    
    @Override
    public void onOrientationChanged(final int orientation) {
        // OrientationEventListener passes -1 when the device lies flat; the smoother then resets
        // and passes -1 on.
        this.onOrientation(this.orientationFilter.smooth(orientation));
    }
    
    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_GYROSCOPE: {
                final float[] rotation = new float[2];
                boolean rotated = false;
                // The first event after enabling only records its timestamp.
                if (this.mTimestamp != 0L) {
                    // Integrate angular speed over the time since the last event (ns to s)
                    final float dt = (sensorEvent.timestamp - this.mTimestamp) * 1.0E-9f;
                    this.accumulatedAngles[0] += sensorEvent.values[0] * dt;
                    this.accumulatedAngles[1] += sensorEvent.values[1] * dt;
                }
                // Example: an accumulated 0.05 rad on x exceeds the 0.0349 rad threshold, so
                // onRotated gets {0.05, 0} and x restarts at 0 while y keeps building.
                for (int i = 0; i < 2; ++i) {
                    if (Math.abs(this.accumulatedAngles[i]) > this.threshold) {
                        rotation[i] = this.accumulatedAngles[i];
                        this.accumulatedAngles[i] = 0.0f;
                        rotated = true;
                    }
                }
                if (rotated) {
                    this.onRotated(rotation);
                }
                // Stored on every event, including the first, so the next event integrates only
                // its own interval.
                this.mTimestamp = sensorEvent.timestamp;
            }
        }
    }
    
    static {
        TiltOrientationListener.TAG = "MyGSensorListenner";
        TiltOrientationListener.DEBUG_ORIENTATION = false;
    }
}
