/*
 * Animates and draws a layered OpenGL ES water scene that rotates with the device, fills with
 * water, sheds falling particles and cross-fades between day/night texture sets. The constructor
 * builds the sprites and orders them into layers. setViewport fixes the projection and view size,
 * and loadScene assigns textures per state. Each frame, update(time, gl) smooths angle and tilt,
 * steps the fill state machine, spawns and moves drops and advances any cross-fade, then draw(gl)
 * renders the layers in a fixed order. The static camera fields (angle, offsetX/Y, sway) are
 * written by update and read by draw and perspectiveOffset. Touch setters, setEffectsEnabled and
 * loadDayNightTextures only set fields that update acts on later.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLU;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.FloatMath;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class WaterScene
{
  /**
   * True only when the system property ro.debuggable is 1; it gates the Log.d calls and nothing
   * else.
   */
  private static boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;
  /**
   * Entry i gives the texture slot (0..6) for layers[i], so it needs one entry per layer. Slot 5
   * is used only by layer 9, whose texture comes from setWhaleTexture.
   */
  private static final int[] textureIndexMap = { 0, 2, 2, 2, 3, 2, 2, 1, 4, 5, 1, 6, 1 };
  /**
   * Horizontal scroll fraction stored by setScrollOffset; update turns it into the camera's x pan.
   */
  private static float scrollOffset = 0.0F;
  private static int viewportWidth = 0;
  /**
   * Set in setViewport from width/height; fov is 90 degrees when wider than tall, otherwise 116.
   */
  private static float aspectRatio;
  private static float fov;
  /**
   * Degrees of scene roll: the smoothed angle minus targetAngle, forced to 0 in state 0; draw
   * turns it into the camera up vector.
   */
  private static float angle = 0.0F;
  private static float offsetX = 0.0F;
  /**
   * Camera y, also the reference that perspectiveOffset projects against, so it must be set before
   * the layers are placed.
   */
  public static float offsetY = 0.0F;
  private static float swayOffsetX = 0.0F;
  public static float swayOffsetY = 0.0F;
  /**
   * Smoothed tilt in degrees, easing toward 1.5 times the tilt in state; reset to 0 when rotation
   * is off or the viewport changes.
   */
  private static float swayX;
  private static float swayY;
  /**
   * 0 or 1 for a settled texture set, 2 while cross-fading; any nonzero value shows the stars
   * layer and lets BubbleLayer.bottomY cap drop ground lines.
   */
  private int dayNightState;
  private int nextDayNightState;
  private float fadeIn = 0.0F;
  private float fadeOut = 0.0F;
  private long crossfadeStartTime = 0L;
  boolean ready = false;
  WaterState state = new WaterState(this);
  /**
   * Fill state machine: 0 grows the water, 4 settles, 1 is steady, 2 and 3 hold full scale until
   * the angle stops moving, then go to 4.
   */
  int mCurState = 0;
  private long mCurrentTime = 1L;
  private long lastTime = 0L;
  float smoothedAngle = 0.0F;
  private float angleSpeed = 0.0F;
  /**
   * Recomputed every update from the rotated view size, so the water always covers the screen at
   * the current angle.
   */
  private float maxScale = 10.0F;
  private float scale = 1.0F;
  private float viewWidth = 0.0F;
  private float viewHeight = 0.0F;
  private boolean effectsEnabled = false;
  /**
   * Earliest time for the next row of type 0 drops; only read while effects are enabled.
   */
  private long nextDropTime = 0L;
  /**
   * Updates left in the current random burst; each remaining update spawns random drops with even
   * odds.
   */
  private int burstCount = 0;
  private long nextBurstTime = 0L;
  private boolean leftActive = false;
  private int touchLeftX = 0;
  private int touchLeftY = 0;
  /**
   * A side state of 0 makes spawnLeftDrops restart that side's countdowns at 6; the touch setters
   * never overwrite 0.
   */
  private int leftState = 2;
  /**
   * Countdown of first drops after a restart; -1 means none pending.
   */
  private int leftCountdown = -1;
  private int leftCountdownAlt = -1;
  private long nextLeftDropTime = 0L;
  private boolean rightActive = false;
  private int touchRightX = 0;
  private int touchRightY = 0;
  private int rightState = 1;
  private int rightCountdown = -1;
  private int rightCountdownAlt = -1;
  /**
   * Advances by speed times deltaTime and drives the two cloud meshes' wave phase.
   */
  private float phase = 0.0F;
  /**
   * Drives the water surface and waveBack waves; grows about 0.01 per update.
   */
  private float wobble = 0.0F;
  private float speed = 0.01F;
  private float scaleFactor = 3.0F;
  /**
   * Horizontal span of the screen around the camera, from y 0 down to the top of the scaled water
   * (a negative bottom).
   */
  private Rect bounds = new Rect();
  private int frameCounter = 0;
  private BackgroundSprite sky = new BackgroundSprite();
  private QuadSprite mountain;
  private WaveMesh waterSurface;
  private QuadSprite foreground;
  private DropletLayer ripples;
  private CloudLayer clouds;
  private WaveLayer waves;
  private MovingSprite whale;
  private WaveMesh cloudLeft;
  private WaveMesh cloudRight;
  private WaveMesh waveBack;
  private BubbleLayer stars;
  private ClusterLayer fish;
  /**
   * Index order is fixed: textureIndexMap, loadScene, draw and the cross-fade all address layers
   * by position.
   */
  private Sprite[] layers;
  /**
   * Live particles; updateDrops removes them and calls recycle, and draw hands the list to the
   * ripple layer.
   */
  private final LinkedList drops = new LinkedList();

  public WaterScene()
  {
    // The mountain uses the top 65/512 of sprite rectangle 0, and the water surface below takes
    // that rectangle from 70/512 down to its bottom.
    this.mountain = new QuadSprite(1680.0F, 60.0F, TileLayout.spriteRects[0][0], TileLayout.spriteRects[0][0] + TileLayout.spriteRects[0][2], TileLayout.spriteRects[0][1], TileLayout.spriteRects[0][1] + TileLayout.spriteRects[0][3] * 65.0F / 512.0F);
    this.waterSurface = new WaveMesh(1680.0F, 32.0F);
    this.waterSurface.setRange(TileLayout.spriteRects[0][0], TileLayout.spriteRects[0][0] + TileLayout.spriteRects[0][2], TileLayout.spriteRects[0][1] + TileLayout.spriteRects[0][3] * 70.0F / 512.0F, TileLayout.spriteRects[0][1] + TileLayout.spriteRects[0][3], true);
    this.foreground = new QuadSprite(1680.0F, 128.0F, TileLayout.spriteRects[1][0], TileLayout.spriteRects[1][0] + TileLayout.spriteRects[1][2], TileLayout.spriteRects[1][1], TileLayout.spriteRects[1][1] + TileLayout.spriteRects[1][3]);
    this.ripples = new DropletLayer();
    this.clouds = new CloudLayer(TileLayout.spriteRects[6][0], TileLayout.spriteRects[6][1], TileLayout.spriteRects[6][2], TileLayout.spriteRects[6][3]);
    this.waves = new WaveLayer();
    this.whale = new MovingSprite();
    this.cloudLeft = new WaveMesh(960.0F, 32.0F);
    this.cloudLeft.setRange(0.0F, 1.0F, 0.0F, 1.0F, true);
    this.cloudRight = new WaveMesh(960.0F, 32.0F);
    this.cloudRight.setRange(TileLayout.spriteRects[3][0], TileLayout.spriteRects[3][0] + TileLayout.spriteRects[3][2], TileLayout.spriteRects[3][1], TileLayout.spriteRects[3][1] + TileLayout.spriteRects[3][3], true);
    this.waveBack = new WaveMesh(1080.0F, 32.0F);
    this.waveBack.setRange(TileLayout.spriteRects[2][0], TileLayout.spriteRects[2][0] + TileLayout.spriteRects[2][2], TileLayout.spriteRects[2][1], TileLayout.spriteRects[2][1] + TileLayout.spriteRects[2][3], true);
    this.stars = new BubbleLayer();
    this.fish = new ClusterLayer();
    // Layers 7, 8, 10, 11 and 12 are the sprites themselves; the others wrap a mesh or quad in a
    // plain Sprite.
    this.layers = new Sprite[] { new Sprite(this.sky), new Sprite(this.mountain), new Sprite(this.waterSurface), new Sprite(this.foreground), new Sprite(this.cloudLeft), new Sprite(this.cloudRight), new Sprite(this.waveBack), this.waves, this.ripples, new Sprite(this.whale), this.clouds, this.stars, this.fish };
    this.layers[11].crossFade = true;
    this.layers[12].crossFade = true;
  }

  /**
   * Maps wave speed to wave amplitude: 0.015 gives 3 and every 0.01 more adds 1, so 0.025 gives
   * 2*(0.01)/0.02+3 = 4.
   */
  private static float depthToScale(float depth) {
    return 2.0F * (depth - 0.015F) / 0.02F + 3.0F;
  }

  // Projects a y position at the given depth relative to the camera's y offset; origin is not used.
  public static float perspectiveOffset(float pos, float intended, float origin) {
    // At depth -250 this returns pos unchanged; nearer or farther depths scale the distance from
    // offsetY, e.g. pos -15 at depth -255 with offsetY -100 gives 255*85/250-100 ≈ -13.3.
    return -intended * (pos - offsetY) / 250.0F + offsetY;
  }

  /**
   * Creates one particle at the given local position and depth, randomises its size, sway
   * direction, ground line and lifetime, and queues it for updateDrops.
   */
  private final void spawnDrop(float localX, float baseY, float z, int type, int variant)
  {
    float size = (float)Math.random();
    int idx = Particle.typeIndices.length * 4;
    // Splits size into 2*typeIndices.length equal bands; even bands sway one way first, odd bands
    // the other.
    int side = (int)(idx * size) % 2;
    Particle p = Particle.obtain(size, localX, baseY, z, type, variant);
    int count = Particle.typeIndices.length;

    if (side <= 0) {
      // Smaller variants get a larger sway step, and size pushes the step further out.
      p.swayStep = (0.3F * (count - variant + size));
    } else {
      p.swayStep = (-0.3F * (count - variant - size));
    }

    long now = System.currentTimeMillis();
    p.startTime = now;

    // Type 0 gets a ground line of -90 to -135 by size, the other types -90.
    if (type == 0)
      p.groundY = (-90.0F * (1.0F + size / 2.0F));
    else {
      p.groundY = -90.0F;
    }
    // In any non-zero day/night state the ground line is capped at BubbleLayer.bottomY, so drops
    // stop no lower than that line.
    if ((this.dayNightState != 0) && (p.groundY > BubbleLayer.bottomY))
    {
      p.groundY = BubbleLayer.bottomY;
    }
    // Lifetime 2000 to 3000 ms, longer for bigger drops; only types 1 and 2 expire by it.
    p.lifetime = (2000.0F * (1.0F + size / 2.0F));
    this.drops.add(p);
  }

  /**
   * Moves every drop by its accelerating fall and bouncing sway, scaled by deltaTime, then removes
   * it or sets its alpha.
   */
  private void updateDrops(float deltaTime) {
    Iterator iter = this.drops.iterator();
    long now = System.currentTimeMillis();
    while (iter.hasNext()) {
      Particle p = (Particle)iter.next();
      // Sway bounce limit, 6 to 12 units by size. swayStep reverses once swayOffset passes it.
      float boundary = (p.size + 1.0F) * 3.0F * 2.0F;

      switch (p.type)
      {
      case 0:
        // Fall speed grows by a hundredth of the acceleration per update, so longer-lived drops
        // fall faster.
        p.fallSpeed += p.acceleration * 0.01F;
        float moveY = p.fallSpeed * deltaTime;

        if ((p.swayOffset > boundary) || (p.swayOffset < -boundary)) {
          p.swayStep = (-p.swayStep);
        }
        p.swayOffset += p.swayStep;

        p.setTranslate(p.swayOffset, p.translateY + moveY);

        break;
      case 1:
      case 2:
        p.fallSpeed += p.acceleration * 0.01F;
        float fallY = p.fallSpeed * deltaTime;

        if ((p.swayOffset > boundary) || (p.swayOffset < -boundary)) {
          p.swayStep = (-p.swayStep);
        }
        p.swayOffset += p.swayStep;

        // Types 1 and 2 apply the sway mirrored relative to type 0.
        p.setTranslate(-p.swayOffset, p.translateY + fallY);
        break;
      default:
        break;
      }

      float delta = (float)(now - p.startTime);
      // The ground line is projected to the drop's depth so it matches where the water appears at
      // that depth.
      float groundY = perspectiveOffset(p.groundY, p.z, -250.0F);
      // Any drop is removed at ground, all drops go in state 0, and types 1 and 2 also go once
      // their lifetime ends.
      if ((p.y + p.translateY >= groundY) || (this.mCurState == 0) || ((delta > p.lifetime) && (p.type != 0)))
      {
        p.recycle();
        iter.remove();
      } else {
        // Types 1 and 2 fade out over their last 1000 ms in state 0, e.g. lifetime 2500 at 2000 ms
        // elapsed gives alpha 0.5.
        if ((delta > p.lifetime - 1000.0F) && (p.type != 0) && (this.dayNightState == 0)) {
          p.alpha = ((p.lifetime - delta) / 1000.0F);
        } else if ((p.type != 0) && (this.dayNightState == 0))
        {
          p.alpha = 1.0F;
        } else {
          // Other cases fade in the last 35 units above ground, e.g. 7 units left gives alpha 0.2.
          float diff = groundY - (p.y + p.translateY);
          if (diff < 35.0F)
            p.alpha = (diff / 35.0F);
          else
            p.alpha = 1.0F;
        }
      }
    }
  }

  public static void setScrollOffset(float xOffset, float yOffset)
  {
    // Only the horizontal offset is kept; yOffset has no effect.
    scrollOffset = xOffset;
  }

  /**
   * Only state 2 records the start time used by update; fadeIn 0 and fadeOut 1 mean the outgoing
   * set is fully visible.
   */
  private void startCrossfade(int nextState) {
    this.dayNightState = nextState;
    switch (nextState) {
    case 2:
      this.fadeIn = 0.0F;
      this.fadeOut = 1.0F;
      this.crossfadeStartTime = SystemClock.elapsedRealtime();
      break;
    default:
      this.fadeOut = 0.0F;
      this.fadeIn = 0.0F;
    }
  }

  final void changeState(int newState)
  {
    // Guards: state 1 is accepted only from 4, and state 4 is refused from 1 or 4 itself; 2, 3 and
    // 0 are always taken.
    switch (newState) {
    case 3:
      break;
    case 2:
      break;
    case 1:
      if (this.mCurState != 4)
        return;
      break;
    case 4:
      if ((this.mCurState == 1) || (this.mCurState == 4))
      {
        return;
      }
      break;
    case 0:
      this.scale = 1.0F;
      // Resetting snaps the smoothed and raw angles to the target and zeroes tilt so the next fill
      // starts level.
      this.smoothedAngle = this.state.targetAngle;
      this.state.targetAngleRaw = this.state.targetAngle;
      this.state.tiltX = 0.0F;
      this.state.tiltY = 0.0F;
    }

    this.mCurState = newState;
  }

  /**
   * Spawns one type 2 drop under the left touch and up to one under the right touch, each
   * projected onto depth -135 with the current roll.
   */
  private void spawnLeftDrops()
  {
    if (this.leftState == 0) {
      this.leftState = 2;
      this.leftCountdown = 6;
      this.leftCountdownAlt = 6;
    }
    float a = MathUtil.toRadians(angle);
    // Screen y grows downward, so it is flipped to GL's upward y before projecting.
    float[] point = { this.touchLeftX, this.state.mHeight - this.touchLeftY };
    float[] result = MathUtil.projectPoint(point, -135.0F, 0.0F, 0.0F, this.state.mWidth, this.state.mHeight, fov, 1.0F, offsetX, offsetY, a);

    // After a restart the first six calls use variants 5 down to 0; then the alternate counter
    // takes over and is reset to 6 whenever it reaches 0 or below.
    this.leftCountdown -= 1;
    if (this.leftCountdown >= 0)
    {
      spawnDrop(result[0], result[1], -135.0F, 2, this.leftCountdown);
    }
    else {
      this.leftCountdownAlt -= 1;

      spawnDrop(result[0], result[1], -135.0F, 2, this.leftCountdownAlt);

      if (this.leftCountdownAlt <= 0) {
        this.leftCountdownAlt = 6;
      }
    }
    if (this.rightState == 0) {
      this.rightState = 2;
      this.rightCountdown = 6;
      this.rightCountdownAlt = 6;
    }
    result[0] = this.touchRightX;
    result[1] = (this.state.mHeight - this.touchRightY);
    float[] otherResult = MathUtil.projectPoint(result, -135.0F, 0.0F, 0.0F, this.state.mWidth, this.state.mHeight, fov, 1.0F, offsetX, offsetY, a);

    this.rightCountdown -= 1;
    if (this.rightCountdown >= 0)
    {
      spawnDrop(otherResult[0], otherResult[1], -135.0F, 2, this.rightCountdown);
    }
    else if (this.rightActive) {
      this.rightCountdownAlt -= 1;

      spawnDrop(otherResult[0], otherResult[1], -135.0F, 2, this.rightCountdownAlt);

      if (this.rightCountdownAlt <= 0)
        this.rightCountdownAlt = 6;
    }
  }

  private void spawnRandomDrops()
  {
    float a = MathUtil.toRadians(angle);
    // A random point across the screen width and up to maxScale water heights up, projected to
    // depth -135.
    float[] point = { (float)Math.random() * this.state.mWidth, maxScale * this.waterSurface.height * (float)Math.random() };
    float[] result = MathUtil.projectPoint(point, -135.0F, 0.0F, 0.0F, this.state.mWidth, this.state.mHeight, fov, 1.0F, offsetX, offsetY, a);

    // One type 1 drop per typeIndices entry, all from the same point, each with its own variant.
    for (int i = 0; i < Particle.typeIndices.length; i++)
      spawnDrop(result[0], result[1], -135.0F, 1, i);
  }

  public final void setLeftTouch(int x, int y, int eventType)
  {
    this.touchLeftX = x;
    this.touchLeftY = y;

    // Event types 0 and 2 keep the touch active; any other value releases it. The first event of a
    // press is treated as 0.
    if ((eventType == 0) || (eventType == 2)) {
      if (!this.leftActive)
      {
        this.leftActive = true;
        eventType = 0;
      }
      if (this.leftState != 0)
        this.leftState = eventType;
    }
    else {
      this.leftActive = false;
    }
  }

  public final void update(long time, GL10 gl)
  {
    // Forces a positive time step so deltaTime never reaches zero or goes negative.
    if (time <= this.lastTime) {
      time = this.lastTime + 1L;
    }
    float rawDelta = (float)(time - this.lastTime) / WallpaperSettings.getInstance().frameRate;

    // Elapsed time in frames, clamped to 1..6, e.g. a gap of 3.5 frames gives 3.5 and a long pause
    // gives 6.
    float deltaTime = MathUtil.clamp(rawDelta, 1.0F, 6.0F);
    this.mCurrentTime = time;

    if (this.mCurState != 0) {
      if (this.state.targetAngleRaw != this.smoothedAngle) {
        float targetDelta = MathUtil.angleDifference(this.state.targetAngleRaw, this.smoothedAngle);
        // Speed comes from the remaining angle difference through scaledClamp; the step then moves
        // smoothedAngle toward the raw target.
        this.angleSpeed = MathUtil.scaledClamp(targetDelta, 10.0F, 0.5F, 0.13F);

        float smoothDelta = this.angleSpeed * deltaTime;
        // Snaps to the target when the step would overshoot it.
        if (Math.abs(targetDelta) <= Math.abs(smoothDelta)) {
          this.smoothedAngle = this.state.targetAngleRaw;
        } else {
          this.smoothedAngle += smoothDelta;
        }
      }
      else {
        this.angleSpeed = 0.0F;
      }

      float adjustedAngle = this.smoothedAngle;
      WaterState ws = this.state;
      // With a target of 0, angles in (180, 360] become negative, e.g. 350 becomes -10, so the
      // roll takes the short way.
      if ((ws.targetAngle == 0) && (adjustedAngle <= 360.0F) && (adjustedAngle > 180.0F)) {
        adjustedAngle -= 360.0F;
      }
      angle = adjustedAngle - ws.targetAngle;
    }
    else {
      angle = 0.0F;
    }

    // Tilt only moves the camera while active and with rotateMode non-zero; otherwise sway returns
    // straight to 0.
    if ((this.mCurState != 0) && (WallpaperSettings.getInstance().rotateMode != 0)) {
      if (this.state.tiltX != swayX) {
        float targetDelta = MathUtil.angleDifference(this.state.tiltX * 1.5F, swayX);
        float adjustedSpeed = MathUtil.scaledClamp(targetDelta, 10.0F, 1.0F, 0.13F);
        float smoothDelta = adjustedSpeed * deltaTime;

        if (Math.abs(targetDelta) <= Math.abs(smoothDelta)) {
          swayX = this.state.tiltX * 1.5F;
        } else {
          swayX += smoothDelta;
        }
      }
      if (this.state.tiltY != swayY) {
        float targetDelta = MathUtil.angleDifference(this.state.tiltY * 1.5F, swayY);
        float adjustedSpeed = MathUtil.scaledClamp(targetDelta, 10.0F, 1.0F, 0.13F);
        float smoothDelta = adjustedSpeed * deltaTime;

        if (Math.abs(targetDelta) <= Math.abs(smoothDelta)) {
          swayY = this.state.tiltY * 1.5F;
        } else {
          swayY += smoothDelta;
        }
      }
    }
    else
    {
      swayX = 0.0F;
      swayY = 0.0F;
    }

    float adjustedAngle = MathUtil.normalizeAngle(angle);
    float rad = Math.abs(MathUtil.toRadians(adjustedAngle));
    float cosAngle;
    float sinAngle;
    // Sine and cosine are taken of the absolute radians and then signed by quadrant of the
    // normalised angle.
    if ((adjustedAngle < 180.0F) && (adjustedAngle > 90.0F)) {
      cosAngle = -FloatMath.cos(rad);
      sinAngle = FloatMath.sin(rad);
    } else if ((adjustedAngle > 270.0F) && (adjustedAngle < 360.0F)) {
      cosAngle = FloatMath.cos(rad);
      sinAngle = -FloatMath.sin(rad);
    } else {
      cosAngle = FloatMath.cos(rad);
      sinAngle = FloatMath.sin(rad);
    }

    // cachedA and cachedB are the cosine and sine of the screen diagonal's angle; safeArea is the
    // view's extent after rotation, e.g. at 0 degrees it equals viewHeight.
    float cachedA = 1.0F / (float)Math.sqrt(1.0F + aspectRatio * aspectRatio);
    float cachedB = (float)Math.sqrt(1.0F - cachedA * cachedA);
    float safeArea = Math.abs(sinAngle * cachedB + cosAngle * cachedA);

    safeArea = Math.abs(safeArea * (this.viewHeight / cachedA));

    // Water height needed so the rotated view stays covered
    WaterState ws = this.state;
    float viewAngle = Math.abs(MathUtil.toRadians(angle));
    float viewCos = FloatMath.cos(viewAngle);
    float viewSin = FloatMath.sin(viewAngle);
    float adjustedHeight = viewCos * (ws.owner.viewHeight / 2.0F - 25.0F);
    float adjustedWidth = viewSin * (ws.owner.viewWidth / 2.0F - 25.0F);
    float distanceFromEdge = FloatMath.sqrt(adjustedWidth * adjustedWidth + adjustedHeight * adjustedHeight) + safeArea / 2.0F - ws.owner.mountain.height;
    // Water scale needed to reach the rotated view's far corner above the mountain, weighted by
    // sensitivity; 100 means exactly that reach.
    ws.owner.maxScale = distanceFromEdge * ws.sensitivity / (100.0F * ws.owner.waterSurface.height);

    switch (this.mCurState) {
    case 2:
      this.scale = this.maxScale;
      if (this.angleSpeed == 0.0F) changeState(4);
      break;
    case 3:
      this.scale = this.maxScale;
      if (this.angleSpeed == 0.0F) changeState(4);
      break;
    case 1:
      this.scale = this.maxScale;
      break;
    case 0:
      this.speed = 0.015F;
      // In state 0 the water grows 0.1 per frame until maxScale, then the first random burst is
      // held off 3000 ms and settling begins.
      this.scale = ((float)(this.scale + 0.1D * deltaTime));
      this.scaleFactor = depthToScale(this.speed);

      if (this.scale >= this.maxScale) {
        this.scale = this.maxScale;
        this.nextBurstTime = (this.mCurrentTime + 3000L);
        changeState(4);
      }break;
    case 4:
      // Speed is lowered 0.0002 per update; at 0.015 amplitude returns to 3 and the scene becomes
      // steady.
      this.speed -= 0.0002F;
      this.scaleFactor = depthToScale(this.speed);
      this.scale = this.maxScale;

      if (this.speed <= 0.015F) {
        this.speed = 0.015F;
        this.scaleFactor = 3.0F;
        changeState(1);
      }break;
    default:
      break;
    }

    this.phase += this.speed * deltaTime;

    if (this.mCurState == 0) {
      this.wobble = MathUtil.clamp(rawDelta, 0.1F, 1.0F) * 0.01F + this.wobble;
    }
    else {
      this.wobble += 0.01F;
    }

    // Camera height that keeps the top of the scaled water at the view's centre before safeArea
    // and sway are added.
    float baseOffset = -(this.waterSurface.height * this.scale + this.mountain.height);
    // Tilt around y pans x by up to 80 units and tilt around x pans y by up to 32.
    swayOffsetX = 80.0F * FloatMath.sin(MathUtil.toRadians(swayY));
    swayOffsetY = 32.0F * FloatMath.sin(MathUtil.toRadians(swayX));

    // Scroll offset 0 shifts the camera by +0.2*viewportWidth and offset 1 by the negative of that
    // (±224 when viewportWidth is 1120), before sway.
    offsetX = ((0.5F - scrollOffset) * viewportWidth * 0.4F - swayOffsetX);
    offsetY = (safeArea / 2.0F + baseOffset - swayOffsetY);

    float skyOffsetY = perspectiveOffset(-350.0F, -420.0F, -250.0F);
    this.sky.setTranslation(0.0F, skyOffsetY, -420.0F);
    this.sky.scale(1.0F, 1.2F, 1.0F);

    this.mountain.setTranslation(0.0F, 0.0F, -250.0F);
    this.mountain.scale(1.0F, 1.3F, 0.0F);

    this.waterSurface.setTranslation(0.0F, -this.mountain.height, -250.0F);
    // The water quad is stretched by (scale+1)*1.1, e.g. scale 2 gives 3.3.
    this.waterSurface.scale(1.0F, (this.scale + 1.0F) * 1.1F, 0.0F);
    this.waterSurface.buildWave(this.wobble, 0.1F);
    this.waterSurface.updateMesh(false);

    float fgOffsetY = perspectiveOffset(-15.0F, -255.0F, -250.0F);
    this.foreground.setTranslation(0.0F, fgOffsetY, -255.0F);

    // Places waveBack on top of the scaled water, its own height scaled by a third of the water
    // scale.
    float cloudY = -this.mountain.height - this.scale * this.waterSurface.height + this.scale / 3.0F * this.waveBack.height;

    float cloudCenterY = perspectiveOffset(cloudY, -190.0F, -250.0F);
    this.waveBack.setTranslation(0.0F, cloudCenterY, -190.0F);
    this.waveBack.scale(1.0F, this.scale / 3.0F, 0.0F);
    this.waveBack.buildWave(this.wobble + 0.25F, 0.333333343F);
    this.waveBack.updateMesh(false);

    this.whale.setTranslation(0.0F, perspectiveOffset(-120.0F, -140.0F, -250.0F), -140.0F);
    this.whale.update(this.mCurState != 0);

    this.cloudLeft.setTranslation(0.0F, perspectiveOffset(-33.0F, -120.0F, -250.0F), -120.0F);
    this.cloudLeft.buildWave(this.phase, this.scaleFactor * 0.8F);
    this.cloudLeft.updateMesh(false);

    this.cloudRight.setTranslation(0.0F, perspectiveOffset(-40.0F, -130.0F, -250.0F), -130.0F);
    this.cloudRight.buildWave(this.phase + 0.125F, this.scaleFactor);
    this.cloudRight.updateMesh(false);

    // Stars animate only outside day/night state 0.
    if (this.dayNightState != 0)
      this.stars.update();
    if (this.mCurState != 0)
    {
      // The bottom uses the rounded-up scale so the row of edge drops sits at a whole water
      // height.
      this.bounds.set((int)(offsetX - this.state.mWidth / 2), 0, (int)(offsetX + this.state.mWidth / 2), -(int)(this.waterSurface.height * FloatMath.ceil(this.scale)));

      // Every 600 ms with effects on, 3 columns at quarter widths each spawn 6 type 0 drops (18 in
      // all) along the water top, projected without roll.
      if ((this.mCurrentTime >= this.nextDropTime) && (this.effectsEnabled)) {
        float effectTop = this.bounds.bottom;
        int p1x = this.bounds.width() / 4;

        for (int i = 1; i <= 3; i++) {
          baseOffset = p1x * i;
          for (int j = 0; j < 6; j++)
          {
            float[] point = { baseOffset, effectTop };
            float[] result = MathUtil.projectPoint(point, -135.0F, 0.0F, 0.0F, this.state.mWidth, this.state.mHeight, fov, 1.0F, offsetX, offsetY, 0.0F);

            spawnDrop(result[0], result[1], -135.0F, 0, j);
          }
        }

        this.nextDropTime = (this.mCurrentTime + 600L);
      }

      // Every 3000 ms a burst of 6 updates starts; each update in a burst spawns random drops with
      // a 50% chance.
      if ((this.burstCount <= 0) && (this.mCurrentTime >= this.nextBurstTime)) {
        this.burstCount = 6;
        this.nextBurstTime = (this.mCurrentTime + 3000L);
      } else if (this.burstCount > 0) {
        this.burstCount -= 1;
        if (new Random().nextBoolean())
          spawnRandomDrops();
      }
      // While either side is counting down or restarting, touch drops spawn every update; once
      // both are exhausted they spawn only while the left touch is held, at most every 50 ms.
      if ((this.leftCountdown < 0) && (this.leftState != 0))
      {
        if ((this.rightCountdown < 0) && (this.rightState != 0))
        {
          if ((this.leftActive) && (this.mCurrentTime >= this.nextLeftDropTime))
          {
            this.nextLeftDropTime = (this.mCurrentTime + 50L);
            spawnLeftDrops();
          }
        }
        else
        {
          this.nextLeftDropTime = this.mCurrentTime;
          spawnLeftDrops();
        }
      }
      else {
        this.nextLeftDropTime = this.mCurrentTime;
        spawnLeftDrops();
      }

      this.frameCounter += 1;
      // interval must be non-zero or the modulo throws.
      this.frameCounter %= WallpaperSettings.getInstance().interval;
    }

    // Runs in every state; in state 0 it removes every drop.
    updateDrops(deltaTime);

    if (this.dayNightState == 2) {
      // Cross-fade lasts 2000 ms, e.g. 500 ms in gives fadeOut 0.75; layers 7 and 10 get the pair
      // reversed, (0.25, 0.75).
      float elapsed = time - this.crossfadeStartTime;
      if (elapsed < 2000.0F) {
        this.fadeIn = 1.0F;
        this.fadeOut = (1.0F - elapsed / 2000.0F);
        for (int i = 0; i < this.layers.length; i++)
          if ((i == 7) || (i == 10))
            this.layers[i].setAlphas(1.0F - this.fadeOut, this.fadeOut);
          else
            this.layers[i].setAlphas(this.fadeIn, this.fadeOut);
      }
      else
      {
        if (DBG)
          Log.d("GLWaterDraw", "run - crossfade finish");
        // Ending sets dayNightState to the pending state, then each layer drops its old texture
        // and switches to the texture queued by loadDayNightTextures.
        startCrossfade(this.nextDayNightState);

        for (int i = 0; i < this.layers.length; i++)
        {
          int[] texture = { this.layers[i].textureId };
          gl.glDeleteTextures(1, texture, 0);

          this.layers[i].setState(this.nextDayNightState);
          this.layers[i].setTexture(this.layers[i].altTextureId);
        }
      }
    }
    this.lastTime = time;
  }

  /**
   * Loads the seven texture slots for the given state and assigns them to layers through
   * textureIndexMap.
   */
  public final void loadScene(Context context, GL10 gl, int state) {
    if (DBG) {
      Log.d("GLWaterDraw", "loadScene - dayNightState=" + state);
    }
    this.dayNightState = state;
    int[] textures = new int[7];
    for (int i = 0; i < 7; i++) {
      // An id of -1 leaves the slot as 0; slot 5 is not loaded here and stays 0 too.
      if (TileLayout.spriteIds[state][i] == -1)
        textures[i] = 0;
      else if (i != 5)
        textures[i] = TextureLoader.loadTexture(gl, context, TileLayout.spriteIds[state][i], true);
    }

    for (int i = 0; i < this.layers.length; i++) {
      // Layer 9 keeps its texture, which is set only through setWhaleTexture.
      if (i == 9)
      {
        continue;
      }
      this.layers[i].setTexture(textures[textureIndexMap[i]]);
      this.layers[i].setState(state);
    }
  }

  public final void draw(GL10 gl)
  {
    GlState.begin(gl, true, false);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();

    float a = MathUtil.toRadians(angle);
    float cosA = FloatMath.cos(a);
    float sinA = FloatMath.sin(a);

    // Camera at (offsetX, offsetY) looking down -z, with its up vector turned by the roll angle.
    GLU.gluLookAt(gl, offsetX, offsetY, 0.0F, offsetX, offsetY, -1.0F, sinA, cosA, 0.0F);

    boolean crossFade = this.dayNightState == 2;

    // Blending is for premultiplied alpha. Outside a cross-fade the sky draws unblended; during
    // one, blending stays on so both states mix.
    if (crossFade)
    {
      gl.glEnable(GL10.GL_BLEND);

      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    // The sky is drawn first, behind everything.
    this.layers[0].draw(gl, true);

    if (!crossFade) {
      gl.glEnable(GL10.GL_BLEND);
    }
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    // Layers 12, 7 and 10 all map to texture slot 1, so layer 10's texture is bound once before
    // they draw.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.layers[10].textureId);
    this.layers[12].draw(gl, crossFade);

    this.layers[7].draw(gl, crossFade);

    this.layers[10].draw(gl, crossFade);

    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.layers[1].textureId);
    this.layers[3].draw(gl, crossFade);
    this.layers[1].draw(gl, crossFade);

    // Outside a cross-fade the water surface draws without blending.
    gl.glDisable(GL10.GL_BLEND);

    if (crossFade)
    {
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }
    this.layers[2].draw(gl, crossFade);
    if (!crossFade)
    {
      gl.glEnable(GL10.GL_BLEND);
    }
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    this.layers[6].draw(gl, crossFade);

    this.layers[9].draw(gl, true);

    this.layers[5].draw(gl, true);
    // Drops are drawn at depth -135, after the cloudRight layer and before stars and the nearest
    // layer.
    this.ripples.drawDroplets(gl, this.drops, -135.0F);

    if (this.dayNightState != 0) {
      this.layers[11].draw(gl, true);
    }
    this.layers[4].draw(gl, true);

    gl.glDisable(GL10.GL_BLEND);

    GlState.end(gl);
  }

  final void setViewport(GL10 gl, int width, int height)
  {
    gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    gl.glEnable(GL10.GL_DITHER);
    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    gl.glViewport(0, 0, width, height);

    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();

    aspectRatio = (float)width / height;
    fov = aspectRatio > 1.0F ? 90.0F : 116.0F;
    swayX = 0.0F;
    swayY = 0.0F;

    // Sets the horizontal pan range used by scrollOffset: 640 when wider than tall, 1120
    // otherwise.
    viewportWidth = aspectRatio > 1.0F ? 640 : 1120;

    GLU.gluPerspective(gl, fov, aspectRatio, 1.0F, 1000.0F);

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();

    // Half the field of view in radians gives the visible height at depth 250
    this.viewHeight = (float)Math.tan(fov * 0.008726646259971648D) * 250.0F * 2.0F;
    this.viewWidth = this.viewHeight * aspectRatio;

    this.whale.setBounds(-600.0F, 600.0F);
  }

  /**
   * textures is indexed by slot, so it needs seven entries; every layer enters state 2 and update
   * completes the switch.
   */
  public final void loadDayNightTextures(int[] textures, boolean isDay) {
    // The pending state is 1 for day and 0 otherwise.
    this.nextDayNightState = (isDay ? 1 : 0);
    for (int i = 0; i < this.layers.length; i++) {
      this.layers[i].altTextureId = textures[textureIndexMap[i]];
      this.layers[i].setState(2);
    }
    if (DBG) {
      Log.d("GLWaterDraw", "loadDayNightTextures- start crossfade");
    }
    startCrossfade(2);
  }

  public final void setRightTouch(int x, int y, int eventType)
  {
    if ((eventType == 0) || (eventType == 2))
    {
      this.touchRightX = x;
      this.touchRightY = y;

      if (!this.rightActive) {
        this.rightActive = true;
        eventType = 0;
      }
      if (this.rightState != 0)
        this.rightState = eventType;
    }
    else
    {
      this.rightActive = false;
    }
  }

  /**
   * Deletes every layer's current texture and resets the whale texture id to 0.
   */
  public final void releaseTextures(GL10 gl) {
    for (int i = 0; i < this.layers.length; i++) {
      int[] texture = { this.layers[i].textureId };
      gl.glDeleteTextures(1, texture, 0);

      // The whale's own texture id is cleared too, since loadScene never reassigns layer 9.
      if (i == 9)
        setWhaleTexture(0);
    }
  }

  public final void setEffectsEnabled(boolean enabled) {
    // forceCharge overrides the requested value.
    if (WallpaperSettings.getInstance().forceCharge)
      this.effectsEnabled = true;
    else
      this.effectsEnabled = enabled;
  }

  public final boolean isActive()
  {
    // Any state other than 0 counts as active.
    return this.mCurState != 0;
  }

  public final void setWhaleTexture(int textureId) {
    this.whale.textureId = textureId;
    // Layer 9 gets its texture only through this method.
    this.layers[9].setTexture(textureId);
  }

  public final void clearLeftTouch(boolean stop) {
    this.leftActive = false;
  }

  public final void clearRightTouch(boolean stop) {
    this.rightActive = false;
  }
}
