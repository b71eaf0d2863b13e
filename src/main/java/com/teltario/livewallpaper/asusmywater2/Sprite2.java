package com.teltario.livewallpaper.asusmywater2;

/**
 * A quad centred on the origin with width and height from the arguments.
 */
public final class Sprite2 extends Sprite3
{
    public Sprite2(float width, float height, float vMinU, float vMaxU, float vMinV, float vMaxV)
    {
        super.setSize(width, height);
        float f2 = super.width / 2.0F;
        float f3 = super.height / 2.0F;
        super.mesh = new GlState(2, 2, false);
        // The bottom edge takes vMaxV and the top takes vMinV, so texture rows run top to bottom.
        super.mesh.setVertex(0, 0, -f2, -f3, 0.0F, vMinU, vMaxV, null);
        super.mesh.setVertex(1, 0, f2, -f3, 0.0F, vMaxU, vMaxV, null);
        super.mesh.setVertex(0, 1, -f2, f3, 0.0F, vMinU, vMinV, null);
        super.mesh.setVertex(1, 1, f2, f3, 0.0F, vMaxU, vMinV, null);
    }
}
