/*
 * Feeds device motion into the scene's water state. onRotated adds rotation deltas to tiltX and
 * tiltY, converted to degrees, remapped for the current screen angle and clamped to ±60.
 * onOrientation steps targetAngleRaw toward the device angle, then asks the owner to change state
 * according to the direction of the turn.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.Context;

final class TiltSensorListener extends TiltOrientationListener {
    private GLWaterEngine engine;

    TiltSensorListener(GLWaterEngine engine, Context context, int rate) {
        super(context, rate);
	this.engine = engine;
    }

    @Override
    public final void onRotated(float[] values) {
        WaterState waterState = engine.scene.state;
        // Owner state 0 or rotate mode 0 zeroes the tilt instead of adding to it.
        if (waterState.owner.mCurState == 0 || WallpaperSettings.getInstance().rotateMode == 0) {
	    waterState.tiltX = 0.0F;
	    waterState.tiltY = 0.0F;
	} else {
	    float x = MathUtil.toDegrees(values[0]);
	    float y = MathUtil.toDegrees(values[1]);
	    // Swaps and negates axes so that tilt follows the screen at 0, 90, 180 and 270 degrees.
	    // Any other angle leaves the tilt unchanged before clamping.
	    switch (waterState.targetAngle) {
	    case 0:
		waterState.tiltX = waterState.tiltX - Math.round(x);
		waterState.tiltY = waterState.tiltY + Math.round(y);
		break;
	    case 90:
		waterState.tiltX = waterState.tiltX - Math.round(y);
		waterState.tiltY = waterState.tiltY - Math.round(x);
		break;
	    case 180:
		waterState.tiltX = Math.round(x) + waterState.tiltX;
		waterState.tiltY = waterState.tiltY - Math.round(y);
		break;
	    case 270:
		waterState.tiltX = Math.round(y) + waterState.tiltX;
		waterState.tiltY = Math.round(x) + waterState.tiltY;
		break;
	    default:
		break;
	    }
	    waterState.tiltX = MathUtil.clamp(waterState.tiltX, -60.0F, 60.0F);
	    waterState.tiltY = MathUtil.clamp(waterState.tiltY, -60.0F, 60.0F);
	}
    }

    @Override
    public final void onOrientation(int angle) {
	WaterState waterState = engine.scene.state;
	if (angle != -1 && WallpaperSettings.getInstance().rotateEnabled && WallpaperSettings.getInstance().rotateMode != 1) {
	    // The difference is signed in (-180, 180]. Integer division truncates toward zero, so a 75
	    // degree difference later moves targetAngleRaw by 60, and -45 moves it by -30.
	    float difference = MathUtil.angleDifference(angle, waterState.targetAngleRaw);
	    if (waterState.owner.mCurState == 0) {
		return;
	    }
	    // In states 1 and 4, a turn of 30 degrees or less is ignored.
	    if ((waterState.owner.mCurState == 1 || waterState.owner.mCurState == 4) && Math.abs(difference) <= 30.0F) {
		return;
	    }
	    // Snap the target angle in 30 degree steps
	    waterState.targetAngleRaw += (int) (30 * ((int)difference / 30));
	} else {
	    waterState.targetAngleRaw = waterState.targetAngle;
	}
	// State 2 or 3 is chosen by the sign of the angle relative to the owner's smoothedAngle. Equal
	// angles change nothing, and state 0 is left as it is.
	float azimuthDiff = MathUtil.angleDifference(angle, waterState.owner.smoothedAngle);
	if (waterState.owner.mCurState != 0) {
	    if (azimuthDiff > 0.0F) {
		waterState.owner.changeState(2);
	    } else if (azimuthDiff < 0.0F) {
		waterState.owner.changeState(3);
	    }
	}
    }
}
