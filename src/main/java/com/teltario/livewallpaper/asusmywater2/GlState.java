/*
 * Builds the vertex, texture-coordinate and colour arrays of a columns by rows grid in direct
 * native-order buffers, plus a fixed index list that splits each cell into two triangles. Callers
 * fill or move vertices through setVertex and updateVertex, then call draw between the static
 * begin and end, which switch the matching GL client arrays on and off. draw's flags should match
 * begin's, so that pointers are given only for arrays that are enabled.
 */
package com.teltario.livewallpaper.asusmywater2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A grid of columns by rows vertices drawn as two triangles per cell from vertex, texture and
 * colour arrays. Vertex (i, j) is column i of row j.
 */
final class GlState
{
    private final int columns;
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private final FloatBuffer colors;
    private final ShortBuffer indices;
    private final int indexCount;

    /**
     * useFixed is always false: the arrays hold floats.
     */
    GlState(int columns, int rows, boolean useFixed) {
        this.columns = columns;
        int count = columns * rows;
        this.vertices = floatBuffer(count * 3);
        this.texCoords = floatBuffer(count * 2);
        this.colors = floatBuffer(count * 4);
        // Each of the (columns - 1) x (rows - 1) cells takes six indices, so a 3 x 2 grid gives 2
        // x 1 x 6 = 12.
        this.indexCount = (columns - 1) * (rows - 1) * 6;
        this.indices = ByteBuffer.allocateDirect(this.indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int j = 0; j < rows - 1; j++) {
            for (int i = 0; i < columns - 1; i++) {
                // In a 3-column grid, cell (0, 0) has corner 0 and above 3, giving triangles 0-1-3
                // and 1-4-3. The short cast keeps the low 16 bits, which GL_UNSIGNED_SHORT reads
                // back as unsigned.
                short corner = (short) (j * columns + i);
                short above = (short) (corner + columns);
                this.indices.put(corner).put((short) (corner + 1)).put(above);
                this.indices.put((short) (corner + 1)).put((short) (above + 1)).put(above);
            }
        }
        // Rewinds the filled buffer so that glDrawElements reads from the first index.
        this.indices.position(0);
    }

    private static FloatBuffer floatBuffer(int size) {
        // Each float takes four bytes, and GL reads these buffers directly, so they are direct and
        // in the platform's byte order.
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    final void setVertex(int i, int j, float x, float y, float z, float u, float v, float[] color) {
        int index = j * this.columns + i;
        this.vertices.put(index * 3, x).put(index * 3 + 1, y).put(index * 3 + 2, z);
        this.texCoords.put(index * 2, u).put(index * 2 + 1, v);
        // A null colour leaves the vertex's earlier colour as it was; a colour that was never set
        // stays zero from allocation.
        if (color != null) {
            for (int k = 0; k < 4; k++) {
                this.colors.put(index * 4 + k, color[k]);
            }
        }
    }

    /**
     * A true keep flag leaves that coordinate as it is.
     */
    final void updateVertex(int i, int j, boolean keepX, float x, boolean keepY, float y, boolean keepZ, float z) {
        int index = (j * this.columns + i) * 3;
        if (!keepX) {
            this.vertices.put(index, x);
        }
        if (!keepY) {
            this.vertices.put(index + 1, y);
        }
        if (!keepZ) {
            this.vertices.put(index + 2, z);
        }
    }

    final void draw(GL10 gl, boolean useTexture, boolean useColor) {
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices);
        if (useTexture) {
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords);
        }
        if (useColor) {
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colors);
        }
        gl.glDrawElements(GL10.GL_TRIANGLES, this.indexCount, GL10.GL_UNSIGNED_SHORT, this.indices);
    }

    static void begin(GL10 gl, boolean useTexture, boolean useColor) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        if (useTexture) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        if (useColor) {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    /**
     * Disables every array and texturing whatever flags begin had, so one end closes any begin.
     */
    static void end(GL10 gl) {
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
}
