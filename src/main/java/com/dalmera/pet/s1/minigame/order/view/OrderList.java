/*
 * Draws a vertical column of bitmaps over the ImageView's own image. setList decodes the given
 * drawable ids, works out a horizontal offset and a row step from the view size, then invalidates
 * so that onDraw places each bitmap one step below the previous one.
 */
package com.dalmera.pet.s1.minigame.order.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class OrderList extends ImageView {
    private Matrix matrix = null;
    private Paint paint = null;
    private ArrayList<Bitmap> list = new ArrayList<Bitmap>();
    private Point iconGap;
    
    public OrderList(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (matrix == null) {
            matrix = new Matrix();
        }
        
        if (paint == null) {
            paint = new Paint();
        }
        
    }
    
    public OrderList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        if (matrix == null) {
            matrix = new Matrix();
        }
        
        if (paint == null) {
            paint = new Paint();
        }
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.save();
        
        final int length = list.size();
        for (int i = 0; i < length; ++i) {
            // Row i sits at iconGap.y * i + 10, so with a step of 100 the rows start at y 10, 110
            // and 210. setList must have run first, since iconGap is only set there.
            matrix.setTranslate(iconGap.x, iconGap.y * i + 10);
            canvas.drawBitmap(list.get(i), matrix, paint);
        }
        
        canvas.restore();
    }
    
    public void setList(Integer[] list) {
        this.list.clear();
        
        Bitmap bitmap = null;
        for (int imgRes : list) {
            bitmap = BitmapFactory.decodeResource(getResources(), imgRes);
            this.list.add(bitmap);
        }
        
        // The layout uses the size of the last decoded bitmap and the view's current size, so call
        // this after layout. The x offset centers the column, and the step spaces three rows: for
        // a height of 300 and bitmaps 60 tall, (300 - 180) / 3 + 60 = 100.
        iconGap = new Point();
        iconGap.x = (getWidth() - bitmap.getWidth()) / 2;
        iconGap.y = (getHeight() - (bitmap.getHeight() * 3)) / 3
                + bitmap.getHeight();
        
        invalidate();
    }
    
}
