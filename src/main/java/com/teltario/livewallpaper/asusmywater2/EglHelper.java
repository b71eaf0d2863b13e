package com.teltario.livewallpaper.asusmywater2;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Owns one EGL display, context and window surface. Call start before createSurface; swapBuffers
 * needs the surface made current by createSurface; finish releases the context and display.
 */
public final class EglHelper {
	private static boolean DBG = IcebergPaperService.DBG;

	GLWrapper mGlWrapper;

	private EGLConfig mEglConfig;

	EGLDisplay mEglDisplay;
	EGLSurface mEglSurface;
	EGLContext mEglContext;

	EGL10 mEgl;

	/**
	 * Picks the config closest to 8-bit red, green and blue with no alpha, depth or stencil.
	 */
	private GLSurfaceView.EGLConfigChooser mEglConfigChooser = new ComponentSizeChooser(this, 8, 8, 8, 0, 0, 0);

	/**
	 * Holds the last code read by getEglError; swapBuffers logs this value.
	 */
	int mErrorCode = EGL10.EGL_SUCCESS;

	/**
	 * Creates an EglHelper
	 */
	public EglHelper(GLWrapper glWrapper) {
		this.mGlWrapper = null;
	}

	private static void throwEglException(int error) {
		String message = "error code=" + error;
		Log.e("EglHelper", "throwEglException tid=" + Thread.currentThread().getId() + " " + message);
	}

	private int getEglError() {
		// With no EGL instance there is nothing to query, so a lost context is reported instead.
		mErrorCode = this.mEgl != null ? this.mEgl.eglGetError() : EGL11.EGL_CONTEXT_LOST;
		return mErrorCode;
	}

	/**
	 * Create a window surface for the given holder and make the context current on it.
	 * @param holder The surface holder to render into.
	 * @return <code>true</code> if the surface was created and made current,
	 * <code>false</code> otherwise.
	 */
	public final boolean createSurface(SurfaceHolder holder) {
		/*
		 * Check preconditions.
		 */
		if (mEgl == null) {
			throw new RuntimeException("egl not initialized");
		}
		if (mEglDisplay == null) {
			throw new RuntimeException("eglDisplay not initialized");
		}
		if (mEglConfig == null) {
			throw new RuntimeException("mEglConfig not initialized");
		}

		// Unbinding first means the old surface is not current when it is destroyed; the field is
		// cleared so a failed create below leaves no stale handle.
		if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
			/*
			 * Unbind and destroy the old EGL surface, if
			 * there is one.
			 */
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEglSurface = null;
		}

