/*
 * Draws twelve petals from one shared quad mesh. Each petal has its own ScalePulse, which supplies
 * its texture type and scale, and its own offset from the positions table for this pattern.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public final class PetalSprite extends PatternSprite {
    private int pattern;
    private ScalePulse[] petals;

    public PetalSprite(int pattern) {
        this.pattern = pattern;
        this.petals = new ScalePulse[12];
        for (int i = 0; i < 12; ++i) {
            this.petals[i] = new ScalePulse(this.pattern);
        }
    }

    @Override
    public final void draw(final GL10 gl10, final boolean bindTexture) {
        final float halfWidth = this.width / 2.0f;
        final float halfHeight = this.height / 2.0f;
        // spriteRects[7] holds x, y, width and height, and uvRects values are fractions of that
        // area, so u = rectX + uvRects[type][0] * rectWidth; for rectX 0.5, rectWidth 0.25 and a
        // fraction of 0.4, u is 0.6.
        final float rectX = TileLayout.spriteRects[7][0];
        final float rectY = TileLayout.spriteRects[7][1];
        final float rectWidth = TileLayout.spriteRects[7][2];
        final float rectHeight = TileLayout.spriteRects[7][3];
        for (int i = 0; i < 12; ++i) {
            final int type = this.petals[i].type;
            final float petalScale = this.petals[i].getScale();
            // All twelve draws share one mesh, so its vertices are rewritten before every petal,
            // and the last petal's vertices remain after draw returns.
            this.mesh.setVertex(0, 0, -halfWidth, -halfHeight, 0.0f, uvRects[type][0] * rectWidth + rectX, uvRects[type][3] * rectHeight + rectY, null);
            this.mesh.setVertex(1, 0, halfWidth, -halfHeight, 0.0f, rectX + uvRects[type][1] * rectWidth, rectY + uvRects[type][3] * rectHeight, null);
            this.mesh.setVertex(0, 1, -halfWidth, halfHeight, 0.0f, rectX + uvRects[type][0] * rectWidth, rectY + uvRects[type][2] * rectHeight, null);
            this.mesh.setVertex(1, 1, halfWidth, halfHeight, 0.0f, rectX + uvRects[type][1] * rectWidth, rectY + uvRects[type][2] * rectHeight, null);
            this.setPosition(positions[this.pattern][i][0], positions[this.pattern][i][1], 0.0f, 0.0f);
            this.setColor(1.0f, 1.0f, 1.0f, 0.0f);
            this.scale(petalScale, petalScale, 1.0f);
            super.draw(gl10, bindTexture);
        }
    }
}
