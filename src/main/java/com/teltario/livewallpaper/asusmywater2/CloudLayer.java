/*
 * Draws five clouds, each with a front quad and a back quad that have their own sizes, atlas UVs
 * and base positions. The constructor builds the quads once. Each draw recomputes their
 * translations from WaterScene.offsetY and swayOffsetY, so the clouds shift vertically as those
 * values change. The inherited mState picks the front set (0), the back set (other values except
 * 2), or both in state 2, where one set is drawn with alphaA and the other with alphaB.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

public final class CloudLayer extends Sprite
{
    private Sprite2 frontSprites[];
    private Sprite2 backSprites[];
    /**
     * Each row is x, y and a depth offset that draw adds to -250, so row 0 ends up nearest at z =
     * -260 and row 4 farthest at z = -420.
     */
    private final float basePositions[][] = {
        {
            -250F, -23F, -10F
        }, {
            300F, -17F, -40F
        }, {
            -550F, -45F, -140F
        }, {
            600F, -45F, -160F
        }, {
            -150F, -55F, -170F
        }
    };
    private final float backPositions[][] = {
        {
            -280F, -23F, -10F
        }, {
            322F, -25F, -40F
        }, {
            -545F, -45F, -140F
        }, {
            588F, -70F, -160F
        }, {
            -163F, -52F, -170F
        }
    };
    /**
     * Rows are u-min, u-max, v-min and v-max, given as fractions of the atlas rectangle passed to
     * the constructor.
     */
    private final float frontUvRects[][] = {
        {
            0.0F, 1.0F, 0.0F, 0.1562500F
        }, {
            0.0F, 1.0F, 0.17578125F, 0.3906250F
        }, {
            0.0F, 0.7421875F, 0.6250000F, 0.80078125F
        }, {
            0.0F, 1.0F, 0.4218750F, 0.6250000F
        }, {
            0.0F, 0.6250000F, 0.80078125F, 1.0F
        }
    };
    private final float backUvRects[][] = {
        {
            0.0390625F, 0.9765625F, 0.009765625F, 0.2343750F
        }, {
            0.0F, 0.8359375F, 0.26367188F, 0.5029297F
        }, {
            0.0F, 0.5957031F, 0.7128906F, 0.7763672F
        }, {
            0.0F, 0.9316406F, 0.52734375F, 0.6738281F
        }, {
            0.0F, 0.45898438F, 0.8154297F, 0.9082031F
        }
    };
    /**
     * Width and height of each front quad, indexed the same way as frontUvRects and basePositions.
     */
    private final float frontSizes[][] = {
        {
            620F, 85F
        }, {
            590F, 100F
        }, {
            595F, 85F
        }, {
            617F, 145F
        }, {
            472F, 122F
        }
    };
    private final float backSizes[][] = {
        {
            740F, 260F
        }, {
            622F, 238F
        }, {
            590F, 65F
        }, {
            735F, 220F
        }, {
            472F, 122F
        }
    };

    /**
     * rectX and rectY are the origin of the atlas rectangle, and rectWidth and rectHeight are its
     * width and height. For example, u-max 0.5 maps to rectX + 0.5 * rectWidth.
     */
    public CloudLayer(float rectX, float rectY, float rectWidth, float rectHeight)
    {
        super(null);
        frontSprites = new Sprite2[5];
        backSprites = new Sprite2[5];
        for (int i = 0; i < frontSprites.length; i++)
        {
            // For row 0, u spans rectX to rectX + rectWidth and v spans rectY to rectY + 0.15625 *
            // rectHeight.
            frontSprites[i] = new Sprite2(frontSizes[i][0], frontSizes[i][1], rectX + frontUvRects[i][0] * rectWidth, rectX + frontUvRects[i][1] * rectWidth, rectY + frontUvRects[i][2] * rectHeight, rectY + frontUvRects[i][3] * rectHeight);
        }

        for (int j = 0; j < backSprites.length; j++)
        {
            backSprites[j] = new Sprite2(backSizes[j][0], backSizes[j][1], rectX + backUvRects[j][0] * rectWidth, rectX + backUvRects[j][1] * rectWidth, rectY + backUvRects[j][2] * rectHeight, rectY + backUvRects[j][3] * rectHeight);
        }

    }

    /**
     * The y value moves away from the centre c = offsetY - swayOffsetY in proportion to depth over
     * 250. At z = -250 it is unchanged; at z = -260 with c = 0, y = -23 becomes -23.92. origin is
     * not used.
     */
    private static float projectY(float y, float z, float origin)
    {
        return WaterScene.offsetY - WaterScene.swayOffsetY + (-z * (y - (WaterScene.offsetY - WaterScene.swayOffsetY))) / 250F;
    }

    public final void draw(GL10 gl, boolean bindTexture)
    {
        // Walking from index 4 down to 0 draws the farthest clouds first, so nearer ones are
        // painted over them.
        for (int i = frontSprites.length - 1; i >= 0; i--)
        {
            float frontX = basePositions[i][0];
            float frontZ = -250F + basePositions[i][2];
            // For row 4 with a centre of 0, z = -420 and y = -55 gives 420 * -55 / 250 = -92.4.
            float frontY = projectY(basePositions[i][1], frontZ, -250F);
            frontSprites[i].setTranslation(frontX, frontY, frontZ);
            float backX = backPositions[i][0];
            float backZ = -250F + backPositions[i][2];
            float backY = projectY(backPositions[i][1], backZ, -250F);
            backSprites[i].setTranslation(backX, backY, backZ);
            // The sprite matching previousState takes alphaB and the layer's own texture. The
            // other sprite takes alphaA and is drawn with crossFade as its bind flag.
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
                // Colour is reset to opaque white because the same sprites carry alphaA or alphaB
                // after a cross-fade frame.
                sprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                sprite.draw(gl, false);
            }
        }

    }
}
