/*
 * Animates one textured streak quad through a repeating cycle: it fades in, drifts up or down,
 * fades out, then waits hidden and comes back at a new random spot. The constructor picks the
 * texture row from the flags and a first scale and position inside the given box. Each call to
 * update moves the cycle one step and writes position, color and scale into the Sprite3 fields
 * that draw reads. Nothing is drawn before the first update, because visible starts false.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public final class Bubble extends Sprite3 {
    private boolean visible;
    private float mAlpha;
    private int mState;
    private int flags;
    private float maxX;
    private float minX;
    private float maxY;
    private float minY;
    private float maxScale;
    private float scaleX;
    private float scaleY;
    private float posX;
    private float posY;
    private float maxAlpha;
    private float alphaStep;
    private int mPeriod;
    private int mCount;

    public Bubble(float width, float height, float minX, float maxX, float minY, float maxY, float maxAlpha, float maxScale, int flags) {
        // The quad is always 128 by 16 local units, so halfWidth is 64 and halfHeight is 8.
        setSize(128.0f, 16.0f);
        this.mesh = new GlState(2, 2, false);
        float halfWidth = this.width / 2.0f;
        float halfHeight = this.height / 2.0f;
        this.flags = flags;
        // Bits 2 and 4 of the flags select the texture row.
        float[] uvs = new float[2];
        if ((this.flags & 2) != 0) {
            if ((this.flags & 4) != 0) {
                uvs[0] = 0.25f;
                uvs[1] = 0.5f;
            } else {
                uvs[0] = 0.75f;
                uvs[1] = 1.0f;
            }
        } else {
            uvs[0] = 0.0f;
            uvs[1] = 0.25f;
        }
        this.mesh.setVertex(0, 0, -halfWidth, -halfHeight, 0.0f, 0.0f, uvs[1], null);
        this.mesh.setVertex(1, 0, halfWidth, -halfHeight, 0.0f, 1.0f, uvs[1], null);
        this.mesh.setVertex(0, 1, -halfWidth, halfHeight, 0.0f, 0.0f, uvs[0], null);
        this.mesh.setVertex(1, 1, halfWidth, halfHeight, 0.0f, 1.0f, uvs[0], null);
        this.maxX = maxX;
        this.minX = minX;
        this.maxY = maxY;
        this.minY = minY;
        this.maxScale = maxScale;
        this.scaleX = MathUtil.random(1.0f, this.maxScale);
        this.scaleY = MathUtil.random(1.0f, 1.5f);
        // Insetting both ends by the scaled half width keeps the whole quad inside minX..maxX; for
        // minX -450, maxX -110 and scaleX 2.5 the inset is 160, which leaves -290 to -270.
        this.posX = MathUtil.random(this.minX + this.scaleX * halfWidth, this.maxX - this.scaleX * halfWidth);
        this.posY = MathUtil.random(this.minY, this.maxY);
        this.maxAlpha = maxAlpha;
        // A step of 12 percent of maxAlpha makes each fade take 9 updates: 8 steps reach 0.96 of
        // the target, and the ninth overshoots and is clamped.
        this.alphaStep = this.maxAlpha * 0.12f;
        this.mPeriod = MathUtil.sRandom.nextInt(15) + 15;
        this.mCount = MathUtil.sRandom.nextInt(this.mPeriod);
    }

    @Override
    final void draw(GL10 gl10, boolean bindTexture) {
        if (this.visible) {
            super.draw(gl10, bindTexture);
        }
    }

    // States: 0 fades in, 2 holds and drifts, 1 fades out, 3 waits hidden.
    public final void update() {
        switch (this.mState) {
            case 0:
                this.mAlpha += this.alphaStep;
                if (this.mAlpha >= this.maxAlpha) {
                    this.mAlpha = this.maxAlpha;
                    this.mState = 2;
                    // The hold lasts mPeriod + 1 updates, so 16 to 25, because the drift still
                    // runs on the update that finds mCount equal to mPeriod; at 0.1 per update a
                    // period of 20 moves the bubble 2.1 units.
                    this.mPeriod = MathUtil.sRandom.nextInt(10) + 15;
                    this.mCount = 0;
                }
                this.visible = true;
                break;
            case 1:
                this.mAlpha -= this.alphaStep;
                if (this.mAlpha <= 0.0f) {
                    this.mAlpha = 0.0f;
                    this.mState = 3;
                    this.mPeriod = MathUtil.sRandom.nextInt(3);
                    this.mCount = 0;
                    // New size and place are chosen while alpha is 0, so the jump cannot be seen;
                    // respawned quads are taller (scaleY 1.6 to 2.2) than the first one (1.0 to
                    // 1.5).
                    this.scaleX = MathUtil.random(1.0f, this.maxScale);
                    this.scaleY = MathUtil.random(1.6f, 2.2f);
                    this.posX = MathUtil.random(this.minX + this.width / 2.0f * this.scaleX, this.maxX - this.width / 2.0f * this.scaleX);
                    this.posY = MathUtil.random(this.minY, this.maxY);
                }
                this.visible = true;
                break;
            case 2:
                if (this.mCount == this.mPeriod) {
                    this.mState = 1;
                }
                // With bit 1 set, posY falls by 0.1 on each update; without it, posY rises.
                this.posY = (this.flags & 1) != 0 ? this.posY - 0.1f : this.posY + 0.1f;
                this.mCount++;
                this.visible = true;
                break;
            case 3:
                // The hidden wait lasts mPeriod + 1 updates, so 1 to 3, and state 0 then fades in
                // from alpha 0.
                if (this.mCount == this.mPeriod) {
                    this.mState = 0;
                }
                this.mCount++;
                this.visible = false;
                break;
        }
        setTranslation(this.posX, this.posY, -250.0f);
        setColor(this.mAlpha, this.mAlpha, this.mAlpha, 0.0f);
        scale(this.scaleX, this.scaleY, 1.0f);
    }
}
