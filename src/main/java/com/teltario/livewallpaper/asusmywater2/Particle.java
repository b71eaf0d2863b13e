/*
 * Holds the position, motion and fade state of one falling particle, and recycles instances
 * through a static free list of at most 200 entries. obtain pops a pooled particle or allocates
 * one, resets its placement fields, and then sets fallSpeed and acceleration from the mode and
 * from whether the type is 0. recycle pushes the particle back unless it is already pooled or the
 * pool is full. The pool is a singly linked list through nextInPool, guarded by poolLock, and each
 * pooled particle has mRecycled set.
 */
package com.teltario.livewallpaper.asusmywater2;

public final class Particle
{
    public static int[] typeIndices;
    /**
     * Head of the free list; null when the pool is empty.
     */
    private static Particle pool;
    /**
     * Count of pooled particles, capped at 200 by recycle.
     */
    private static int poolSize = 0;
    /**
     * Single-element array used only as the monitor for the pool.
     */
    private static int[] poolLock = new int[1];
    /**
     * Reset to 0 by each obtain, and swayStep to 0.5.
     */
    public float swayOffset;
    public float swayStep;
    /**
     * Not reset by obtain, so a reused particle carries its old value until a caller sets it.
     */
    public float groundY;
    public float acceleration;
    /**
     * Link to the next pooled particle; null while the particle is in use.
     */
    private Particle nextInPool;
    public long startTime;
    public float lifetime;
    public float x;
    public float y;
    public float z;
    public float translateX;
    public float translateY;
    public float size;
    public int type;
    public int mode;
    public float fallSpeed;
    public float alpha;
    /**
     * True while pooled. It stops a second recycle, which would set nextInPool to the particle
     * itself and make the list loop.
     */
    private boolean mRecycled;
    
    static {
        Particle.pool = null;
        Particle.typeIndices = new int[] { 0, 1, 2, 3, 4, 5 };
    }
    
    /**
     * Sets every field to its default and then applies the given placement; fallSpeed and
     * acceleration are left for obtain to set.
     */
    private Particle(final float size, final float x, final float y, final float z, final int type, final int mode) {
        this.mRecycled = false;
        this.nextInPool = null;
        this.size = 0.0f;
        this.type = 0;
        this.mode = 0;
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.fallSpeed = 0.0f;
        this.swayOffset = 0.0f;
        this.swayStep = 0.5f;
        this.groundY = 0.0f;
        this.startTime = 0L;
        this.lifetime = 0.0f;
        this.acceleration = 0.0f;
        this.alpha = 1.0f;
        this.size = size;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        this.fallSpeed = 0.0f;
        this.swayOffset = 0.0f;
        this.swayStep = 0.5f;
        this.mode = mode;
    }
    
    // Takes a particle from the pool, or creates one when the pool is empty
    public static Particle obtain(final float size, final float x, final float y, final float z, final int type, final int mode) {
        synchronized (Particle.poolLock) {
            Particle particle = Particle.pool;
            if (Particle.pool == null) {
                // A fresh particle starts with groundY, startTime, lifetime and acceleration at
                // zero and alpha at 1.
                particle = new Particle(size, x, y, z, type, mode);
            }
            else {
                // Reused particles keep groundY, startTime, lifetime and alpha from their previous
                // use, so callers must set those fields.
                Particle.pool = particle.nextInPool;
                --Particle.poolSize;
                particle.nextInPool = null;
                particle.mRecycled = false;
                particle.size = size;
                particle.mode = mode;
                particle.x = x;
                particle.y = y;
                particle.z = z;
                particle.type = type;
                particle.swayOffset = 0.0f;
                particle.swayStep = 0.5f;
                particle.translateX = 0.0f;
                particle.translateY = 0.0f;
            }
            // acceleration and fallSpeed are set only for modes 0 to 5, and type 0 gets its own
            // acceleration. Other modes keep previous or zero values.
            switch (mode) {
                // Example: mode 1 with type 0 gives fallSpeed 2.25 and acceleration 5, while mode
                // 1 with type 3 gives acceleration 12.
                case 0: {
                    particle.fallSpeed = 1.5f;
                    if (type == 0) {
                        particle.acceleration = 10.0f;
                        break;
                    }
                    particle.acceleration = 25.0f;
                    break;
                }
                case 1: {
                    particle.fallSpeed = 2.25f;
                    if (type == 0) {
                        particle.acceleration = 5.0f;
                        break;
                    }
                    particle.acceleration = 12.0f;
                    break;
                }
                case 2: {
                    particle.fallSpeed = 2.0f;
                    if (type == 0) {
                        particle.acceleration = 5.0f;
                        break;
                    }
                    particle.acceleration = 10.0f;
                    break;
                }
                case 3: {
                    particle.fallSpeed = 2.5f;
                    if (type == 0) {
                        particle.acceleration = 3.0f;
                        break;
                    }
                    particle.acceleration = 0.5f;
                    break;
                }
                case 4: {
                    particle.fallSpeed = 2.4f;
                    if (type == 0) {
                        particle.acceleration = 4.0f;
                        break;
                    }
                    particle.acceleration = 1.5f;
                    break;
                }
                case 5: {
                    particle.fallSpeed = 1.5f;
                    if (type == 0) {
                        particle.acceleration = 4.0f;
                        break;
                    }
                    particle.acceleration = 1.5f;
                    break;
                }
                default:
                    break;
            }
            return particle;
        }
    }
    
    /**
     * When 200 particles are already pooled, this one is not linked in and mRecycled stays false,
     * so a later recycle may still add it.
     */
    public final void recycle() {
        if (!this.mRecycled) {
            synchronized (Particle.poolLock) {
                if (Particle.poolSize < 200) {
                    ++Particle.poolSize;
                    this.mRecycled = true;
                    this.nextInPool = Particle.pool;
                    Particle.pool = this;
                }
            }
        }
    }
    
    /**
     * Stores the offset; obtain resets both values to zero.
     */
    public final void setTranslate(final float translateX, final float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
