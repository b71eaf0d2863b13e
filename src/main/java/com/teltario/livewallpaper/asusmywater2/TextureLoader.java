/*
 * Decodes drawable resources into bitmaps whose sides are rounded to the nearest power of two, and
 * uploads bitmaps as GL textures with linear filtering, repeat wrapping and modulate blending.
 * loadTexture decodes, rescales and uploads in one step and then recycles the bitmap.
 * uploadTexture uploads a caller's bitmap as it is and leaves it alone. decodeScaledBitmap returns
 * the rescaled bitmap for a later upload, as AsyncBitmapLoader uses it. All decoding shares one
 * default BitmapFactory.Options, and the GL calls must run on the thread that owns the GL context.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class TextureLoader {
    /**
     * Default options shared by every decode here; nothing in this class changes them.
     */
    private static BitmapFactory.Options decodeOptions;

    /**
     * Returns the generated texture name, or 0 when the scaled bitmap is null and no texture is
     * generated.
     */
    public static int loadTexture(final GL10 gl10, final Context context, final int resId, final boolean flag) {
        final GL11 gl11 = (GL11)gl10;
        final int[] textureIds = new int[1];
        final Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId, TextureLoader.decodeOptions);
        final int[] cropRect = { 0, decoded.getHeight(), decoded.getWidth(), -decoded.getHeight() };
        final int width = decoded.getWidth();
        final int height = decoded.getHeight();
        // Round each dimension to the nearest power of two
        int highestOneBit = Integer.highestOneBit(width);
        int highestOneBit2 = Integer.highestOneBit(height);
        if (width - highestOneBit > (highestOneBit << 1) - width) {
            highestOneBit <<= 1;
        }
        if (height - highestOneBit2 > (highestOneBit2 << 1) - height) {
            highestOneBit2 <<= 1;
        }
        Bitmap bitmap = decoded;
        // Resizes only when a side changes. scaleBitmap recycles the source, so decoded must not
        // be used after this.
        if (highestOneBit != width || highestOneBit2 != height) {
            bitmap = scaleBitmap(decoded, highestOneBit, highestOneBit2, true);
        }
        if (bitmap != null) {
            gl11.glGenTextures(1, textureIds, 0);
            gl11.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
            gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl11.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl11.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
            gl11.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // Read right after the upload, so it reports this upload or any error still pending
            // from earlier GL calls.
            final int glGetError = gl11.glGetError();
            // The pixels now live in GL, so the bitmap memory is freed at once.
            bitmap.recycle();
            // Out of memory is also logged again by the generic error check below.
            if (glGetError == GL10.GL_OUT_OF_MEMORY) {
                Log.e("IcebergPaperService", "Texture creation : out of memory");
            }
            if (glGetError != 0) {
                Log.e("IcebergPaperService", "Texture creation fail, glError " + glGetError);
            }
        }
        else {
            Log.e("IcebergPaperService", "bitmap is null ");
        }
        // On a GL error the generated name is still returned.
        return textureIds[0];
    }

    /**
     * Unlike loadTexture, this neither rescales nor recycles; the caller keeps the bitmap and must
     * recycle it.
     */
    public static int uploadTexture(final GL10 gl10, final Bitmap bitmap, final boolean flag) {
        final GL11 gl11 = (GL11)gl10;
        final int[] textureIds = new int[1];
        final int[] cropRect = { 0, bitmap.getHeight(), bitmap.getWidth(), -bitmap.getHeight() };
        if (bitmap != null) {
            gl11.glGenTextures(1, textureIds, 0);
            gl11.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
            gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl11.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl11.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
            gl11.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            final int glGetError = gl11.glGetError();
            if (glGetError == GL10.GL_OUT_OF_MEMORY) {
                Log.e("IcebergPaperService", "Texture creation : out of memory");
            }
            if (glGetError != 0) {
                Log.e("IcebergPaperService", "Texture creation fail, glError " + glGetError);
            }
        }
        else {
            Log.e("IcebergPaperService", "bitmap is null ");
        }
        return textureIds[0];
    }

    /**
     * Returns null when decoding fails. Otherwise it returns either the original bitmap or a new
     * resized one, in which case the original has been recycled.
     */
    public static Bitmap decodeScaledBitmap(final Context context, final int resId, final boolean flag) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, TextureLoader.decodeOptions);
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // Round each dimension to the nearest power of two
            int highestOneBit = Integer.highestOneBit(width);
            int highestOneBit2 = Integer.highestOneBit(height);
            if (width - highestOneBit > (highestOneBit << 1) - width) {
                highestOneBit <<= 1;
            }
            if (height - highestOneBit2 > (highestOneBit2 << 1) - height) {
                highestOneBit2 <<= 1;
            }
            if (highestOneBit != width || highestOneBit2 != height) {
                bitmap = scaleBitmap(bitmap, highestOneBit, highestOneBit2, true);
            }
        }
        return bitmap;
    }

    /**
     * Filtering is always on whatever filter says, and src is recycled, so callers must use only
     * the returned bitmap.
     */
    private static Bitmap scaleBitmap(final Bitmap src, final int width, final int height, final boolean filter) {
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, width, height, true);
        src.recycle();
        return scaledBitmap;
    }

    static {
        TextureLoader.decodeOptions = new BitmapFactory.Options();
    }
}
