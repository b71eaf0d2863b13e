package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Seven wave sprites, each with a front and a back variant that share sizes, positions and
 * relative UVs.
 */
public final class WaveLayer extends Sprite
{
    private Sprite2[] frontSprites;
    private Sprite2[] backSprites;
    /**
     * Each row holds x, y and a depth offset from -250. For example, the first wave sits at z =
     * -260.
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
     * Each row holds u-min, u-max, v-min and v-max as fractions of an atlas rectangle, not of the
     * whole texture.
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
        float f = TileLayout.spriteRects[4][0];
        float f1 = TileLayout.spriteRects[4][1];
        float f2 = TileLayout.spriteRects[4][2];
        float f3 = TileLayout.spriteRects[4][3];
        for (int i = 0; i < frontSprites.length; i++)
        {
            // Front UVs scale into the fifth atlas rectangle. With u-max 0.5 the edge lands at f +
            // 0.5 * f2.
            frontSprites[i] = new Sprite2(sizes[i][0], sizes[i][1], f + uvRects[i][0] * f2, f + uvRects[i][1] * f2, f1 + uvRects[i][2] * f3, f1 + uvRects[i][3] * f3);
            frontSprites[i].setTranslation(positions[i][0], positions[i][1], -250F + positions[i][2]);
        }
        float f4 = TileLayout.spriteRects[5][0];
        float f5 = TileLayout.spriteRects[5][1];
        float f6 = TileLayout.spriteRects[5][2];
        float f7 = TileLayout.spriteRects[5][3];
        for (int j = 0; j < backSprites.length; j++)
        {
            // Back sprites use the sixth atlas rectangle with the same fractions.
            backSprites[j] = new Sprite2(sizes[j][0], sizes[j][1], f4 + uvRects[j][0] * f6, f4 + uvRects[j][1] * f6, f5 + uvRects[j][2] * f7, f5 + uvRects[j][3] * f7);
            backSprites[j].setTranslation(positions[j][0], positions[j][1], -250F + positions[j][2]);
        }

    }

    /**
     * Only the front sprites and the layer itself receive this id.
     */
    final void setTexture(int id)
    {
        super.textureId = id;
        for (int i = 0; i < frontSprites.length; i++)
        {
            frontSprites[i].textureId = id;
        }

    }

    public final void draw(GL10 gl, boolean note)
    {
        // Drawn from the last index to the first, so lower indices are drawn later.
        for (int i = frontSprites.length - 1; i >= 0; i--)
        {
            // In state 2 both variants are drawn. The one not matching previousState is drawn
            // first with alphaA and crossFade, then the previousState variant with alphaB using
            // the layer's texture.
            if (super.mState == 2)
            {
                Sprite2 sprite21;
                Sprite2 sprite22;
                if (super.previousState == 1)
                {
                    sprite21 = backSprites[i];
                    sprite22 = frontSprites[i];
                }
                else
                {
                    sprite21 = frontSprites[i];
                    sprite22 = backSprites[i];
                }
                sprite22.setColor(super.alphaA, super.alphaA, super.alphaA, super.alphaA);
                sprite22.draw(gl, super.crossFade);
                sprite21.setColor(super.alphaB, super.alphaB, super.alphaB, super.alphaB);
                sprite21.drawTexture(gl, super.textureId);
            }
            else
            {
                Sprite2 sprite2;
                // State 0 shows only front sprites and any other state only back sprites, both
                // fully opaque.
                if (super.mState == 0)
                {
                    sprite2 = frontSprites[i];
                }
                else
                {
                    sprite2 = backSprites[i];
                }
                sprite2.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                sprite2.draw(gl, false);
            }
        }

    }
}
