/*
 * Drifts a viewfinder bitmap over the view's image, one pixel per draw, toward random targets near
 * a center point. setImageResource must run before the first onDraw, because init there builds the
 * bitmap, matrix, paint and all three points; each later call re-scatters the viewfinder. When
 * onDraw reaches a target it asks refresh for the next one, and getScore measures how far the
 * viewfinder sits from the center.
 */
package com.dalmera.pet.s1.minigame.paparazzo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalmera.pet.s1.minigame.R;

public class Stage extends ImageView {

	private int level = 1;

	private Point centerPoint = null;
	private Point movePoint = null;
	private Point currentPoint = null;

	private Matrix matrix = null;
	private Paint paint = null;

	private Bitmap imgTarget = null;

	public Stage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Stage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		// Once the target is reached, a new movePoint is picked before stepping, so the viewfinder
		// keeps moving instead of stalling.
		if(movePoint.x == currentPoint.x && movePoint.y == currentPoint.y) {
			refresh(false);
		}

		// step the viewfinder one pixel per frame toward its target point
		if(currentPoint.x > movePoint.x) currentPoint.x--;
		else if(currentPoint.x < movePoint.x) currentPoint.x++;

		if(currentPoint.y > movePoint.y) currentPoint.y--;
		else if(currentPoint.y < movePoint.y) currentPoint.y++;

		// The translation puts the viewfinder's top-left corner at currentPoint, matching how
		// centerPoint was offset by half the bitmap size.
		matrix.setTranslate(currentPoint.x,currentPoint.y);
		canvas.drawBitmap(imgTarget,matrix,paint);
		canvas.restore();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if(centerPoint==null) init();
		refresh(true);
	}

	public int getScore(){
		// Manhattan distance from the centered position: an offset of (3, -4) gives 7, and 0 means
		// exactly centered.
		return Math.abs(currentPoint.x - centerPoint.x) + Math.abs(currentPoint.y - centerPoint.y);
	}

	public void levelUp() {
		level++;
	}

	public void recycle(){
		// Recycles the bitmap of the displayed image, not the viewfinder, and requires the
		// drawable to be a BitmapDrawable because of the cast.
		if(getDrawable()!=null) ((BitmapDrawable)getDrawable()).getBitmap().recycle();
	}

	private void init(){
		Drawable drawable = getResources().getDrawable(R.drawable.paparazzo_viewfinder);

		imgTarget = Bitmap.createBitmap(
				drawable.getMinimumWidth(),
				drawable.getMinimumHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(imgTarget);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		drawable.draw(canvas);

		matrix = new Matrix();
		paint = new Paint();
		// centerPoint comes from the view's current size, so the view should already be laid out;
		// it is computed only once because init runs only while centerPoint is null.
		centerPoint = new Point(
				(getWidth() - imgTarget.getWidth()) /2,
				(getHeight() - imgTarget.getHeight()) /2
		);

		currentPoint = new Point(centerPoint);
		movePoint = new Point(centerPoint);
	}

	private Point randomPoint(){
		// Each coordinate falls in 1..level*5+30: at level 1, Math.random() in [0,1) times 35 plus
		// 1 truncates to 1..35.
		Point point = new Point(
				(int)(Math.random() * (level*5+30) +1),
				(int)(Math.random() * (level*5+30) +1)
			);
		// Even values are negated, so 12 becomes -12 while 7 stays 7.
		if(point.x%2 == 0) point.x = -point.x;
		if(point.y%2 == 0) point.y = -point.y;
		return point;
	}

	private void refresh(boolean isNew){
		if(isNew){
			currentPoint = randomPoint();
			currentPoint.x = centerPoint.x + currentPoint.x;
			currentPoint.y = centerPoint.y + currentPoint.y;
			invalidate();
		}else{
			movePoint = randomPoint();

			// Worked example: center x 100, current 120, offset 10 gives 130, which is above
			// center and is pulled back by 15 to 115; integer division rounds the pull down.
			movePoint.x = currentPoint.x + movePoint.x;
			movePoint.y = currentPoint.y + movePoint.y;
			// pull the new target halfway back toward the center
			if(movePoint.x < centerPoint.x)
				movePoint.x += (centerPoint.x - movePoint.x) / 2;
			else
				movePoint.x -= (movePoint.x - centerPoint.x) / 2;

			if(movePoint.y < centerPoint.y)
				movePoint.y += (centerPoint.y - movePoint.y) / 2;
			else
				movePoint.y -= (movePoint.y - centerPoint.y) / 2;
		}
	}

}
