/*
 * Animates a sprite that walks back and forth between two X bounds while bobbing vertically,
 * cycling through 30 atlas frames. The constructor precomputes each frame's texture coordinates.
 * Each update call moves the sprite 3.5 units along its heading, turns it at a bound, steps the
 * frame and rebuilds the quad. draw renders it mirrored to face its heading, and nothing is drawn
 * while textureId is 0.
 */
package com.teltario.livewallpaper.asusmywater2;

import android.util.FloatMath;

import javax.microedition.khronos.opengles.GL10;

public final class MovingSprite extends Sprite3 {
	private float minX = 0.0f;
	private float maxX = 0.0f;
	private int frame = 0;
	// 0: moving towards maxX, 2: moving towards minX
	private int direction = 0;
	/**
	 * Absolute X (translateX + offsetX), used only for the bound checks.
	 */
	private float mCurrentX = 0.0f;
	private float offsetX = 0.0f;
	/**
	 * Vertical swing between -15 and 15 over a 12-second cycle.
	 */
	private float bobOffset = 0.0f;
	private int facingAngle = 0;
	private float[][] uvTable;

	public MovingSprite(){
		super();
		setSize(217.6F, 108.8F);
		// A 2 by 2 vertex grid forms a single quad.
		this.mesh = new GlState(2, 2, false);
		this.direction = 0;
		this.textureId = 0;

		// texture coordinates of the 30 frames in a 4 x 8 atlas
		this.uvTable = new float[30][8];
		// Frames are read row by row from 4 columns and 8 rows. Frame 5, for example, is column 1,
		// row 1, with u from 0.25 to 0.5 and v from 0.125 to 0.25.
		int w = 4;
		int h = 8;
		for(int i = 0; i < 30; i++) {
			// Entries 0 to 3 hold the left and right corners at the row's lower v, and entries 4
			// to 7 those at its higher v.
			this.uvTable[i][0] = (i % w) / (float) w;
			this.uvTable[i][1] = (i / w) / (float) h;
			
			this.uvTable[i][2] = (i % w + 1) / (float) w;
			this.uvTable[i][3] = (i / w) / (float) h;
			
			this.uvTable[i][4] = (i % w) / (float) w;
			this.uvTable[i][5] = (i / w + 1) / (float) h;
			
			this.uvTable[i][6] = (i % w + 1) / (float) w;
			this.uvTable[i][7] = (i / w + 1) / (float) h;
			
		}
		
		buildFrame(this.frame);
	}
	
	/**
	 * Draws the quad with its own texture even when bindTexture is false.
	 */
	@Override
	final void draw(GL10 gl, boolean bindTexture) {
		if ((this.mesh == null) || (this.textureId == 0)) {
			return;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		gl.glColor4f(this.red, this.green, this.blue, this.alpha);
		gl.glPushMatrix();
		gl.glTranslatef(this.translateX, this.translateY, this.translateZ);
		gl.glTranslatef(this.x, this.y, this.offsetZ);
		gl.glScalef(this.scaleX, this.scaleY, this.scaleZ);
		// facingAngle is 180 while heading to maxX, so turning around the Y axis mirrors the sprite
		// to face its direction of travel.
		gl.glRotatef(this.facingAngle % 360, 0.0F, 1.0F, 0.0F);
		this.mesh.draw(gl, true, false);
		gl.glPopMatrix();
	}
	
	public final void setBounds(float minX, float maxX) {
		this.minX = minX;
		this.maxX = maxX;
	}
	
	/**
	 * With animation off or no texture, offsetX snaps to the starting bound of the current heading
	 * (minX when heading to maxX) instead of advancing.
	 */
	final void update(boolean animation) {
		switch(this.direction) {
			case 0:
				if(this.textureId != 0 && animation) {
					this.offsetX += 3.5f;
				} else {
					this.offsetX = this.minX - this.translateX;
				}
				this.facingAngle = 180;
				break;
			case 2:
				if(this.textureId != 0 && animation) {
					this.offsetX -= 3.5f;
				} else {
					this.offsetX = this.maxX - this.translateX;
				}
				this.facingAngle = 0;
				break;
			default:
				break;
		}
		this.mCurrentX = this.translateX + this.offsetX;
		// A cosine over a 12000 ms period, scaled by 15: it is 15 at 0 ms, 0 at 3000 ms and -15 at
		// 6000 ms.
		this.bobOffset = FloatMath.cos((float)(System.currentTimeMillis() % 12000L) / 12000.0f * 2.0f * 3.1415927F) * 15.0f;
		buildFrame(this.frame);
		switch(this.direction) {
		default:
			break;
		case 0:
			if(isInBounds(0, this.mCurrentX)) {
				this.direction = 2;
			}
		case 2:
			if(isInBounds(2, this.mCurrentX)) {
				this.direction = 0;
			}
		}
		// Wraps from 29 back to 0.
		this.frame = (1 + this.frame) % 30;
		super.setPosition(this.offsetX, this.bobOffset, 0.0F, 0.0F);
	}
	
	/**
	 * True once x has reached or passed the bound ahead of the heading: maxX for 0 and minX for 2.
	 * Any other direction gives false.
	 */
	private boolean isInBounds(int direction, float x) {
		switch (direction) {
			case 0:
				if (x >= this.maxX)
					return true;
				break;
			case 2:
				if (x <= this.minX)
					return true;
				break;
		}
		return false;
	}

	/**
	 * Places a quad centred on the origin, with corners at plus or minus 108.8 by 54.4 for the
	 * default size. The lower corners take uv entries 4 to 7 and the upper ones 0 to 3. Frames of
	 * 30 or more leave the mesh unchanged.
	 */
	private void buildFrame(int frame) {
		float width = this.width / 2.0F;
		float height = this.height / 2.0F;
		if(frame < 30) {
			this.mesh.setVertex(0, 0, -width, -height, 0.0F, this.uvTable[frame][4], this.uvTable[frame][5], null);
			this.mesh.setVertex(1, 0, width, -height, 0.0F, this.uvTable[frame][6], this.uvTable[frame][7], null);
			this.mesh.setVertex(0, 1, -width, height, 0.0F, this.uvTable[frame][0], this.uvTable[frame][1], null);
			this.mesh.setVertex(1, 1, width, height, 0.0F, this.uvTable[frame][2], this.uvTable[frame][3], null);
		}
	}
}
