/*
 * Builds and drives a fixed set of 21 Bubble streaks: 15 in bubbles at negative x and 6 in
 * farBubbles at x 100 to 500. The constructor gives each index its own box, peak alpha, maximum
 * scale and flags. Each call to update steps every bubble once. draw binds a single texture and
 * draws all of them with bindTexture false, so each Bubble uses that binding and not its own
 * textureId.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public final class BubbleLayer extends Sprite {
    public static final float bottomY = WaterScene.perspectiveOffset(-290.0f, -125.0f, -250.0f);

    private static float middleY = WaterScene.perspectiveOffset(-230.0f, -125.0f, -250.0f);
    private static float topY = WaterScene.perspectiveOffset(-150.0f, -125.0f, -250.0f);
    private int mCount = 0;
    private Bubble[] bubbles = new Bubble[15];
    private Bubble[] farBubbles = new Bubble[6];

    public BubbleLayer() {
        super(null);
        float endMinX;
        float endMaxX;
        float endMinY;
        float endMaxY;
        float alpha;
        float maxScale;
        int flags;

        // Index groups: 0-2 are faint and rise, and 3-6 are bright and sink, both from a quarter
        // of the way between bottomY and topY up to topY; 7 and 8 are faint and rise near topY;
        // 9-10 rise and 11-12 sink, in the half nearest bottomY; 13-14 are bright and use the
        // other texture rows.
        for (int i = 0; i < 15; ++i) {
            if (i < 3) {
                endMinX = -450.0f;
                endMaxX = -110.0f;
                endMinY = bottomY + (topY - bottomY) / 4.0f;
                endMaxY = topY;
                alpha = MathUtil.random(0.3f, 0.5f);
                maxScale = 2.5f;
                flags = 0;
            } else if (i < 7) {
                endMinX = -450.0f;
                endMaxX = -110.0f;
                endMinY = bottomY + (topY - bottomY) / 4.0f;
                endMaxY = topY;
                alpha = MathUtil.random(0.7f, 0.9f);
                maxScale = 2.5f;
                flags = 1;
            } else if (i < 8) {
                endMinX = -230.0f;
                endMaxX = -30.0f;
                endMinY = topY - (topY - bottomY) / 3.0f;
                endMaxY = topY;
                alpha = MathUtil.random(0.3f, 0.5f);
                maxScale = 1.5f;
                flags = 0;
            } else if (i < 9) {
                endMinX = -520.0f;
                endMaxX = -320.0f;
                endMinY = topY - (topY - bottomY) / 3.0f;
                endMaxY = topY;
                alpha = MathUtil.random(0.3f, 0.5f);
                maxScale = 2.5f;
                flags = 0;
            } else if (i < 11) {
                endMinX = -480.0f;
                endMaxX = -80.0f;
                endMinY = bottomY;
                endMaxY = bottomY + (topY - bottomY) / 2.0f;
                alpha = MathUtil.random(0.05f, 0.15f);
                maxScale = 2.5f;
                flags = 0;
            } else if (i < 13) {
                endMinX = -480.0f;
                endMaxX = -80.0f;
                endMinY = bottomY;
                endMaxY = bottomY + (topY - bottomY) / 2.0f;
                alpha = MathUtil.random(0.15f, 0.3f);
                maxScale = 1.2f;
                flags = 1;
            } else {
                endMinX = -450.0f;
                endMaxX = -110.0f;
                endMinY = topY - (topY - bottomY) / 2.0f;
                endMaxY = topY;
                alpha = MathUtil.random(0.7f, 0.9f);
                maxScale = 2.0f;
                // Index 13 ends with flags 7 (v 0.25 to 0.5) and index 14 with flags 3 (v 0.75 to
                // 1.0); both sink.
                flags = 3;
                if (i < 14) {
                    flags = 7;
                }
            }
            this.bubbles[i] = new Bubble(128.0f, 16.0f, endMinX, endMaxX, endMinY, endMaxY, alpha, maxScale, flags);
        }
        float startMinX;
        float startMinY;
        float startMaxY;
        float startMaxX;

        for (int i = 0; i < 6; ++i) {
            startMinX = 100.0f;
            startMaxX = 500.0f;
            if (i < 2) {
                // Far indices 0-1 are faint and rise, and 2-4 are bright and sink; all of them
                // take y between middleY and topY.
                startMinY = middleY;
                startMaxY = topY;
                alpha = MathUtil.random(0.3f, 0.5f);
                maxScale = 2.5f;
                flags = 0;
            } else if (i < 5) {
                startMinY = middleY;
                startMaxY = topY;
                alpha = MathUtil.random(0.7f, 0.9f);
                maxScale = 2.5f;
                flags = 1;
            } else {
                startMinY = topY - (topY - middleY) / 2.0f;
                startMaxY = topY;
                alpha = MathUtil.random(0.7f, 0.9f);
                maxScale = 2.0f;
                flags = 3;
                // Index 5 is the only index that reaches this branch, and it passes this test, so
                // it gets flags 7.
                if (i < 7) {
                    flags = 7;
                }
            }
            this.farBubbles[i] = new Bubble(128.0f, 16.0f, startMinX, startMaxX, startMinY, startMaxY, alpha, maxScale, flags);
        }
    }

    @Override
    public final void draw(final GL10 gl10, final boolean bindTexture) {
        int textureId = this.textureId;
        // altTextureId is used only while mState is 2 after previousState 0; in every other case
        // textureId is used.
        if (this.mState == 2 && previousState == 0) {
            textureId = this.altTextureId;
        }
        gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        for (int i = 0; i < 15; ++i) {
            this.bubbles[i].draw(gl10, false);
        }
        for (int i = 0; i < 6; ++i) {
            this.farBubbles[i].draw(gl10, false);
        }
    }

    public final void update() {
        for (int i = 0; i < 15; ++i) {
            this.bubbles[i].update();
        }
        for (int i = 0; i < 6; ++i) {
            this.farBubbles[i].update();
        }
        ++this.mCount;
    }
}
