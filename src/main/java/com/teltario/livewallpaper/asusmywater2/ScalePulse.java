/*
 * Drives a repeating shrink-and-grow pulse, one step per getScale call. At full scale it counts
 * down a random delay, then drops by 0.2 per call until it reaches 0.4 or below, and climbs back
 * by 0.2 until it is no longer below 1. Type 6 waits up to 199 calls between pulses and other
 * types up to 49; the first wait is up to 199 for every type.
 */
package com.teltario.livewallpaper.asusmywater2;

public final class ScalePulse
{
    private int delay;
    private boolean growing;
    public int type;
    private float mScale;
    
    public ScalePulse(final int type) {
        this.type = type;
        this.delay = MathUtil.sRandom.nextInt(200);
        this.mScale = 1.0f;
    }
    
    final float getScale() {
        if (this.mScale < 1.0f) {
            if (this.growing) {
                this.mScale += 0.2f;
            }
            else {
                this.mScale -= 0.2f;
                if (this.mScale <= 0.4f) {
                    this.growing = true;
                }
            }
        }
        else if (this.delay > 0) {
            --this.delay;
        }
        else {
            this.mScale -= 0.2f;
            if (this.type == 6) {
                this.delay = MathUtil.sRandom.nextInt(200);
            }
            else {
                this.delay = MathUtil.sRandom.nextInt(50);
            }
            this.growing = false;
        }
        return this.mScale;
    }
}
