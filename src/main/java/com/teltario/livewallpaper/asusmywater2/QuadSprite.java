/*
 * A textured strip 1680 units wide that hangs down from its origin: the top edge is at y 0 and the
 * bottom edge at -height, with the given u and v bounds at the corners.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public final class QuadSprite extends Sprite3 {
    public QuadSprite(final float width, final float height, final float uLeft, final float uRight, final float vTop, final float vBottom) {
        this.setSize(1680.0f, height);
        final float halfWidth = this.width / 2.0f;
        this.mesh = new GlState(2, 2, false);
        this.mesh.setVertex(0, 0, -halfWidth, 0.0f, 0.0f, uLeft, vTop, null);
        this.mesh.setVertex(0, 1, halfWidth, 0.0f, 0.0f, uRight, vTop, null);
        this.mesh.setVertex(1, 0, -halfWidth, -this.height, 0.0f, uLeft, vBottom, null);
        this.mesh.setVertex(1, 1, halfWidth, -this.height, 0.0f, uRight, vBottom, null);
    }

    /**
     * Uses the same transform as Sprite3.drawTexture but skips glColor4f, so the quad takes
     * whatever color the GL context last received and not this sprite's red, green, blue and
     * alpha.
     */
    @Override
    final void drawTexture(final GL10 gl10, final int textureId) {
        if (this.mesh != null && textureId != GL10.GL_INVALID_VALUE && textureId != -1) {
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl10.glPushMatrix();
            gl10.glTranslatef(this.translateX, this.translateY, this.translateZ);
            gl10.glRotatef(this.rotation, 0.0f, 0.0f, 1.0f);
            gl10.glTranslatef(this.x, this.y, this.offsetZ);
            gl10.glScalef(this.scaleX, this.scaleY, this.scaleZ);
            this.mesh.draw(gl10, true, false);
            gl10.glPopMatrix();
        }
    }
}
