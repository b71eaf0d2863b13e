/*
 * Math helpers for the wallpaper: angle conversion and wrapping, clamps, a projection from screen
 * to scene coordinates, and a random float drawn from a shared Random.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.util.FloatMath;

import java.util.Random;

public final class MathUtil {
    public static final Random sRandom = new Random();

    /**
     * Maps the screen pixel in pt to scene coordinates, in place. The point is centred, scaled to
     * -1..1, multiplied by -eyeZ and the view tangents, rotated by rotRad, then shifted by xTrans
     * and yTrans. A null array, or one without exactly two elements, is returned unchanged.
     */
    static float[] projectPoint(float pt[], float eyeZ, float canvasXOffset, float canvasYOffset, float viewWidth, float viewHeight, float fovDegrees, float rotYDeg, float xTrans, float yTrans, float rotRad) {
	float aspectRatio = viewWidth / viewHeight;
	// The tangent of half the field of view, and the same scaled by the aspect ratio.
	float tanY = (float) Math.tan(fovDegrees * 0.008726646259971648);
	float tanX = aspectRatio * tanY;
	if (pt == null || pt.length != 2) {
	    return pt;
	}
	// For example, with width 1080 and eyeZ -5, pixel 810 gives (810 - 540) * 2 / 1080 * 5 = 2.5.
	float ndcX = (pt[0] - viewWidth / 2.0F) * 2.0F / viewWidth * -eyeZ;
	float ndcY = (pt[1] - viewHeight / 2.0F) * 2.0F / viewHeight * -eyeZ;
	float scaledX = tanX * ndcX;
	float scaledY = tanY * ndcY;
	float cosA = FloatMath.cos(rotRad);
	float sinA = FloatMath.sin(rotRad);
	pt[0] = scaledX * cosA + scaledY * sinA;
	pt[1] = cosA * scaledY - scaledX * sinA;
	pt[0] += xTrans;
	pt[1] += yTrans;
	return pt;
    }

    static float toRadians(float deg) {
	return deg / 180.0F * 3.1415927F;
    }

    static final float clamp(float value, float min, float max) {
	if (value < min) {
	    return min;
	}
	if (value > max) {
	    return max;
	}
	return value;
    }

    static float scaledClamp(float rawValue, float maxMagnitude, float minMagnitude, float factor) {
	// The input is scaled by factor, and its magnitude is held between minMagnitude and
	// maxMagnitude with the sign kept. For example, with factor 0.13 and maxMagnitude 10, 100
	// gives 10 and -50 gives -6.5.
	float adjustedValue = factor * rawValue;
	if (rawValue >= 0.0F) {
	    if (adjustedValue > maxMagnitude) {
		return maxMagnitude;
	    }
	    if (adjustedValue < minMagnitude) {
		return minMagnitude;
	    }
	} else {
	    if (adjustedValue < -maxMagnitude) {
		return -maxMagnitude;
	    }
	    if (adjustedValue > -minMagnitude) {
		return -minMagnitude;
	    }
	}
	return adjustedValue;
    }

    static int clampInt(int value, int min, int max) {
	if (value < min) {
	    return min;
	}
	if (value > max) {
	    return max;
	}
	return value;
    }

    static float toDegrees(float rad) {
	return 180.0F * rad / 3.1415927F;
    }

    /**
     * Maps any angle into (0, 360]. For example, 0 and -360 become 360, -90 becomes 270, and 450
     * becomes 90.
     */
    static final float normalizeAngle(float degrees) {
	degrees %= 360.0F;
	if (degrees > 0.0F) {
	    return degrees;
	}
	return degrees + 360.0F;
    }

    /**
     * Signed difference in (-180, 180]. For example, 350 and 10 normalize to 340, which is
     * returned as -20. Equal angles normalize to 360 and so return 0.
     */
    static final float angleDifference(float angle1, float angle2) {
	float diff = normalizeAngle(angle1 - angle2);
	if (diff <= 180.0F) {
	    return diff;
	}
	return diff - 360.0F;
    }

    /**
     * Uniform in [min, max). Returns min when the range is empty or reversed.
     */
    public static float random(float min, float max) {
	if (min >= max) {
	    return min;
	}
	return min + sRandom.nextFloat() * (max - min);
    }
}
