/*
 * Plays the wallpaper host through one lifecycle: it creates the service and engine, creates,
 * sizes and shows the surface, and lets the main looper and render thread run for about 3 s. It
 * then prints what the GL calls recorded, the night texture flag, the scene state and the next
 * alarm, and hides and destroys the engine. Finally it builds the settings activity and prints
 * each top-level preference. Nothing is asserted; the run exists for its printed output.
 */
package com.teltario.livewallpaper.asusmywater2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the wallpaper host's part under Robolectric, then opens the settings screen, and
 * prints what came back. Run with: mvn -B test -Dtest=WallpaperExample
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {
    @Test
    public void run() throws Exception {
        IcebergPaperService service = Robolectric.setupService(IcebergPaperService.class);
        GLWaterEngine engine = (GLWaterEngine) service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Host order: onCreate before any surface callback, and the size set before the engine
        // turns visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 720, 1280);
        engine.onVisibilityChanged(true);
        // The handlers and receivers live on the main looper; the renderer draws on its own thread.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // whale is private, so it is read by reflection.
        Field whale = WaterScene.class.getDeclaredField("whale");
        whale.setAccessible(true);
        int spriteTexture = ((MovingSprite) whale.get(engine.scene)).textureId;
        System.out.println("frames swapped: " + EGLContext.frames());
        System.out.println("textures loaded (name=size colour): " + EGLContext.uploads());
        System.out.println("last frame: " + EGLContext.lastFrameTriangles() + " triangles, textures " + EGLContext.lastFrameTextures());
        // A texture id of 0 means none was assigned, and prints as "none".
        System.out.println("night textures: " + engine.useNightTexture + ", swimming sprite texture: " + (spriteTexture != 0 ? spriteTexture : "none"));
        System.out.println("scene state: " + engine.scene.mCurState + ", water sensitivity " + engine.scene.state.sensitivity);
        AlarmManager alarms = (AlarmManager) engine.mContext.getSystemService(Context.ALARM_SERVICE);
        System.out.println("night mode alarm at: " + new Date(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs()) + " for location " + engine.location);
        // Teardown in reverse of setup; live textures afterwards are names created but not
        // deleted.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        System.out.println("after destroy, live textures: " + EGLContext.liveTextures());

        IcebergSettings settings = Robolectric.buildActivity(IcebergSettings.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        System.out.println("settings screen:");
        // Only the screen's direct children; preferences nested in categories or subscreens are
        // not printed.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println("  " + preference.getTitle() + (preference.getSummary() != null ? ": " + preference.getSummary() : ""));
        }
    }
}
