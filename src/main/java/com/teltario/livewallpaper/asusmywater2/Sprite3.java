/*
 * Base sprite that holds a mesh, a transform and a color, and draws the mesh through the GL10
 * fixed-function matrix stack. Subclasses create the mesh and set the size, the setters fill the
 * fields, and draw or drawTexture read them at draw time.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public class Sprite3 {
    float translateX;
    float translateY;
    float translateZ;
    float offsetZ;
    float rotation;
    float height;
    GlState mesh;
    float width;
    float x;
    float y;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    /**
     * Because scaleZ starts at 0, z is flattened until scale() sets it, as Bubble does with 1.
     */
    float scaleZ = 0.0f;
    /**
     * GL_INVALID_VALUE and -1 both mean no texture; drawTexture draws nothing for either.
     */
    int textureId = GL10.GL_INVALID_VALUE;
    float red = 1.0f;
    float green = 1.0f;
    float blue = 1.0f;
    float alpha = 1.0f;

    final void setPosition(float x, float y, float z, float rot) {
        this.x = x;
        this.y = y;
        // Every call resets offsetZ and rotation to 0.
        this.offsetZ = 0.0f;
        this.rotation = 0.0f;
    }

    void drawTexture(GL10 gl10, int textureId) {
        // The calls compose so that a vertex is scaled first, then moved by x, y and offsetZ, then
        // rotated about z by rotation degrees, then moved by the translate fields; the push and
        // pop leave the current matrix as the caller had it.
        if (this.mesh != null && textureId != GL10.GL_INVALID_VALUE && textureId != -1) {
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl10.glColor4f(this.red, this.green, this.blue, this.alpha);
            gl10.glPushMatrix();
            gl10.glTranslatef(this.translateX, this.translateY, this.translateZ);
            gl10.glRotatef(this.rotation, 0.0f, 0.0f, 1.0f);
            gl10.glTranslatef(this.x, this.y, this.offsetZ);
            gl10.glScalef(this.scaleX, this.scaleY, this.scaleZ);
            this.mesh.draw(gl10, true, false);
            gl10.glPopMatrix();
        }
    }

    /**
     * True binds this sprite's own texture; false draws with whatever texture is currently bound,
     * even if textureId is GL_INVALID_VALUE.
     */
    void draw(GL10 gl10, boolean bindTexture) {
        if (bindTexture) {
            drawTexture(gl10, this.textureId);
        } else if (this.mesh != null) {
            gl10.glColor4f(this.red, this.green, this.blue, this.alpha);
            gl10.glPushMatrix();
            gl10.glTranslatef(this.translateX, this.translateY, this.translateZ);
            gl10.glRotatef(this.rotation, 0.0f, 0.0f, 1.0f);
            gl10.glTranslatef(this.x, this.y, this.offsetZ);
            gl10.glScalef(this.scaleX, this.scaleY, this.scaleZ);
            this.mesh.draw(gl10, true, false);
            gl10.glPopMatrix();
        }
    }

    final void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    final void setTranslation(float x, float y, float z) {
        this.translateX = x;
        this.translateY = y;
        this.translateZ = z;
    }

    final void setColor(float r, float g, float b, float a) {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = a;
    }

    final void scale(float x, float y, float z) {
        this.scaleX = x;
        this.scaleY = y;
        this.scaleZ = z;
    }
}
