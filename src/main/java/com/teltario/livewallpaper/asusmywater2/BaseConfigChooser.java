/*
 * Queries EGL for the configs that match a fixed attribute list and hands those matches to a
 * subclass to pick one.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private int[] mConfigSpec;

	public BaseConfigChooser(EglHelper helper, int[] configSpec) {
		this.mConfigSpec = configSpec;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// A null array with size 0 only fills num_config with the match count, so the array for
		// the second call can be sized exactly.
		egl.eglChooseConfig(display, this.mConfigSpec, null, 0, num_config);

		int numConfigs = num_config[0];
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, this.mConfigSpec, configs, numConfigs, num_config);
		return chooseConfig(egl, display, configs);
	}

	abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
