/*
 * Pins down the helpers the wallpaper's work rests on, testing each one directly: twilight times,
 * angle and clamp arithmetic, orientation smoothing, the particle pool, the bitmap loader's queue,
 * power-of-two texture scaling and the EGL config chooser. The loader test records what reaches
 * each caller through Handlers on the main looper. It keeps in step with the loader thread through
 * await, sleeps and a hooked log stream.
 */
package com.teltario.livewallpaper.asusmywater2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The rules the jobs rest on. */
public class RulesTest extends WallpaperTestBase {
    /**
     * Longitude 0, so the UTC instants below are also local solar time.
     */
    private static SunTimes sunAt(String instant, double latitude) {
        SunTimes sun = new SunTimes();
        sun.calculateTwilight(Instant.parse(instant).toEpochMilli(), latitude, 0.0);
        return sun;
    }

    @Test
    public void sunTimesGiveDayNightAndPolarDays() {
        // The times are those of civil twilight, the sun 6 degrees below the horizon.
        SunTimes noon = sunAt("2026-06-21T12:00:00Z", 0.0);
        // At the equator on the June solstice, twilight falls near 06:00 and 18:00, checked to
        // within 30 minutes, and 23:00 is night.
        assertEquals(0, noon.mState);
        assertEquals(Instant.parse("2026-06-21T06:00:00Z").toEpochMilli(), noon.mSunrise, 30 * 60000.0);
        assertEquals(Instant.parse("2026-06-21T18:00:00Z").toEpochMilli(), noon.mSunset, 30 * 60000.0);
        assertEquals(1, sunAt("2026-06-21T23:00:00Z", 0.0).mState);

        SunTimes polarDay = sunAt("2026-06-21T00:00:00Z", 80.0);
        // At 80 degrees north the sun never sets in June, giving day with -1 for both times; in
        // December it never rises, giving night.
        assertEquals(0, polarDay.mState);
        assertEquals(-1L, polarDay.mSunrise);
        assertEquals(-1L, polarDay.mSunset);
        SunTimes polarNight = sunAt("2026-12-21T12:00:00Z", 80.0);
        assertEquals(1, polarNight.mState);
        assertEquals(-1L, polarNight.mSunrise);
    }

    @Test
    public void mathTakesTheShortWayRoundAndClamps() {
        // The difference is the first angle minus the second, taken the short way: 10 - 350 is
        // -340, which wraps to 20, and an exact half turn gives +180.
        assertEquals(20.0F, MathUtil.angleDifference(10.0F, 350.0F), 1e-4F);
        assertEquals(-20.0F, MathUtil.angleDifference(350.0F, 10.0F), 1e-4F);
        assertEquals(180.0F, MathUtil.angleDifference(270.0F, 90.0F), 1e-4F);
        assertEquals(270.0F, MathUtil.normalizeAngle(-90.0F), 1e-4F);
        assertEquals(5, MathUtil.clampInt(2, 5, 96));
        assertEquals(96, MathUtil.clampInt(100, 5, 96));
        assertEquals(-60.0F, MathUtil.clamp(-75.0F, -60.0F, 60.0F), 0.0F);
        // Large inputs are capped at 10, -50 comes out as -6.5 (0.13 times it), and 1 is raised to
        // 0.5.
        assertEquals(10.0F, MathUtil.scaledClamp(100.0F, 10.0F, 0.5F, 0.13F), 1e-4F);
        assertEquals(-6.5F, MathUtil.scaledClamp(-50.0F, 10.0F, 0.5F, 0.13F), 1e-4F);
        assertEquals(0.5F, MathUtil.scaledClamp(1.0F, 10.0F, 0.5F, 0.13F), 1e-4F);
    }

    @Test
    public void orientationSmootherIgnoresOneDegreeJitter() {
        OrientationSmoother smoother = new OrientationSmoother(1);
        assertEquals(90, smoother.smooth(90));
        // The first step from 90 to 91 is taken, but stepping straight back to 90 keeps 91. A 6
        // degree move and -1 pass through, and 10 after -1 is taken as it is.
        assertEquals(91, smoother.smooth(91));
        assertEquals(91, smoother.smooth(90));
        assertEquals(85, smoother.smooth(85));
        assertEquals(-1, smoother.smooth(-1));
        assertEquals(10, smoother.smooth(10));
    }

    @Test
    public void particlePoolReusesOnceAndKeepsAtMost200() {
        List<Particle> held = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            held.add(Particle.obtain(0.5F, 0.0F, 0.0F, -135.0F, 2, 0));
        }
        Particle particle = held.get(0);
        // Recycling the same particle twice puts it in the pool only once: the next obtain returns
        // it with the new values, and the obtain after that returns a fresh particle.
        particle.recycle();
        particle.recycle();
        assertSame(particle, Particle.obtain(0.5F, 1.0F, 2.0F, -135.0F, 0, 1));
        assertEquals(1.0F, particle.x, 0.0F);
        assertEquals(5.0F, particle.acceleration, 0.0F);
        assertNotSame(particle, Particle.obtain(0.5F, 0.0F, 0.0F, -135.0F, 2, 0));

