/*
 * Exposes a single method that returns a GL instance.
 */
package com.teltario.livewallpaper.asusmywater2;

import javax.microedition.khronos.opengles.GL;

interface GLWrapper {
	GL getGL();
}
