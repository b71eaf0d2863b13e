/*
 * Static lookup tables: sprite rectangles as four values between 0 and 1 each, and two rows of
 * drawable resource ids, row 0 for day and row 1 for night, indexed by sprite id.
 */
package com.teltario.livewallpaper.asusmywater2;

public final class TileLayout
{
    public static final float[][] spriteRects;
    public static final int[][] spriteIds;

    static {
        spriteRects = new float[][] { { 0.0f, 0.0f, 1.0f, 0.5f }, { 0.0f, 0.5625f, 0.0625f, 0.0625f }, { 0.0f, 0.625f, 0.5f, 0.125f }, { 0.0f, 0.51f, 1.0f, 0.0625f }, { 0.5f, 0.0f, 0.25f, 0.5f }, { 0.5f, 0.0f, 0.25f, 0.25f }, { 0.0f, 0.0f, 0.5f, 1.0f }, { 0.75f, 0.0f, 0.125f, 0.125f } };
        // Row 0 has -1 at index 6, meaning no day bitmap; AsyncBitmapLoader delivers null for it.
        spriteIds = new int[][] { { 2130837515, 2130837510, 2130837511, 2130837517, 2130837507, 2130837520, -1 }, { 2130837516, 2130837512, 2130837513, 2130837519, 2130837508, 2130837521, 2130837514 } };
    }
}
