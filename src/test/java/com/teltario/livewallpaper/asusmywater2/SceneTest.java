/*
 * Steps the water scene by hand and checks three things: the state sequence on zooming in, drops
 * spawned under one or two fingers, and how far the camera moves when the home screen scrolls.
 * Each test gets a new engine from the base class, with a 720x1280 viewport set before any frame.
 * frame() is the only clock, so time carries through every step of a test. The touch test zooms in
 * first, so fingers go down with the scene already in state 1.
 */
package com.teltario.livewallpaper.asusmywater2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;

/** The scene's animation, touch and scrolling, stepped frame by frame as the renderer does. */
public class SceneTest extends WallpaperTestBase {
    private final GL10 gl = (GL10) EGLContext.gpu();
    private GLWaterEngine engine;
    /**
     * Scene time in milliseconds; each frame advances it 50 before updating, so the first update
     * sees 1050.
     */
    private long time = 1000L;

    @Before
    public void setUpScene() {
        engine = engine();
        engine.scene.setViewport(gl, 720, 1280);
    }

    private void frame() {
        // The pre-increment passes the new time, not the old one.
        engine.scene.update(time += 50L, gl);
    }

    /** Steps until zoomed in, and returns the states passed through. */
    private List<Integer> zoomIn() {
        List<Integer> states = new ArrayList<>();
        states.add(engine.scene.mCurState);
        // Capped at 5000 frames, about 250 s of scene time, so a scene that never reaches state 1
        // ends here and fails on the returned list instead of hanging.
        for (int i = 0; i < 5000 && engine.scene.mCurState != 1; i++) {
            frame();
            // Only changes are recorded, so frames in states 0,0,4,4,1 yield [0, 4, 1].
            if (engine.scene.mCurState != states.get(states.size() - 1)) {
                states.add(engine.scene.mCurState);
            }
        }
        return states;
    }

    /** x of the touch drops (type 2) spawned since the last call. */
    private Set<Float> touchDrops(Set<Particle> seen) {
        Set<Float> xs = new HashSet<>();
        for (Object drop : (List<?>) field(engine.scene, "drops")) {
            Particle particle = (Particle) drop;
            // seen.add is false for a particle already counted, so each drop is reported once
            // across calls; drops sharing an x collapse into one entry.
            if (particle.type == 2 && seen.add(particle)) {
                xs.add(particle.x);
            }
        }
        return xs;
    }

    /**
     * xy holds x,y pairs; pointer ids run 0, 1, … in pair order, and an odd trailing value is
     * dropped by the integer halving.
     */
    private static MotionEvent fingers(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0L, 0L, action, properties.length, properties, coords, 0, 0, 1.0F, 1.0F, 0, 0, 0, 0);
    }

    @Test
    public void zoomInGoesThroughStatesZeroFourOne() {
        assertEquals(List.of(0, 4, 1), zoomIn());
        assertTrue(engine.scene.isActive());
    }

    @Test
    public void touchSpawnsDropsUnderOneOrTwoFingers() {
        zoomIn();
        Set<Particle> seen = new HashSet<>();
        engine.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 200.0F, 600.0F));
        frame();
        Set<Float> first = touchDrops(seen);
        assertEquals(1, first.size());
        engine.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 200.0F, 600.0F));
        frame();
        // Equal sets means new drops did spawn while the finger held still, all at x 200.
        assertEquals(first, touchDrops(seen));

        engine.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 200.0F, 600.0F, 520.0F, 900.0F));
        frame();
        Set<Float> both = touchDrops(seen);
        // The second finger adds drops at its own x, giving two distinct x values.
        assertEquals(2, both.size());
        assertTrue(both.containsAll(first));

        engine.onTouchEvent(fingers(MotionEvent.ACTION_UP, 200.0F, 600.0F));
        for (int i = 0; i < 8; i++) {
            frame();
        }
        // Drains drops spawned in the frames after the finger lifted, so the next check sees only
        // the following frame.
        touchDrops(seen);
        frame();
        assertTrue(touchDrops(seen).isEmpty());
    }

    @Test
    public void scrollingMovesTheCamera() {
        // An xOffset step of 0.25 gives five pages; 0 and 1 are the two ends.
        engine.onOffsetsChanged(0.0F, 0.0F, 0.25F, 0.0F, 0, 0);
        frame();
        // offsetX is static, so it is read from the class.
        float left = (Float) field(WaterScene.class, "offsetX");
        engine.onOffsetsChanged(1.0F, 0.0F, 0.25F, 0.0F, 0, 0);
        frame();
        float right = (Float) field(WaterScene.class, "offsetX");
        // 0.4 of the portrait viewport width, 1120
        assertEquals(448.0F, left - right, 0.01F);
    }
}
