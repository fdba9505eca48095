/*
 * Runs the balloon playfield. Each redraw moves every Balloon up one step, draws those still on
 * screen and drops the rest as escapes. A touch-down removes the first balloon near the finger and
 * starts a fading pop image at its spot. The caller adds balloons, raises levelSpeed, and polls
 * getPoint and getDamage; each reports what happened since the last poll and then resets. Movement
 * happens inside onDraw, so balloons advance only as often as the view is redrawn.
 */
package com.dalmera.pet.s1.minigame.balloon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.balloon.data.Balloon;

import java.util.ArrayList;

public class Stage extends ImageView
{
	/**
	 * Set by a touch hit and cleared by getPoint, so several hits between two polls read as one
	 * point.
	 */
	private boolean isGole		= false;
	/**
	 * Number of balloons that left the top since the last getDamage call.
	 */
	private int demage			= 0;
	
	private Matrix matrix		= null;
	private Paint paint			= null;
	
	private ArrayList<Balloon> list = new ArrayList<Balloon>();
	
	private Bitmap effect		= null;
	private Paint effectPaint	= null;
	private Matrix effectMatrix	= null;
	
	private int levelSpeed		= 0;
	
	public Stage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Stage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		
		int length = list.size();
		ArrayList<Balloon> removeList = new ArrayList<Balloon>();
		
		float temp;
		int stageHeight = getHeight();
		for (int i=0; i < length; i++)
		{
			// moveY returns the height climbed, and subtracting it from the stage height gives the
			// top edge on screen. For example, height 800 and y 108 draw the balloon at 692.
			temp = stageHeight - list.get(i).moveY(stageHeight);
			if(temp > 0) 
			{
				matrix.setTranslate(list.get(i).getX(), temp);
				canvas.drawBitmap(list.get(i).getImg(), matrix, paint);
			} 
			else 
			{
				// A balloon whose top reached 0 has escaped. Removal waits for the second loop so
				// the indexes in this loop stay valid.
				demage++;
				removeList.add(list.get(i));
			}
		}
		
		length = removeList.size();
		for (int i=0; i < length; i++)
			list.remove(removeList.get(i));
		
		// A hit sets alpha to 255 and each frame lowers it by 20. The pop image therefore draws
		// for 12 frames, at alpha 235 down to 15, and then stops.
		if (effectPaint.getAlpha() > 20)
		{
			effectPaint.setAlpha(effectPaint.getAlpha() - 20);
			canvas.drawBitmap(effect, effectMatrix, effectPaint);
		}
		
		canvas.restore();
	}
	
	public void levelSpeedUp() {
		// Subtracted from each new balloon's speed value, so later balloons rise faster. Balloons
		// already in the list keep their speed.
		levelSpeed += 50;
	}
	
	public void addBalloon() 
	{
		// rate is 1..100. The 50 even values give the 2000 balloon, odd 1..49 (25 values) give
		// 3000, odd 51..83 (17) give 1500 and odd 85..99 (8) give 1000.
		int rate 			= (int) (Math.random() * 100) + 1;
		Balloon balloon 	= null;
		// Summing two random halves keeps x within about 0..width-100 and favours the middle.
		int x = (int)(Math.random()*(getWidth()-100))/2;
		x += (int)(Math.random()*(getWidth()-100))/2;
		
		if (rate % 2 == 0) {
			balloon = new Balloon(2000 - levelSpeed, x, getResources().getDrawable(R.drawable.balloon_20));
		} else if (rate < 50) {
			balloon = new Balloon(3000 - levelSpeed, x, getResources().getDrawable(R.drawable.balloon_30));
		} else if (rate < 85) {
			balloon = new Balloon(1500 - levelSpeed, x, getResources().getDrawable(R.drawable.balloon_15));
		} else {
			balloon = new Balloon(1000 - levelSpeed, x, getResources().getDrawable(R.drawable.balloon_10));
		}
		list.add(balloon);
	}
	
	public void clear() 
	{
		list.clear();
	}
	
	public boolean getPoint()
	{
		boolean result = false;
		if (isGole)
		{
			isGole = false;
			result = true;
		}
		return result;
	}
	
	public int getDamage() 
	{
		int result = 0;
		if (demage != 0) 
		{
			result = demage;
			demage = 0;
		}
		return result;
	}
	
	private void init() 
	{
		matrix 			= new Matrix();
		effectMatrix	= new Matrix();
		paint 			= new Paint();
		
		effectPaint 	= new Paint();
		effectPaint.setAlpha(0);
		
		Drawable d = getResources().getDrawable(R.drawable.balloon_0);
		effect = Bitmap.createBitmap(
				d.getMinimumWidth(), d.getMinimumHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(effect);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		d.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int height 		= getHeight();
			
			int length 		= list.size();
			for (int i=0; i < length; i++)
			{
				// Each balloon is treated as centred 50 px right of and below its drawn top-left
				// corner, with a 100 px tolerance on each axis. For example, x 200 and a touch at
				// x 300 give |300-200-50| = 50, which is a hit.
				if ((Math.abs(event.getX()-list.get(i).getX()-50) < 100) && 
					(Math.abs(height-event.getY()-list.get(i).getY()+50) < 100))
				{
					effectMatrix.setTranslate(list.get(i).getX(), getHeight()-list.get(i).getY());
					effectPaint.setAlpha(255);
					
					// Only the first matching balloon in list order is popped per touch.
					list.remove(i);
					
					isGole = true;
					break;
				}
			}
		}
		
		return super.onTouchEvent(event);
	}
}
