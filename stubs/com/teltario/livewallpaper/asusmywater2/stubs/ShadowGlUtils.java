/*
 * Stand-in for the GPU's texture upload: GLUtils.texImage2D keeps the bitmap's size and colour for
 * the texture bound on the stand-in GL (javax.microedition.khronos.egl.EGLContext in stubs/).
 * Applied to every Robolectric run through robolectric.properties.
 */
package com.teltario.livewallpaper.asusmywater2.stubs;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGlUtils {
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        EGLContext.upload(bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(0, 0));
    }
}
