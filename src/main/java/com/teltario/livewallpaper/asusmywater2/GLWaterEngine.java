/*
 * Runs a live wallpaper engine that renders an animated water scene and switches between day and
 * night textures. onCreate builds the WaterScene, registers broadcast receivers and a rotation
 * listener, picks a location with retrieveLocation and then calls updateTwilight. updateTwilight
 * computes night mode from sunrise and sunset and schedules an RTC_WAKEUP alarm that broadcasts
 * the UPDATE_NIGHT_MODE action. The WaterRenderer is only created in onSurfaceCreated, and the
 * later surface and visibility callbacks drive it. Touch, scroll offset and rotation events are
 * forwarded to the scene, and onDestroy unregisters what onCreate registered.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Iterator;

public final class GLWaterEngine extends WallpaperService.Engine
  implements SharedPreferences.OnSharedPreferenceChangeListener, OnRotationListener
{
  private AlarmManager mAlarmManager;
  private final BroadcastReceiver batteryReceiver;
  final Context mContext;
  /**
   * Starts at 25. onSurfaceChanged replaces it with LoadResult.getPixelSize and passes it to the
   * renderer.
   */
  private int mStatusBarHeight;
  private final BroadcastReceiver nightModeReceiver;
  private final BroadcastReceiver timeZoneReceiver;
  /**
   * Display rotation in degrees after 1 and 3 are swapped, so it is one of 0, 270, 180 or 90 for
   * rotations 0 to 3.
   */
  private int rotationAngle;
  AsyncBitmapLoader bitmapLoader;
  boolean mVisible;
  Location location;
  LocationManager locationManager;
  final Handler mHandler;
  final Handler locationHandler;
  final LocationListener passiveListener;
  final LocationListener networkListener;
  final OrientationEventListener rotationListener;
  WaterRenderer renderer;
  WaterScene scene;
  private SurfaceHolder surfaceHolder;
  /**
   * Copy of WallpaperSettings.dayNightMode taken in onCreate. onVisibilityChanged compares it with
   * the current setting to detect a change: 0 follows nightMode, 1 forces day, 2 forces night.
   */
  int themeMode;
  /**
   * Result of the last updateTwilight call.
   */
  boolean nightMode;
  /**
   * Texture choice made in onCreate and applied to the renderer when the surface is created.
   */
  boolean useNightTexture;
  /**
   * True from onSurfaceCreated until onSurfaceDestroyed.
   */
  boolean surfaceReady;
  final IcebergPaperService service;
  
  /**
   * Reloads all settings whatever the key. A new dayNightMode is only picked up by
   * onVisibilityChanged, through its comparison with themeMode.
   */
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    Log.d("IcebergPaperService", "onSharedPreferenceChanged - key = " + key);
    WallpaperSettings.getInstance().loadSettings(this.mContext);
  }