        Set<Particle> recycled = Collections.newSetFromMap(new IdentityHashMap<>());
        // 250 distinct held particles, compared by identity rather than equals.
        recycled.addAll(held.subList(1, 251));
        for (Particle each : recycled) {
            each.recycle();
        }
        int reused = 0;
        for (int i = 0; i < 250; i++) {
            reused += recycled.contains(Particle.obtain(0.5F, 0.0F, 0.0F, -135.0F, 2, 0)) ? 1 : 0;
        }
        // The pool keeps at most 200, so only 200 of the 250 recycled particles come back.
        assertEquals(200, reused);
    }

    @Test
    public void loaderServesOneRequestAtATimeAndDropsByHandlerAndWhat() throws InterruptedException {
        List<String> received = new ArrayList<>();
        // Records the handler name, what and slot id, and marks deliveries that carry no bitmap.
        class Recorder extends Handler {
            final String name;

            Recorder(String name) {
                super(Looper.getMainLooper());
                this.name = name;
            }

            @Override
            public void handleMessage(Message message) {
                LoadResult result = (LoadResult) message.obj;
                received.add(this.name + message.what + "/" + result.id + (result.bitmap == null ? " null" : ""));
            }
        }
        Handler a = new Recorder("a");
        Handler b = new Recorder("b");
        AsyncBitmapLoader loader = AsyncBitmapLoader.getInstance(context);
        loader.addRequest(1, 0, false, a);
        loader.addRequest(2, 1, false, a);
        loader.addRequest(2, 6, false, b);
        loader.addRequest(2, 3, false, a);
        // Removing by handler and what drops a's what-2 requests; b's request and a's what-1
        // request remain.
        loader.removeRequest(a, 2);

        await(() -> received.size() == 1);
        // After the first delivery the loader waits for wakeUp; 100 ms and a looper run show that
        // nothing else arrives.
        Thread.sleep(100);
        idle();
        assertEquals(List.of("a1/0"), received);
        loader.wakeUp();
        await(() -> received.size() == 2);

        // A request added while the thread leaves on an empty queue is still served.
        CountDownLatch leaving = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // Hooks the log stream so that the loader thread blocks right after logging that its queue
        // is empty, which lets a request be added in that window.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("LoadingThread - no request") && leaving.getCount() > 0) {
                    leaving.countDown();
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        try {
            loader.wakeUp();
            assertTrue(leaving.await(10, TimeUnit.SECONDS));
            loader.addRequest(2, 2, false, a);
            go.countDown();
            await(() -> received.size() == 3);
        } finally {
            // The latch is released again and the log stream reset in finally, so a failed wait
            // cannot leave the loader thread blocked.
            go.countDown();
            ShadowLog.stream = null;
        }
        loader.wakeUp();
        // Waits until the loader thread has stopped before checking the full order.
        await(() -> !AsyncBitmapLoader.isLoading());
        // A slot without an image (day slot 6) gives no bitmap.
        assertEquals(List.of("a1/0", "b2/6 null", "a2/2"), received);
    }

    @Test
    public void texturesAreRoundedToTheNearestPowerOfTwo() {
        // 320 x 54 becomes 256 x 64; 96 x 40 becomes 64 x 32, a tie rounding down.
        Bitmap bar = TextureLoader.decodeScaledBitmap(context, android.R.drawable.bottom_bar, true);
        assertEquals("256x64", bar.getWidth() + "x" + bar.getHeight());
        int texture = TextureLoader.loadTexture((GL10) EGLContext.gpu(), context, android.R.drawable.dialog_holo_dark_frame, true);
        assertTrue(EGLContext.uploads().get(texture).startsWith("64x32 "));
    }

    @Test
    public void configChooserPicksTheClosestColourSizes() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        ComponentSizeChooser chooser = new ComponentSizeChooser(null, 8, 8, 8, 0, 0, 0);
        // Of the configs on offer, the one picked has 8-bit red and no alpha.
        EGLConfig picked = chooser.chooseConfig(egl, display);
        int[] value = new int[1];
        egl.eglGetConfigAttrib(display, picked, EGL10.EGL_ALPHA_SIZE, value);
        assertEquals(0, value[0]);
        egl.eglGetConfigAttrib(display, picked, EGL10.EGL_RED_SIZE, value);
        assertEquals(8, value[0]);

        // 5/6/5/0 and 8/8/8/8 are equally far: the earlier one is kept.
        EGLConfig[] all = new EGLConfig[3];
        // Lists the first three configs so the chooser can be given two of them in either order.
        egl.eglChooseConfig(display, new int[] { EGL10.EGL_NONE }, all, 3, value);
        assertSame(all[0], chooser.chooseConfig(egl, display, new EGLConfig[] { all[0], all[1] }));
        assertSame(all[1], chooser.chooseConfig(egl, display, new EGLConfig[] { all[1], all[0] }));
    }
}
