/*
 * Draws seven waves at fixed places. Each wave has a front quad from the fifth atlas rectangle and
 * a back quad from the sixth, and both share size, UV fractions and position. Translations are set
 * once in the constructor, so unlike the cloud layer nothing moves between frames. The inherited
 * mState picks the front set (0), the back set (any other value except 2), or both during a
 * cross-fade in state 2.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public final class WaveLayer extends Sprite
{
    private Sprite2[] frontSprites;
    private Sprite2[] backSprites;
    /**
     * Each row is x, y and a depth offset added to -250, so row 1 lands at z = -160 and row 6 at z
     * = -370.
     */
    private final float positions[][] = {
        {
            200F, 200F, -10F
        }, {
            -350F, 200F, 90F
        }, {
            350F, 300F, 70F
        }, {
            50F, 400F, -60F
        }, {
            500F, 100F, -50F
        }, {
            -300F, 150F, -75F
        }, {
            -200F, 350F, -120F
        }
    };
    /**
     * Rows are u-min, u-max, v-min and v-max fractions used by both variants. Rows 1 and 2 cover
     * the full width and the other rows cover the left half.
     */
    private final float uvRects[][] = {
        {
            0.0F, 0.5F, 0.41015625F, 0.7109375F
        }, {
            0.0F, 1.0F, 0.0F, 0.41015625F
        }, {
            0.0F, 1.0F, 0.0F, 0.41015625F
        }, {
            0.0F, 0.5F, 0.7109375F, 1.0F
        }, {
            0.0F, 0.5F, 0.7109375F, 1.0F
        }, {
            0.0F, 0.5F, 0.41015625F, 0.7109375F
        }, {
            0.0F, 0.5F, 0.41015625F, 0.7109375F
        }
    };
    /**
     * Width and height of each quad, shared by the front and back variants.
     */
    private final float sizes[][] = {
        {
            248F, 140F
        }, {
            506F, 220F
        }, {
            504F, 220F
        }, {
            155F, 147F
        }, {
            330F, 180F
        }, {
            248F, 152F
        }, {
            265F, 140F
        }
    };

    public WaveLayer()
    {
        super(null);
        frontSprites = new Sprite2[7];
        backSprites = new Sprite2[7];
        float frontX = TileLayout.spriteRects[4][0];
        float frontY = TileLayout.spriteRects[4][1];
        float frontWidth = TileLayout.spriteRects[4][2];
        float frontHeight = TileLayout.spriteRects[4][3];
        for (int i = 0; i < frontSprites.length; i++)
        {
            // Front UVs scale into the fifth atlas rectangle. With u-max 0.5 the edge lands at
            // frontX + 0.5 * frontWidth.
            frontSprites[i] = new Sprite2(sizes[i][0], sizes[i][1], frontX + uvRects[i][0] * frontWidth, frontX + uvRects[i][1] * frontWidth, frontY + uvRects[i][2] * frontHeight, frontY + uvRects[i][3] * frontHeight);
            // For example, row 0 sits at (200, 200, -260).
            frontSprites[i].setTranslation(positions[i][0], positions[i][1], -250F + positions[i][2]);
        }
        float backX = TileLayout.spriteRects[5][0];
        float backY = TileLayout.spriteRects[5][1];
        float backWidth = TileLayout.spriteRects[5][2];
        float backHeight = TileLayout.spriteRects[5][3];
        for (int j = 0; j < backSprites.length; j++)
        {
            // The same fractions are scaled into the sixth atlas rectangle, so each back quad
            // takes the matching region of that rectangle.
            backSprites[j] = new Sprite2(sizes[j][0], sizes[j][1], backX + uvRects[j][0] * backWidth, backX + uvRects[j][1] * backWidth, backY + uvRects[j][2] * backHeight, backY + uvRects[j][3] * backHeight);
            backSprites[j].setTranslation(positions[j][0], positions[j][1], -250F + positions[j][2]);
        }

    }

    final void setTexture(int id)
    {
        // This textureId is what drawTexture receives for the previousState variant during a
        // cross-fade.
        super.textureId = id;
        for (int i = 0; i < frontSprites.length; i++)
        {
            frontSprites[i].textureId = id;
        }

    }

    public final void draw(GL10 gl, boolean bindTexture)
    {
        // Drawing runs from index 6 down to 0, an order fixed by index rather than by z, so
        // reordering rows changes which wave is painted over which.
        for (int i = frontSprites.length - 1; i >= 0; i--)
        {
            // In state 2 both variants are drawn. The one not matching previousState is drawn
            // first with alphaA and crossFade, then the previousState variant with alphaB using
            // the layer's texture.
            if (super.mState == 2)
            {
                Sprite2 previousSprite;
                Sprite2 nextSprite;
                if (super.previousState == 1)
                {
                    previousSprite = backSprites[i];
                    nextSprite = frontSprites[i];
                }
                else
                {
                    previousSprite = frontSprites[i];
                    nextSprite = backSprites[i];
                }
                nextSprite.setColor(super.alphaA, super.alphaA, super.alphaA, super.alphaA);
                nextSprite.draw(gl, super.crossFade);
                previousSprite.setColor(super.alphaB, super.alphaB, super.alphaB, super.alphaB);
                previousSprite.drawTexture(gl, super.textureId);
            }
            else
            {
                Sprite2 sprite;
                if (super.mState == 0)
                {
                    sprite = frontSprites[i];
                }
                else
                {
                    sprite = backSprites[i];
                }
                // Opaque white is restored because the same sprites receive alphaA or alphaB on
                // cross-fade frames.
                sprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                sprite.draw(gl, false);
            }
        }

    }
}
