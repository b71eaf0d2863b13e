/*
 * Draws droplet particles from a caller's list using six quads cut from a three-by-two grid of one
 * texture, and draws only the particles at a chosen depth. drawDroplets stores the list and the
 * depth and then calls draw, which needs a list already stored.
 */
package com.teltario.livewallpaper.asusmywater2;

import java.util.Iterator;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public final class DropletLayer extends Sprite {
	private Sprite2[] sprites;
	private float targetZ;
	private LinkedList droplets;

	public DropletLayer()
	{
		super(null);
		this.sprites = new Sprite2[6];
		this.targetZ = 0.0F;
		// Each quad covers a third of the texture's width and half its height, and
		// Particle.typeIndices maps a particle's mode to one of these six quads.
		this.sprites[0] = new Sprite2(32F, 54F, 0.33333334F, 0.6666667F, 0.0F, 0.5F);
		this.sprites[1] = new Sprite2(32F, 54F, 0.0F, 0.33333334F, 0.0F, 0.5F);
		this.sprites[2] = new Sprite2(32F, 54F, 0.0F, 0.33333334F, 0.5F, 1.0F);
		this.sprites[3] = new Sprite2(32F, 54F, 0.6666667F, 1.0F, 0.0F, 0.5F);
		this.sprites[4] = new Sprite2(32F, 54F, 0.6666667F, 1.0F, 0.5F, 1.0F);
		this.sprites[5] = new Sprite2(32F, 54F, 0.33333334F, 0.6666667F, 0.5F, 1.0F);
	}

	final void setTexture(int texId)
	{
		super.textureId = texId;
		for (int i = 0; i < sprites.length; i++)
			sprites[i].textureId = texId;
	}

	public final void drawDroplets(GL10 gl, LinkedList list, float targetZ)
	{
		this.droplets = list;
		// Only particles whose z exactly equals targetZ are drawn.
		this.targetZ = targetZ;
		draw(gl, false);
	}

	public final void draw(GL10 gl, boolean bindTexture) {
		// The texture is bound once here, before the loop, for every particle drawn.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, super.textureId);
		Iterator it = droplets.iterator();
		while (it.hasNext()) {
			Particle p = (Particle) it.next();
			if (p.z == targetZ) {
				int index = Particle.typeIndices[p.mode];
				sprites[index].setTranslation(p.x, p.y, p.z);
				sprites[index].setPosition(p.translateX, p.translateY, 0.0F, 0.0F);
				sprites[index].scale(0.4F, 0.4F, 1.0F);
				sprites[index].setColor(p.alpha, p.alpha, p.alpha, p.alpha);
				sprites[index].draw(gl, bindTexture);
			}
		}
	}
}
