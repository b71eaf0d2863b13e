package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base type for anything that draws itself with a GL10, binding its own texture or not.
 */
public abstract class Drawable {
	abstract void draw(GL10 gl, boolean bindTexture);
}
