package com.teltario.livewallpaper.asusmywater2;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL thread of one surface. Calls come from the main thread and are queued; the thread runs
 * them in the order asked and, while resumed, draws a frame every frameRate ms between them.
 */
final class WaterRenderer extends Thread
{
    private final GLWaterEngine engine;
    private final WaterScene scene;
    private final EglHelper eglHelper = new EglHelper(null);
    private final LinkedList<Runnable> events = new LinkedList<Runnable>();
    private GL10 gl;
    private boolean resumed = false;
    private boolean sized = false;
    private boolean finished = false;
    /**
     * The day/night state whose textures are loaded: 0 day, 1 night, -1 none yet.
     */
    private int loadedState = -1;
    private boolean whaleDropped = false;
    /**
     * The alternate textures of a crossfade by slot, with one bit per slot that has arrived.
     */
    private final int[] fadeTextures = new int[7];
    private int fadeReceived = 0;
    private long nextFrameTime = 0L;

    WaterRenderer(GLWaterEngine engine, WaterScene scene) {
        super("WaterRenderer");
        this.engine = engine;
        this.scene = scene;
    }

    private synchronized void queue(Runnable event) {
        this.events.add(event);
        notify();
    }

    /**
     * Waits for the next call, or returns null once a frame is due. Nothing is drawn until the
     * surface is sized and its textures are loaded, or while paused.
     */
    private synchronized Runnable nextEvent() throws InterruptedException {
        while (this.events.isEmpty()) {
            long delay = this.nextFrameTime - System.currentTimeMillis();
            if (!this.resumed || !this.sized || this.loadedState == -1) {
                wait();
            } else if (delay > 0L) {
                wait(delay);
            } else {
                return null;
            }
        }
        return this.events.removeFirst();
    }

    @Override
    public final void run() {
        try {
            while (!this.finished) {
                Runnable event = nextEvent();
                if (event != null) {
                    event.run();
                    continue;
                }
                // update measures its step in frames of frameRate ms.
                this.nextFrameTime = System.currentTimeMillis() + WallpaperSettings.getInstance().frameRate;
                this.scene.update(SystemClock.elapsedRealtime(), this.gl);
                this.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                this.scene.draw(this.gl);
                this.eglHelper.swapBuffers();
            }
        } catch (InterruptedException e) {
            Log.w("WaterRenderer", "GL thread interrupted", e);
        }
    }

    /**
     * A null bitmap, for a slot without an image, gives texture 0.
     */
    private int upload(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int texture = TextureLoader.uploadTexture(this.gl, bitmap, true);
        bitmap.recycle();
        return texture;
    }

    /**
     * Deletes the crossfade texture of a slot that has already arrived.
     */
    private void dropFadeTexture(int id) {
        if ((this.fadeReceived & 1 << id) != 0) {
            this.gl.glDeleteTextures(1, this.fadeTextures, id);
        }
    }

    /**
     * loadScene leaves out slot 5: the swimming sprite of the loaded state comes through the loader.
     */
    private void requestWhale() {
        this.engine.bitmapLoader.addRequest(1, 5, this.loadedState == 1, this.engine.mHandler);
    }

    final void surfaceCreated(final SurfaceHolder holder) {
        queue(() -> {
            this.eglHelper.start();
            this.eglHelper.createSurface(holder);
            this.gl = (GL10) this.eglHelper.mEglContext.getGL();
        });
    }

    final void setSurfaceSize(final int width, final int height, int rotationAngle, int statusBarHeight) {
        queue(() -> {
            this.scene.state.mWidth = width;
            this.scene.state.mHeight = height;
            this.scene.setViewport(this.gl, width, height);
            this.sized = true;
        });
    }

    /**
     * Switches to day (0) or night (1) textures at once.
     */
    final void setNightMode(final int nightMode) {
        queue(() -> {
            if (nightMode != this.loadedState) {
                this.scene.releaseTextures(this.gl);
                this.scene.loadScene(this.engine.mContext, this.gl, nightMode);
                this.loadedState = nightMode;
                requestWhale();
            }
        });
    }

    /**
     * Asks the loader for the seven textures of the other state; loadTexture starts the crossfade
     * once all have arrived.
     */
    final void crossfadeNightMode(final int nightMode) {
        queue(() -> {
            if (nightMode != this.loadedState) {
                // A set left incomplete while hidden is dropped and asked for again in full.
                for (int id = 0; id < 7; id++) {
                    dropFadeTexture(id);
                    this.engine.bitmapLoader.addRequest(2, id, nightMode == 1, this.engine.mHandler);
                }
                this.fadeReceived = 0;
            }
        });
    }

    final void loadTexture(final Bitmap bitmap, final int id, final int night) {
        queue(() -> {
            int texture = upload(bitmap);
            this.engine.bitmapLoader.wakeUp();
            // A slot that arrives again replaces the earlier copy.
            dropFadeTexture(id);
            this.fadeTextures[id] = texture;
            this.fadeReceived |= 1 << id;
            if (this.fadeReceived == 127) {
                this.fadeReceived = 0;
                this.loadedState = night;
                this.scene.loadDayNightTextures(this.fadeTextures.clone(), night == 1);
            }
        });
    }

    final void setWhaleBitmap(final Bitmap bitmap) {
        queue(() -> {
            this.scene.setWhaleTexture(upload(bitmap));
            this.engine.bitmapLoader.wakeUp();
        });
    }

    /**
     * The sprite's bitmap was dropped while hidden. It is asked for again on resume, since asking
     * while hidden would only drop it again.
     */
    final void reloadWhale() {
        queue(() -> this.whaleDropped = true);
    }

    final void onResume() {
        queue(() -> {
            this.resumed = true;
            if (this.whaleDropped) {
                this.whaleDropped = false;
                requestWhale();
            }
        });
    }

    final void onPause() {
        queue(() -> this.resumed = false);
    }

    /**
     * Frees the textures and EGL on the GL thread and returns once the thread has ended.
     */
    final void surfaceDestroyed() {
        queue(() -> {
            this.scene.releaseTextures(this.gl);
            this.eglHelper.finish();
            this.finished = true;
        });
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
