/*
 * Stand-in for the GPU (see javax.microedition.khronos.egl.EGLContext in stubs/): EGL10's constants
 * create these, and android-all's own starts the native GLImpl, which no test machine can load.
 * This one gives the stand-in GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        this.mEGLContext = context;
    }

    @Override
    public GL getGL() {
        return EGLContext.gpu();
    }
}
