package com.teltario.livewallpaper.asusmywater2;

/**
 * A quad centred on the origin with width and height from the arguments.
 */
public final class Sprite2 extends Sprite3
{
    public Sprite2(float width, float height, float minU, float maxU, float minV, float maxV)
    {
        super.setSize(width, height);
        float halfWidth = super.width / 2.0F;
        float halfHeight = super.height / 2.0F;
        super.mesh = new GlState(2, 2, false);
        // The bottom edge takes maxV and the top takes minV, so texture rows run top to bottom.
        super.mesh.setVertex(0, 0, -halfWidth, -halfHeight, 0.0F, minU, maxV, null);
        super.mesh.setVertex(1, 0, halfWidth, -halfHeight, 0.0F, maxU, maxV, null);
        super.mesh.setVertex(0, 1, -halfWidth, halfHeight, 0.0F, minU, minV, null);
        super.mesh.setVertex(1, 1, halfWidth, halfHeight, 0.0F, maxU, minV, null);
    }
}
