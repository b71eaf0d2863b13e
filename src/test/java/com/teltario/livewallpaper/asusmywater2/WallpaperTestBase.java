package com.teltario.livewallpaper.asusmywater2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.teltario.livewallpaper.asusmywater2.stubs.ShadowWallpaperEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Does the wallpaper host's part for the tests: the service, its engines and their surfaces, with
 * the main looper run by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallpaperTestBase {
    /** Colours of the placeholder textures (res/drawable). */
    static final String SKY_DAY = "#87cefa";
    static final String SKY_NIGHT = "#141e50";
    static final String SWIMMER_DAY = "#ffa03c";

    Application context;
    IcebergPaperService service;
    final List<GLWaterEngine> engines = new ArrayList<>();

    @Before
    public void setUpHost() {
        EGLContext.reset();
        ShadowSystemProperties.reset();
        ShadowWallpaperEngine.preview = false;
        IcebergPaperService.notSupportDialog = null;
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(IcebergPaperService.class);
    }

    @After
    public void tearDownHost() throws InterruptedException {
        for (GLWaterEngine engine : engines) {
            if (engine.surfaceReady) {
                engine.onVisibilityChanged(false);
                engine.onSurfaceDestroyed(engine.getSurfaceHolder());
            }
        }
        // The loader's thread waits for each result to be taken before it goes on.
        while (AsyncBitmapLoader.isLoading()) {
            AsyncBitmapLoader.getInstance(context).wakeUp();
            Thread.sleep(5);
        }
    }

    GLWaterEngine engine() {
        GLWaterEngine engine = (GLWaterEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engines.add(engine);
        return engine;
    }

    /** Creates, sizes and shows the engine's surface, and waits for drawn frames. */
    GLWaterEngine showing(GLWaterEngine engine) throws InterruptedException {
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 720, 1280);
        engine.onVisibilityChanged(true);
        await(() -> EGLContext.frames() > 1);
        return engine;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /** Colours of the textures the last frame drew. */
    static Set<String> drawnColours() {
        Set<String> colours = new TreeSet<>();
        for (int texture : EGLContext.lastFrameTextures()) {
            String upload = EGLContext.uploads().get(texture);
            colours.add(upload == null ? "none" : upload.substring(upload.indexOf('#')));
        }
        return colours;
    }

    ShadowLocationManager locations() {
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fix taken now at the given latitude, at the longitude where the local solar hour is hour. */
    static Location fixAt(String provider, double latitude, int hour) {
        double utcHours = System.currentTimeMillis() % 86400000L / 3600000.0;
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(((hour - utcHours) * 15.0 + 540.0) % 360.0 - 180.0);
        fix.setAccuracy(100.0F);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The network provider's last fix, at local noon on the equator unless hour says otherwise. */
    void placeAt(int hour) {
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fixAt(LocationManager.NETWORK_PROVIDER, 0.0, hour));
    }

    /** A private field's value; owner is a Class for a static one. */
    static Object field(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
