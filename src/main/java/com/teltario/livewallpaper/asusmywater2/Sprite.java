/*
 * Draws a textured quad through a shared Sprite3 renderer, either with its main texture at full
 * color or, in state 2, as a blend of an alternate texture and the main one. setState records the
 * state held before state 2, so a cross-fade draws only one layer of the blend.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public class Sprite extends Drawable
{
    int altTextureId;
    int textureId;
    float alphaA;
    float alphaB;
    int previousState;
    private Sprite3 renderer;
    boolean crossFade = false;
    int mState;
    
    public Sprite(final Sprite3 renderer) {
        this.renderer = renderer;
    }
    
    final void setAlphas(final float alphaA, final float alphaB) {
        this.alphaA = alphaA;
        this.alphaB = alphaB;
    }
    
    void setTexture(final int textureId) {
        this.textureId = textureId;
    }
    
    @Override
    void draw(final GL10 gl10, final boolean bindTexture) {
        // States other than 2 draw the main texture unless crossFade is on and the state is not 1.
        // So with crossFade set, state 0 draws nothing.
        if (this.mState != 2) {
            if (!this.crossFade || this.mState == 1) {
                this.renderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                this.renderer.textureId = this.textureId;
                this.renderer.draw(gl10, bindTexture);
            }
        }
        else {
            // State 2 blends the alternate texture with the main one
            if (!this.crossFade || this.previousState == 0) {
                float alpha;
                if (this.crossFade) {
                    alpha = 1.0f - this.alphaB;
                }
                else {
                    alpha = this.alphaA;
                }
                this.renderer.textureId = this.altTextureId;
                this.renderer.setColor(alpha, alpha, alpha, alpha);
                this.renderer.draw(gl10, bindTexture);
            }
            // The main layer is drawn at alphaB; with crossFade this happens only when coming from
            // state 1.
            if (!this.crossFade || this.previousState == 1) {
                this.renderer.textureId = this.textureId;
                this.renderer.setColor(this.alphaB, this.alphaB, this.alphaB, this.alphaB);
                this.renderer.draw(gl10, bindTexture);
            }
        }
    }
    
    final void setState(final int mState) {
        // Setting state 2 while already in state 2 stores 2 as previousState, which matches
        // neither cross-fade branch in draw.
        if (mState == 2) {
            this.previousState = this.mState;
        }
        this.mState = mState;
    }
}
