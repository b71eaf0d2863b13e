/*
 * Runs the engine with its own renderer thread and checks what ends up drawn, through
 * drawnColours() and EGLContext's records of frames, uploads and live textures. Visibility,
 * surface calls and broadcasts go through the engine on the main thread, while frames are drawn on
 * the GL thread. For that reason the checks poll with await instead of asserting at once.
 */
package com.teltario.livewallpaper.asusmywater2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;

/** Drawing, day and night, and the swimming sprite, through the engine and its renderer. */
public class RendererTest extends WallpaperTestBase {
    /** An engine shown at local noon, drawing the day textures. */
    private GLWaterEngine showingByDay() throws InterruptedException {
        placeAt(12);
        // Waits until the day sky has been drawn, so the textures are loaded and frames are
        // running before the caller acts.
        GLWaterEngine engine = showing(engine());
        await(() -> drawnColours().contains(SKY_DAY));
        return engine;
    }

    @Test
    public void framesDrawTheDayTexturesUntilPausedAndTheSurfaceFreesThem() throws InterruptedException {
        GLWaterEngine engine = showingByDay();
        assertFalse(drawnColours().contains(SKY_NIGHT));
        assertTrue(EGLContext.lastFrameTriangles() > 0);

        engine.onVisibilityChanged(false);
        // The first 200 ms let a frame already under way finish; no frame may follow in the next
        // 300 ms.
        Thread.sleep(200);
        int frames = EGLContext.frames();
        Thread.sleep(300);
        assertEquals(frames, EGLContext.frames());

        WaterRenderer renderer = engine.renderer;
        // surfaceDestroyed joins the GL thread, so right after this call the thread is dead and
        // its textures are deleted.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertFalse(renderer.isAlive());
        assertTrue(EGLContext.liveTextures().isEmpty());
    }

    @Test
    public void nightModeBroadcastSwitchesTheTexturesInAutomaticMode() throws InterruptedException {
        GLWaterEngine engine = showingByDay();

        // The location moved to where it is midnight; the alarm's broadcast recomputes twilight.
        engine.location = fixAt("network", 0.0, 0);
        context.sendBroadcast(new Intent("com.teltario.livewallpaper.asusmywater2.action.UPDATE_NIGHT_MODE"));
        await(() -> drawnColours().contains(SKY_NIGHT));
        assertFalse(drawnColours().contains(SKY_DAY));
    }

    @Test
    public void becomingVisibleAfterNightfallCrossfadesThroughTheLoader() throws InterruptedException {
        GLWaterEngine engine = showingByDay();
        engine.onVisibilityChanged(false);
        // Set directly while hidden, so showing again finds the loaded day textures out of date
        // and crossfades.
        engine.nightMode = true;

        engine.onVisibilityChanged(true);
        // The seven night textures come one by one through the loader, then fade in over 2 s.
        await(() -> EGLContext.uploads().values().stream().anyMatch(upload -> upload.endsWith(SKY_NIGHT)));
        await(() -> drawnColours().contains(SKY_NIGHT));
        // Mid-fade, both skies are drawn.
        assertTrue(drawnColours().contains(SKY_DAY));
        // The fade runs on main looper time, so the clock is advanced past its 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        await(() -> !drawnColours().contains(SKY_DAY));
        assertTrue(drawnColours().contains(SKY_NIGHT));
    }

    @Test
    public void dayNightSettingForcesNightOrDay() throws InterruptedException {
        GLWaterEngine engine = showingByDay();

        // Mode 2 forces night even at local noon; the visibility round trip applies it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("daynight_mode", "2").commit();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        await(() -> drawnColours().contains(SKY_NIGHT) && !drawnColours().contains(SKY_DAY));

        // Mode 1 forces day even with nightMode set.
        engine.nightMode = true;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("daynight_mode", "1").commit();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        await(() -> drawnColours().contains(SKY_DAY) && !drawnColours().contains(SKY_NIGHT));
    }

    @Test
    public void spriteDroppedWhileHiddenIsAskedForAgainOnResume() throws InterruptedException {
        placeAt(12);
        GLWaterEngine engine = engine();
        // The surface is created and sized but never made visible, so the engine stays hidden.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 720, 1280);
        // Hidden, the sprite's bitmap is dropped and the renderer told to ask again.
        await(() -> (Boolean) field(engine.renderer, "whaleDropped"));
        // No day sprite texture has been uploaded while hidden.
        assertFalse(EGLContext.uploads().values().stream().anyMatch(upload -> upload.endsWith(SWIMMER_DAY)));

        engine.onVisibilityChanged(true);
        // Becoming visible resumes the renderer, which asks the loader for the sprite again.
        await(() -> drawnColours().contains(SWIMMER_DAY));
    }
}
