/*
 * Builds a strip of 41 by 2 vertices whose top and bottom edges follow the same sine wave.
 * buildWave fills the points buffer, and updateMesh copies that buffer into the GlState mesh. The
 * mesh changes only when updateMesh runs, either directly or through setRange.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.util.FloatMath;

public final class WaveMesh extends Sprite3 {
    private float endX;
    private float startX;
    private float endY;
    private float startY;
    private float[] points;

    public WaveMesh() {
        this.endX = 1.0f;
        this.startX = 0.0f;
        this.endY = 1.0f;
        this.startY = 0.0f;
        // Two rows of 41 points at two floats each fill the 164 slots; the point at row i, column
        // j starts at (i * 41 + j) * 2.
        this.points = new float[164];
    }

    public WaveMesh(float width, float height) {
        this.endX = 1.0f;
        this.startX = 0.0f;
        this.endY = 1.0f;
        this.startY = 0.0f;
        this.points = new float[164];
        this.mesh = new GlState(41, 2, false);
        setSize(width, 32.0f);
        // With amplitude 0 this lays out a flat strip 32 units high, but the mesh gets none of it
        // until updateMesh runs.
        this.buildWave(0.0f, 0.0f);
    }

    public final void setRange(float xStart, float xEnd, float yStart, float yEnd, boolean flag) {
        this.startX = xStart;
        this.endX = xEnd;
        this.startY = yStart;
        this.endY = yEnd;
        updateMesh(true);
    }

    public final void updateMesh(boolean flag) {
        float[] points = this.points;
        int vertexIndex = 0;
        final float uRange = this.endX - this.startX;
        final float vRange = this.endY - this.startY;
        for (int i = 0; i <= 1; ++i) {
            for (int j = 0; j <= 40; ++j) {
                final int pointIndex = vertexIndex << 1;
                if (flag) {
                    // Shifting down by height puts row 0 at y -32 and row 1 at y 0 when the wave
                    // is flat; u runs from startX to endX across the columns, reaching the
                    // midpoint at column 20, and row 0 takes endY while row 1 takes startY.
                    this.mesh.setVertex(j, i, points[pointIndex], points[pointIndex + 1] - this.height, 0.0f, this.startX + j / 40.0f * uRange, this.startY + (1.0f - i) / 1.0f * vRange, null);
                } else {
                    this.mesh.updateVertex(j, i, true, 0.0f, false, points[pointIndex + 1] - this.height, true, 0.0f);
                }
                ++vertexIndex;
            }
        }
    }

    final void buildWave(float phase, final float amplitude) {
        final float width = this.width;
        final float height = this.height;
        final float[] points = this.points;
        int vertexIndex = 0;
        for (int i = 0; i <= 1; ++i) {
            final float rowY = i * height / 1.0f;
            for (int j = 0; j <= 40; ++j) {
                final float pointX = (j - 20) * width / 40.0f;
                float pointY;
                if (i > 1) {
                    pointY = height;
                } else {
                    // 12.566371 is 4π, so the columns span two full sine periods; a phase of 0.25
                    // shifts the wave by half a period.
                    pointY = rowY + amplitude * FloatMath.sin((j / 40.0f + phase) * 12.566371f);
                }
                final int pointIndex = vertexIndex << 1;
                points[pointIndex] = pointX;
                points[pointIndex + 1] = pointY;
                ++vertexIndex;
            }
        }
    }
}