public GLWaterEngine(IcebergPaperService service)
  {
	  // Engine is an inner class of WallpaperService, so its constructor must be qualified with
	  // the enclosing service instance.
	  service.super();
	  this.service = service;
	  this.mContext = service.getApplicationContext();
	  this.rotationAngle = 0;
	  this.mStatusBarHeight = 25;
	  this.nightMode = false;
	  this.useNightTexture = false;
	  this.surfaceReady = false;
	  this.rotationListener = new TiltSensorListener(this, this.mContext, SensorManager.SENSOR_DELAY_UI);
	  this.batteryReceiver = new BatteryReceiver(this);
	  this.mHandler = new MessageHandler(this);
	  WallpaperSettings settings = WallpaperSettings.getInstance();
	  Context context = this.mContext;
	  Log.v("ConfigLoader", "density=" + context.getResources().getDisplayMetrics().density);
	  Log.v("ConfigLoader", "dpi=" + context.getResources().getDisplayMetrics().densityDpi);
	  // Debug system properties fill the tuning fields of the shared settings, each falling back
	  // to its default when unset. This happens before loadSettings reads the stored preferences.
	  settings.frameRate = (int)SystemProperties.getLong("debug.little.fix_secframe", 50L);
	  settings.batteryLevel = (int)SystemProperties.getLong("debug.little.battery_life", -1L);
	  settings.forceCharge = SystemProperties.getBoolean("debug.little.force_charge", false);
	  settings.testTwilight = SystemProperties.getBoolean("debug.little.test_twilight", false);
	  settings.twilightInterval = (int)SystemProperties.getLong("debug.little.twilight_interval", 10000L);
	  settings.testLocation = SystemProperties.getBoolean("debug.little.test_location", false);
	  // The property is in minutes, so the default 2 becomes 2 * 60000 = 120000 ms.
	  settings.locationInterval = ((int)SystemProperties.getLong("debug.little.location_interval", 2L) * 60000);
	  settings.interval = (int)SystemProperties.getLong("debug.little.interval", 40L);
	  WallpaperSettings.getInstance().loadSettings(this.mContext);	
	  this.nightModeReceiver = new ScreenStateReceiver(this);
	  this.timeZoneReceiver = new TimeZoneReceiver(this);
	  this.networkListener = new NullLocationListener(this);
	  this.passiveListener = new LocationUpdateListener(this);
	  this.locationHandler = new DayNightHandler(this);
	  if (IcebergPaperService.DBG)
	    Log.v("IcebergPaperService", "GLWaterEngine init:" + this);
  }

  /**
   * Picks the newest last known location; without one, a fake location is
   * derived from the time zone. Returns whether a real location was found.
   */
  final boolean retrieveLocation(){
    Location best = null;
    // Only enabled providers are scanned (second argument true), and an empty Criteria matches any
    // of them.
    Iterator<String> iterator = this.locationManager.getProviders(new Criteria(), true).iterator();
    Location lastKnown;
    while (iterator.hasNext())
    {
      // A provider whose fix can't be read for lack of permission is treated as having none.
      try {
        lastKnown = this.locationManager.getLastKnownLocation(iterator.next());
      } catch (SecurityException e) {
        lastKnown = null;
      }
      // Keeps the newer of the running best and this provider's fix. On equal times the earlier
      // provider wins.
      if (best != null)
      {
    	  if(lastKnown != null) {
    		if(best.getTime() >= lastKnown.getTime()) {
    			lastKnown = best;
    		}
    	  } else {
    		  lastKnown = best;
    	  }
      }
      best = lastKnown;
    }
    Log.d("IcebergPaperService", "retrieveLocation() location=" + best);
    boolean found = best != null;
    if (best == null)
    {
      Time time = new Time();
      time.set(System.currentTimeMillis());
      // gmtoff is in seconds east of UTC, with any DST hour removed. Multiplying by 1/240 turns
      // seconds into degrees (15 degrees per 3600 s): UTC+2 in summer gives 7200 - 3600 = 3600 s,
      // which is 15 degrees east.
      double d = (time.gmtoff - (time.isDst > 0 ? 3600 : 0)) * 0.004166666666666667;
      best = new Location("fake");
      best.setLongitude(d);
      // Latitude 0 puts the derived location on the equator.
      best.setLatitude(0.0D);
      best.setAccuracy(417000.0F);
      best.setTime(System.currentTimeMillis());
    }
    this.location = best;
    return found;
  }
    
  /**
   * Requires mAlarmManager to be set. With no location it returns before any alarm is scheduled.
   */
  final void updateTwilight() {
    if (this.location == null) {
        return;
    }
    	long currentTime = System.currentTimeMillis();
        SunTimes sun = new SunTimes();
        sun.calculateTwilight(currentTime, this.location.getLatitude(), this.location.getLongitude());
        long nextUpdate;
        boolean computedNightMode;
        Intent tickerIntent;
        PendingIntent tickerAlarm;
        if (WallpaperSettings.getInstance().testTwilight) {
            // Test mode flips night mode on every call and reschedules after twilightInterval ms
            // (10000 by default).
            computedNightMode = !nightMode;
            nextUpdate = (WallpaperSettings.getInstance().twilightInterval + currentTime);
        } else {
            // Any non-zero sun state counts as night.
            computedNightMode = (sun.mState != 0);
            // If either time is -1, the next check is simply 43200000 ms (12 hours) from now.
            if ((sun.mSunrise != -1L) && (sun.mSunset != -1L)) {
            	// The state is captured before any recomputation, so it describes the present even
            	// when the times below come from the next day. The alarm goes one minute (60000
            	// ms) after the chosen event.
            	int currentState = sun.mState;
                // Once today's sunset has passed, the times are recomputed for the same moment 24
                // hours later so that the next event lies ahead.
                if (currentTime > sun.mSunset)
                  sun.calculateTwilight(86400000L + currentTime, this.location.getLatitude(), this.location.getLongitude());
                // state 1 is night, so the next change is the sunrise
                nextUpdate = 60000L + (currentState == 1 ? sun.mSunrise : sun.mSunset);
              }
            else {
            	nextUpdate =  43200000L + currentTime;
            }
        }
        tickerIntent = new Intent("com.teltario.livewallpaper.asusmywater2.action.UPDATE_NIGHT_MODE");
        // The same action and request code 0 yield the same PendingIntent on every call, so cancel
        // followed by set replaces any earlier alarm instead of adding another.
        tickerAlarm = PendingIntent.getBroadcast(this.mContext, 0, tickerIntent, 0);
        this.mAlarmManager.cancel(tickerAlarm);
        // The broadcast reaches nightModeReceiver, which onCreate registers for this action.
        this.mAlarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdate, tickerAlarm);
        // In test mode the new value is the negation of the previous one, so nightMode alternates
        // on every call.
        this.nightMode = computedNightMode;
        if (IcebergPaperService.DBG) {
            Log.d("IcebergPaperService", "updateTwilight()" + " - mComputedNightMode=" + nightMode);
            Log.d("IcebergPaperService", "updateTwilight() " + "current = " + DateFormat.format("MMM dd, yyyy h:mmaa", currentTime));
            Log.d("IcebergPaperService", "updateTwilight() " + "sunrise time = " + DateFormat.format("MMM dd, yyyy h:mmaa", sun.mSunrise));
            Log.d("IcebergPaperService", "updateTwilight() " + "sunset time = " + DateFormat.format("MMM dd, yyyy h:mmaa", sun.mSunset));
            Log.d("IcebergPaperService", "updateTwilight() " + "next update time = " + DateFormat.format("MMM dd, yyyy h:mmaa", nextUpdate));
        }
  }

  /**
   * Order matters: the alarm and location managers must be assigned before retrieveLocation and
   * updateTwilight run, and themeMode uses the nightMode they produce.
   */
  @Override
  public final void onCreate(SurfaceHolder holder) {
    super.onCreate(holder);
    if (IcebergPaperService.DBG)
      Log.d("IcebergPaperService", "GLWaterEngine.onCreate():" + this);
    
    // On the SDK level tested by AndroidVersion.isOreoMr1, a preview shows a not-supported dialog.
    // The static field keeps a second dialog from appearing while one is held.
    if(AndroidVersion.isOreoMr1) {
        if(isPreview() && IcebergPaperService.notSupportDialog == null) {
          Log.d("IcebergPaperService", "SDK >= 27 && isPreview, show the dialog of not support");
          AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
          builder.setTitle(R.string.error_title)
          	.setMessage(String.format(mContext.getString(R.string.error_msg), 
          		"Android 8.0"))
          	.setPositiveButton(android.R.string.ok,
          			new DialogDismissListener(this));
          IcebergPaperService.notSupportDialog = builder.create();
          // The system-alert window type lets the dialog be shown from an application context
          // rather than an activity.
          IcebergPaperService.notSupportDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
          IcebergPaperService.notSupportDialog.show();
        }
      } 
    
    // Exceptions and errors during setup are only logged, so fields assigned after the failing
    // step stay unset.
    try
    {
      this.scene = new WaterScene();
      setTouchEventsEnabled(true);
      // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state as
      // soon as it is registered.
      this.mContext.registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      RotationWatcherManager.getInstance().addListener(this, this.mContext);
      // TIME_SET is added to the same filter as the alarm action, so a clock change reaches the
      // same receiver as the scheduled update.
      IntentFilter filter = new IntentFilter("com.teltario.livewallpaper.asusmywater2.action.UPDATE_NIGHT_MODE");
      filter.addAction("android.intent.action.TIME_SET");
      this.mContext.registerReceiver(this.nightModeReceiver, filter);
      filter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
      filter.addAction("android.intent.action.TIMEZONE_CHANGED");
      this.mContext.registerReceiver(this.timeZoneReceiver, filter);
      this.mAlarmManager = ((AlarmManager)this.mContext.getSystemService("alarm"));
      this.locationManager = ((LocationManager)this.mContext.getSystemService("location"));
      // The location must be set before updateTwilight, which returns early without one.
      // mAlarmManager must also already be assigned.
      retrieveLocation();
      updateTwilight();
      this.locationHandler.sendEmptyMessage(1);
      // Mode 0 takes the computed nightMode and mode 2 forces the night texture. Any other value
      // leaves useNightTexture false.
      this.themeMode = WallpaperSettings.getInstance().dayNightMode;
      if (this.themeMode == 0)
      {
          this.useNightTexture = this.nightMode;
      } else if (this.themeMode == 2) {
          this.useNightTexture = true;
      }
        this.bitmapLoader = AsyncBitmapLoader.getInstance(service);
      PreferenceManager.getDefaultSharedPreferences(this.mContext).registerOnSharedPreferenceChangeListener(this);
    }
    catch (Exception e)
    {
        Log.w("IcebergPaperService", "Never handle with this live wallpaper exception in onCreate(). ", e);
    }
    catch (Error e)
    {
        Log.w("IcebergPaperService", "Never handle with this live wallpaper error in onCreate(). ", e);
    }
  }

  /**
   * Releases the receivers, listeners and pending messages set up by onCreate and
   * onVisibilityChanged.
   */
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    if (IcebergPaperService.DBG)
      Log.d("IcebergPaperService", "GLWaterEngine.onDestroy():" + this);
    
    // Message 3 is the delayed message posted by onVisibilityChanged.
    this.mHandler.removeMessages(3);
    this.rotationListener.disable();
    this.mContext.unregisterReceiver(this.batteryReceiver);
    RotationWatcherManager.getInstance().removeListener(this);
    this.mContext.unregisterReceiver(this.nightModeReceiver);
    this.mContext.unregisterReceiver(this.timeZoneReceiver);
    this.locationManager.removeUpdates(this.networkListener);
    this.locationManager.removeUpdates(this.passiveListener);
    this.locationHandler.removeMessages(1);
    PreferenceManager.getDefaultSharedPreferences(this.mContext).unregisterOnSharedPreferenceChangeListener(this);
  }

  /**
   * Only the fractional offsets, which run from 0 to 1 across home screens, are passed on, through
   * a static setter on WaterScene.
   */
  @Override
  public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
  {
      WaterScene.setScrollOffset(xOffset, yOffset);
  }

  /**
   * Rotations 1 and 3 are swapped before multiplying by 90: ROTATION_90 (1) gives 270 degrees and
   * ROTATION_270 (3) gives 90.
   */
  @Override
  public final void onRotationChanged(int rotation)
  {
    Log.d("IcebergPaperService", "onRotationChanged=" + rotation);
    if ((rotation == 1) || (rotation == 3))
      rotation = 4 - rotation;
    this.rotationAngle = (rotation * 90);
      WaterState state = this.scene.state;
      state.targetAngle = (rotation * 90);
      // Only the target is changed here. onSurfaceCreated also sets targetAngleRaw and
      // smoothedAngle.
      state.owner.changeState(0);
  }

  @Override
  public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    super.onSurfaceChanged(holder, format, width, height);
    if (IcebergPaperService.DBG)
      Log.d("IcebergPaperService", "onSurfaceChanged(): mHolder = " + this.surfaceHolder + " format=" + format);
    this.mStatusBarHeight = LoadResult.getPixelSize(this.mContext);
    this.locationHandler.removeMessages(0);
    this.renderer.setSurfaceSize(width, height, this.rotationAngle, this.mStatusBarHeight);
  }

  /**
   * Reads the current display rotation and sets the target, raw and smoothed angles to the same
   * value. It then builds and starts a renderer and applies the texture chosen in onCreate.
   */
  @Override
  public final void onSurfaceCreated(SurfaceHolder holder)
  {
    super.onSurfaceCreated(holder);
    this.surfaceHolder = holder;
    if (IcebergPaperService.DBG)
      Log.d("IcebergPaperService", "onSurfaceCreated(): mHolder = " + this.surfaceHolder + " holder=" + holder);
    
    try
    {
      // getRotation returns 0 to 3 for the four display rotations.
      int rotation = ((WindowManager)this.mContext.getSystemService("window")).getDefaultDisplay().getRotation();
      if ((rotation == 1) || (rotation == 3))
        rotation = 4 - rotation;
      this.rotationAngle = (rotation * 90);
      WaterState state = this.scene.state;
      int angle = this.rotationAngle;
      state.targetAngle = angle;
      state.targetAngleRaw = angle;
      state.owner.smoothedAngle = angle;
      this.surfaceReady = true;
      // A new renderer is built on each surface creation and replaces the earlier reference.
      this.renderer = new WaterRenderer(this, this.scene);
      this.renderer.start();
      this.renderer.surfaceCreated(holder);
      this.renderer.setNightMode(this.useNightTexture ? 1 : 0);
    }
    catch (Exception e)
    {
      Log.w("IcebergPaperService", "Never handle with this live wallpaper exception in onSurfaceCreated(). ", e);
    }
    catch (Error e)
    {
      Log.w("IcebergPaperService", "Never handle with this live wallpaper error in onSurfaceCreated(). ", e);
    }
  }

  /**
   * Marks the surface gone after the renderer has released it.
   */
  @Override
  public final void onSurfaceDestroyed(SurfaceHolder holder)
  {
    super.onSurfaceDestroyed(holder);
    this.renderer.surfaceDestroyed();
    this.surfaceReady = false;
  }

  /**
   * The first pointer is sent as the left touch and a second pointer, if present, as the right
   * touch. Up or cancel clears both.
   */
  @Override
  public final void onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    int x = (int)event.getX();
    int y = (int)event.getY();
    int action = event.getAction();
    // A second pointer is passed with state 2 (ACTION_MOVE). Without one, (0, 0, 1) is passed.
    switch (action)
    {
	    case MotionEvent.ACTION_DOWN :
	      this.scene.setLeftTouch(x, y, action);
	      break;
	    case   MotionEvent.ACTION_POINTER_DOWN :
	    	this.scene.setLeftTouch(x, y, action);
	        if (event.getPointerCount() > 1)
	          this.scene.setRightTouch((int)event.getX(1), (int)event.getY(1), 2);
	        else
	          this.scene.setRightTouch(0, 0, 1);
	        break;
	    case MotionEvent.ACTION_UP :
	    case MotionEvent.ACTION_CANCEL:
	    	this.scene.clearLeftTouch(false);
	        this.scene.clearRightTouch(false);
	        break;
	    case MotionEvent.ACTION_MOVE:
	    	this.scene.setLeftTouch(x, y, action);
	        if (event.getPointerCount() > 1)
	          this.scene.setRightTouch((int)event.getX(1), (int)event.getY(1), 2);
	        else {
	          this.scene.setRightTouch(0, 0, 1);
	        }
    }
  }

  /**
   * On becoming visible, a changed dayNightMode applies its texture at once through setNightMode
   * (1 is day, 2 is night, others follow nightMode). An unchanged mode 0 passes nightMode through
   * crossfadeNightMode instead. On hiding, the bitmap request for mHandler is dropped and the
   * renderer is paused.
   */
  @Override
  public final void onVisibilityChanged(boolean visible)
  {
    super.onVisibilityChanged(visible);
    this.mVisible = visible;
    if (this.mVisible)
    {
      if (IcebergPaperService.DBG)
        Log.d("IcebergPaperService", "onVisibilityChanged : visible - mHolder = " + this.surfaceHolder);
      int i = 0;
      if (this.themeMode != WallpaperSettings.getInstance().dayNightMode) {
        this.themeMode = WallpaperSettings.getInstance().dayNightMode;
        switch (this.themeMode)
        {
        default:
          i = this.nightMode ? 1 : 0;
          break;
        case 1:
          i = 0;
          break;
        case 2:
          i = 1;
        }
        if (this.renderer != null)
          this.renderer.setNightMode(i);
      }
      else if (this.themeMode == 0) {
        i = this.nightMode ? 1 : 0;
        if (this.renderer != null)
          this.renderer.crossfadeNightMode(i);
      }
      if (this.renderer != null) {
        this.renderer.onResume();
      } 
    }
    else {
      if (IcebergPaperService.DBG)
        Log.d("IcebergPaperService", "onVisibilityChanged : unvisible: mHolder =" + this.surfaceHolder);
      this.bitmapLoader.removeRequest(this.mHandler, 2);
      if (this.renderer != null)
      	this.renderer.onPause();
    }
    // Runs in both branches. Removing first keeps only one message 3 pending when visibility
    // toggles quickly.
    this.mHandler.removeMessages(3);
    this.mHandler.sendEmptyMessageDelayed(3, 100L);
  }
}
