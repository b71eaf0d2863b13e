/*
 * Holds four AnimatedSprite and two PetalSprite objects, all placed at depth -390, and draws them
 * as one layer. The texture and fade level come from the inherited mState, previousState,
 * crossFade and alphaB.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public final class ClusterLayer extends Sprite {
    private PatternSprite[] clusters;

    public ClusterLayer() {
        super(null);
        this.clusters = new PatternSprite[]{new AnimatedSprite(1), new AnimatedSprite(2), new AnimatedSprite(4), new AnimatedSprite(5), new PetalSprite(6), new PetalSprite(7)};
        for (int i = 0; i < this.clusters.length; ++i) {
            this.clusters[i].setTranslation(0.0f, 0.0f, -390.0f);
        }
    }

    @Override
    public final void draw(final GL10 gl10, final boolean bindTexture) {
        // Outside state 2, one texture is bound and each sprite draws with bindTexture false; when
        // crossFade is set, this happens only while mState is 1.
        if (this.mState != 2) {
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
            for (int i = 0; i < this.clusters.length; ++i) {
				if (!crossFade || this.mState == 1) {
                   this.clusters[i].textureId = this.textureId;
                   this.clusters[i].draw(gl10, false);
                }
            }
        } else {
            // In state 2 each sprite can draw twice: with textureId at level alphaB, then with
            // altTextureId at 1 - alphaB. For alphaB 0.25 the levels are 0.25 and 0.75.
            for (int i = 0; i < this.clusters.length; ++i) {
				if (!crossFade || this.previousState == 1) {
                    this.clusters[i].textureId = this.textureId;
                    this.clusters[i].setColor(this.alphaB, this.alphaB, this.alphaB, this.alphaB);
                    this.clusters[i].draw(gl10, true);
                }
				if (!crossFade || this.previousState == 0) {
					final float inverseAlpha = 1.0f - this.alphaB;
					this.clusters[i].textureId = this.altTextureId;
					this.clusters[i].setColor(inverseAlpha, inverseAlpha, inverseAlpha, inverseAlpha);
					this.clusters[i].draw(gl10, true);
				}
            }
        }
    }
}
