/*
 * Builds one quad whose texture coordinates come from a row of uvRects mapped into the eighth
 * atlas rectangle. Each draw call then draws that single quad twenty times, moving it through the
 * matching row of positions before each draw.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public final class AnimatedSprite extends PatternSprite
{
    private int frameIndex;

    public AnimatedSprite(int index)
    {
        frameIndex = index;
        float halfWidth = width / 2.0F;
        float halfHeight = height / 2.0F;
        float rectX = TileLayout.spriteRects[7][0];
        float rectY = TileLayout.spriteRects[7][1];
        float rectWidth = TileLayout.spriteRects[7][2];
        float rectHeight = TileLayout.spriteRects[7][3];
        // Each UV fraction is scaled into the atlas rectangle as u = rectX + fraction * rectWidth,
        // and the same for v. Bottom vertices take column 3 for v and top vertices take column 2.
        mesh.setVertex(0, 0, -halfWidth, -halfHeight, 0.0F, rectX + uvRects[frameIndex][0] * rectWidth, rectY + uvRects[frameIndex][3] * rectHeight, null);
        mesh.setVertex(1, 0, halfWidth, -halfHeight, 0.0F, rectX + uvRects[frameIndex][1] * rectWidth, rectY + uvRects[frameIndex][3] * rectHeight, null);
        mesh.setVertex(0, 1, -halfWidth, halfHeight, 0.0F, rectX + uvRects[frameIndex][0] * rectWidth, rectY + uvRects[frameIndex][2] * rectHeight, null);
        mesh.setVertex(1, 1, halfWidth, halfHeight, 0.0F, rectX + uvRects[frameIndex][1] * rectWidth, rectY + uvRects[frameIndex][2] * rectHeight, null);
    }

    public final void draw(GL10 gl, boolean bindTexture)
    {
        for (int i = 0; i < 20; i++)
        {
            super.setPosition(positions[frameIndex][i][0], positions[frameIndex][i][1], 0.0F, 0.0F);
            super.draw(gl, bindTexture);
        }

    }
}
