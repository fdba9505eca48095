package com.dalmera.pet.s1.minigame.balloon.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Balloon 
{
	private Bitmap img 	= null;
	private int speed 	= -1;
	private int x 		= -1;
	private float y 	= 100;
	
	public Balloon(int speed, int x, Drawable d)
	{
		this.speed 	= speed;
		this.x 		= x;
		
		// The drawable is rendered once into an ARGB_8888 bitmap at its minimum size, so each
		// frame draws a plain bitmap.
		img = Bitmap.createBitmap(
				d.getMinimumWidth(), d.getMinimumHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(img);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		d.draw(canvas);
	}
	
	/**
	 * The bitmap must not be drawn after this call.
	 */
	public void recycle()
	{
		if (img != null) {
			img.recycle();
		}
	}
	
	public Bitmap getImg() {
		return img;
	}

	public int getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	
	public float moveY(int height)
	{
		// Advances y by height/(speed/20) pixels per call, using integer division. With speed 2000
		// and height 800 that is 800/100 = 8 px per frame, so a larger speed value rises more
		// slowly. A speed worn below 20 by speed-ups divides by 1, a full height per frame.
		y += height/Math.max(speed/20, 1);
		return y;
	}
}
