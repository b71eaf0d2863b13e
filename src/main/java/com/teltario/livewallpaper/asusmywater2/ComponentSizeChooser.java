/*
 * Among the EGL configs that match the request, keeps only those with at least the requested depth
 * and stencil bits. From those it picks the one whose red, green, blue and alpha sizes are closest
 * to the request, measured as the sum of absolute differences.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

final class ComponentSizeChooser extends BaseConfigChooser {
	private int[] mValue;
	private int mRedSize, mGreenSize, mBlueSize, mAlphaSize, mDepthSize, mStencilSize; 

	public ComponentSizeChooser(EglHelper helper, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
		// The sizes also go to the base class as key-value pairs closed by EGL_NONE, and
		// eglChooseConfig uses that list for its first filtering.
		super(helper, new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_NONE });
		mValue = new int[1];
		mRedSize = redSize;
		mGreenSize = greenSize;
		mBlueSize = blueSize;
		mAlphaSize = alphaSize;
		mDepthSize = depthSize;
		mStencilSize = stencilSize;
	}

	private int getConfigAttr(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		// A failed query yields 0, which rejects the config whenever a depth or stencil size above
		// 0 was asked for.
		if (egl.eglGetConfigAttrib(display, config, attribute, this.mValue)) {
			return this.mValue[0];
		} else {
			return 0;
		}
	}

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		int minDiff = 1000;
		EGLConfig bestConfig = null;
		for (EGLConfig config : configs) {
			int depth = getConfigAttr(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int stencil = getConfigAttr(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			if ((depth < this.mDepthSize) || (stencil < this.mStencilSize)) {
				continue;
			}
			int red = getConfigAttr(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int green = getConfigAttr(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int blue = getConfigAttr(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
			int alpha = getConfigAttr(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
			int diff = Math.abs(red - this.mRedSize) + Math.abs(green - this.mGreenSize) + Math.abs(blue - this.mBlueSize) + Math.abs(alpha - this.mAlphaSize);
			// The >= test keeps the first config on a tie. With 8,8,8,0 requested, a 5/6/5/0
			// config and an 8/8/8/8 config both score 8, so whichever comes first wins.
			if (diff >= minDiff) {
				continue;
			}
			bestConfig = config;
			minDiff = diff;
		}
		getConfigAttr(egl, display, bestConfig, EGL10.EGL_CONFIG_ID, 0);
		// Returns null when no config passes the depth and stencil test.
		return bestConfig;
	}
}
