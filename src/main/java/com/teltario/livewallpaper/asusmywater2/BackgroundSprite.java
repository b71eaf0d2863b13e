/*
 * Builds a 2048 by 2048 quad centred on x, with its bottom edge at y = 0 and its top at y = 2048,
 * mapping the whole texture with v = 0 along the top edge.
 */
package com.teltario.livewallpaper.asusmywater2;

public final class BackgroundSprite extends Sprite3 {
    public BackgroundSprite()
    {
        super.setSize(2048F, 2048F);
        super.mesh = new GlState(2, 2, false);
        float halfWidth = super.width / 2.0F;
        super.mesh.setVertex(0, 0, -halfWidth, super.height, 0.0F, 0.0F, 0.0F, null);
        super.mesh.setVertex(0, 1, halfWidth, super.height, 0.0F, 1.0F, 0.0F, null);
        super.mesh.setVertex(1, 0, -halfWidth, 0.0F, 0.0F, 0.0F, 1.0F, null);
        super.mesh.setVertex(1, 1, halfWidth, 0.0F, 0.0F, 1.0F, 1.0F, null);
    }
}
