/*
 * Holds the screen size, sensitivity, target angle and tilt that WaterScene reads while animating,
 * defaulting to 320×480 and sensitivity 100.
 */
package com.teltario.livewallpaper.asusmywater2;

final class WaterState
{
  int mWidth;
  int mHeight;
  int sensitivity;
  int targetAngle;
  int targetAngleRaw;
  float tiltX;
  float tiltY;
  final WaterScene owner;

  WaterState(WaterScene scene)
  {
    this.owner = scene;
    this.mWidth = 320;
    this.mHeight = 480;
    this.sensitivity = 100;
    this.targetAngle = 0;
    this.targetAngleRaw = 0;
    this.tiltX = 0.0F;
    this.tiltY = 0.0F;
  }
}