		/*
		 * Create an EGL surface we can render into.
		 */
		mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay,
				mEglConfig, holder,
				null);

		if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
			// Only a bad native window is logged here, but every failure returns false with the
			// context left unbound.
			int error = mEgl.eglGetError();
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
				Log.e("EglHelper", "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
			}
			return false;
		}

		/*
		 * Before we can issue GL commands, we need to make sure
		 * the context is current and bound to a surface.
		 */
		if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface,
				mEglContext)) {
			/*
			 * Could not make the context current.
			 */
			logEglErrorAsWarning("EGLHelper", "eglMakeCurrent", mEgl.eglGetError());
			return false;
		}
		
		return true;
	}

	private static void logEglErrorAsWarning(String tag, String function, int error) {
		String error_name;
		StringBuilder sb = (new StringBuilder()).append(function).append(" failed: ");
		switch (error) {
		case EGL10.EGL_SUCCESS:
			error_name = "EGL_SUCCESS";
			break;

		case EGL10.EGL_NOT_INITIALIZED:
			error_name = "EGL_NOT_INITIALIZED";
			break;

		case EGL10.EGL_BAD_ACCESS:
			error_name = "EGL_BAD_ACCESS";
			break;

		case EGL10.EGL_BAD_ALLOC:
			error_name = "EGL_BAD_ALLOC";
			break;

		case EGL10.EGL_BAD_ATTRIBUTE:
			error_name = "EGL_BAD_ATTRIBUTE";
			break;

		case EGL10.EGL_BAD_CONTEXT:
			error_name = "EGL_BAD_CONTEXT";
			break;

		case EGL10.EGL_BAD_CONFIG:
			error_name = "EGL_BAD_CONFIG";
			break;

		case EGL10.EGL_BAD_CURRENT_SURFACE:
			error_name = "EGL_BAD_CURRENT_SURFACE";
			break;

		case EGL10.EGL_BAD_DISPLAY:
			error_name = "EGL_BAD_DISPLAY";
			break;

		case EGL10.EGL_BAD_SURFACE:
			error_name = "EGL_BAD_SURFACE";
			break;

		case EGL10.EGL_BAD_MATCH:
			error_name = "EGL_BAD_MATCH";
			break;

		case EGL10.EGL_BAD_PARAMETER:
			error_name = "EGL_BAD_PARAMETER";
			break;

		case EGL10.EGL_BAD_NATIVE_PIXMAP:
			error_name = "EGL_BAD_NATIVE_PIXMAP";
			break;

		case EGL10.EGL_BAD_NATIVE_WINDOW:
			error_name = "EGL_BAD_NATIVE_WINDOW";
			break;

		case EGL11.EGL_CONTEXT_LOST:
			error_name = "EGL_CONTEXT_LOST";
			break;

		default:
			error_name = "0x" + Integer.toHexString(error);
			break;
		}
		Log.w(tag, sb.append(error_name).toString());
	}

	/**
	 * Display the current render surface.
	 * @return false if swapping failed for any reason other than EGL_BAD_NATIVE_WINDOW.
	 */
	public final boolean swapBuffers() {
		// A bad native window is logged and still returns true. A lost context returns false
		// silently; any other error is logged with its code and returns false.
		if (!mEgl.eglSwapBuffers(mEglDisplay, mEglSurface)) {
			switch(getEglError()) {
			case EGL10.EGL_BAD_NATIVE_WINDOW:
				Log.e("EglHelper", "eglSwapBuffers returned EGL_BAD_NATIVE_WINDOW. tid=" + Thread.currentThread().getId());
				return true;
			case EGL11.EGL_CONTEXT_LOST:
				return false;
			default:
				throwEglException(mErrorCode);
				return false;
			}
		}
		return true;
	}

	/**
	 * Destroy all the EGL resources.
	 */
	public final void finish() {
		// The context is destroyed before the display is terminated. Both fields are nulled, so a
		// second finish does nothing.
		if (mEglContext != null) {
			this.mEgl.eglDestroyContext(this.mEglDisplay, this.mEglContext);
			this.mEglContext = null;
		}
		if (mEglDisplay != null) {
			this.mEgl.eglMakeCurrent(this.mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			this.mEgl.eglTerminate(this.mEglDisplay);
			this.mEglDisplay = null;
		}
	}

	/**
	 * Initialize EGL and create a context.
	 */
	public final void start() {
		/*
		 * Get to the default display.
		 */
		this.mEgl = (EGL10) EGLContext.getEGL();
		// Must run before createSurface, which throws if the display or config is still unset.
		this.mEglDisplay = this.mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException("eglGetDisplay failed");
		}

		/*
		 * We can now initialize EGL for that display
		 */
		int[] version = new int[2];
		// version receives the major and minor numbers, which are not used afterwards.
		if (!this.mEgl.eglInitialize(this.mEglDisplay, version)) {
			throw new RuntimeException("eglInitialize failed");
		}
		// Throws IllegalArgumentException when no config matches the spec.
		mEglConfig = mEglConfigChooser.chooseConfig(mEgl, mEglDisplay);
		/*
		 * Create an EGL context.
		 */
		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
				EGL10.EGL_NO_CONTEXT, null);
		// A failed context creation is only logged; mEglContext stays null and start returns
		// normally.
		if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
			mEglContext = null;
			throwEglException(getEglError());
		}
		// No surface exists until createSurface runs.
		mEglSurface = null;
	}
}
