/*
 * Filters a stream of orientation angles in degrees so that a small reversal of direction does not
 * move the output. It remembers the last input angle, the current direction of travel and the last
 * output. Moving on in the same direction updates the output at once. Turning back by no more than
 * the tolerance only flips the direction and holds the previous output.
 */
package com.teltario.livewallpaper.asusmywater2;

public final class OrientationSmoother
{
    private int tolerance;
    private int direction;
    private int lastAngle;
    private int lastOutput;
    
    OrientationSmoother() {
        this.tolerance = 1;
        this.direction = 0;
        this.lastAngle = -1;
        this.lastOutput = -1;
    }
    
    OrientationSmoother(final int tolerance) {
        this.tolerance = tolerance;
        this.direction = 0;
        this.lastAngle = -1;
        this.lastOutput = -1;
    }
    
    /**
     * An input of -1 resets the direction and output and returns -1. Example with tolerance 1:
     * inputs 10 then 20 give outputs 10 and 20 with direction +1. Then 19 gives delta -1, which is
     * within tolerance, so direction becomes -1 and the output stays 20.
     */
    public final int smooth(final int angle) {
        if (angle == -1) {
            this.reset();
            return this.lastOutput;
        }
        // Signed change since the last angle, in (-180, 180]
        final int rawDelta = (angle - this.lastAngle) % 360;
        int delta = rawDelta;
        // Java's % keeps the sign of the dividend, so negative values are shifted up. For example,
        // 350 to 10 gives raw -340, which becomes 20. A zero delta becomes 360 here and then 0
        // again below.
        if (rawDelta <= 0) {
            delta = rawDelta + 360;
        }
        if (delta > 180) {
            delta -= 360;
        }
        this.lastAngle = angle;
        final boolean withinTolerance = delta >= -this.tolerance && delta <= this.tolerance;
        switch (this.direction) {
            case -1: {
                if (delta < 0) {
                    this.lastOutput = angle;
                    break;
                }
                if (delta > 0) {
                    this.direction = 1;
                    if (!withinTolerance) {
                        this.lastOutput = angle;
                    }
                    break;
                }
                // No change in angle drops back to neutral and keeps the output.
                this.direction = 0;
                break;
            }
            case 0: {
                if (delta > 0) {
                    this.direction = 1;
                    if (!withinTolerance) {
                        this.lastOutput = angle;
                    }
                    break;
                }
                if (delta < 0) {
                    this.direction = -1;
                    if (!withinTolerance) {
                        this.lastOutput = angle;
                    }
                    break;
                }
                // With no direction and no change, the angle passes straight through.
                this.lastOutput = angle;
                break;
            }
            case 1: {
                if (delta > 0) {
                    this.lastOutput = angle;
                    break;
                }
                if (delta < 0) {
                    this.direction = -1;
                    if (!withinTolerance) {
                        this.lastOutput = angle;
                    }
                    break;
                }
                this.direction = 0;
                break;
            }
            default:
                break;
        }
        return this.lastOutput;
    }
    
    /**
     * lastAngle is kept, so the next delta is measured from the last real angle seen.
     */
    public final void reset() {
        this.lastOutput = -1;
        this.direction = 0;
    }
}
