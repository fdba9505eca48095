/*
 * Scrolls a horizontal rail of all order item icons along the bottom of the view and turns a tap
 * on it into an item index. init builds the rail bitmap once, and each onDraw shifts it left by
 * three pixels and draws two copies end to end. A tap recorded by onTouchEvent is resolved on the
 * next draw against that frame's offset, then taken by getSelectedItemIndex.
 */
package com.dalmera.pet.s1.minigame.order.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalmera.pet.s1.minigame.order.data.AssetList;

public class Stage extends ImageView {
    private int iconGap = -1;
    private int itemCount = 0;
    private int itemY = -1;
    private int itemWidth = -1;
    
    private int touchPoint = -1;
    private int selectedItemIndex = -1;
    private boolean isTouch = false;
    
    private Matrix matrix = null;
    private Paint paint = null;
    private Bitmap itemRail1 = null;
    private Bitmap itemRail2 = null;
    
    public Stage(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    public Stage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.save();
        
        itemCount += 3;
        if (itemCount == Integer.MAX_VALUE) {
            itemCount = 0;
        }
        
        // Fixed at the first draw, once the height is known: the rail's top sits iconGap - 10
        // pixels above the bottom edge.
        if (itemY == -1) {
            itemY = getHeight() - iconGap + 10;
        }
        
        // x is minus the scroll distance. With a rail 400 wide and a count of 150, x is -150, so
        // the copy drawn at x covers -150..250 and the other copy starts at 250. When the count
        // reaches 400, x wraps to 0 and the count restarts.
        int x = itemWidth - itemWidth - itemCount;
        while ((x * -1) >= itemWidth) {
            x += itemWidth;
            itemCount = 0;
        }
        
        matrix.setTranslate(x, itemY);
        canvas.drawBitmap(itemRail2, matrix, paint);
        
        matrix.setTranslate((itemWidth - itemCount), itemY);
        canvas.drawBitmap(itemRail1, matrix, paint);

        if (isTouch) {
            isTouch = false;
            // Adds the scroll distance back to the tap's x to get a position along the repeated
            // rail, then divides by the icon pitch and wraps past the last item into the second
            // copy. With a pitch of 60, x = -150 and a tap at 250, the result is 400 / 60 = 6.
            selectedItemIndex = (touchPoint + (x * -1)) / iconGap;
            while (selectedItemIndex >= AssetList.ITEM.length) {
                selectedItemIndex -= AssetList.ITEM.length;
            }
        }
        
        canvas.restore();
    }
    
    public void reset() {
        selectedItemIndex = -1;
        itemCount = 0;
        touchPoint = -1;
        isTouch = false;
    }
    
    /**
     * Reading consumes the selection: it returns -1 until a new tap has been resolved by a draw.
     */
    public int getSelectedItemIndex() {
        int temp = selectedItemIndex;
        selectedItemIndex = -1;
        return temp;
    }
    
    private void init() {
        matrix = new Matrix();
        paint = new Paint();
        
        final int length = AssetList.ITEM.length;
        
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                AssetList.ITEM[0]);
        iconGap = bitmap.getWidth() + 10;
        itemWidth = iconGap * length;
        
        itemRail1 = Bitmap.createBitmap(itemWidth, bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(itemRail1);
        
        // Each pass draws the last decoded icon at the current translation, then decodes the next
        // icon and moves the translation to iconGap * i, so icon i lands at x = iconGap * i. The
        // final icon is drawn after the loop, and the rail's height is that of the first icon.
        for (int i = 1; i < length; ++i) {
            canvas.drawBitmap(bitmap, matrix, paint);
            bitmap = BitmapFactory.decodeResource(getResources(),
                    AssetList.ITEM[i]);
            matrix.setTranslate(iconGap * i, 0);
        }
        
        canvas.drawBitmap(bitmap, matrix, paint);
        
        // The second rail is a separate bitmap with the same pixels, drawn just after the first.
        itemRail2 = Bitmap.createBitmap(itemRail1);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a release at or below the rail's top counts as a tap, and only its x is kept.
            if (((int) event.getY()) >= itemY) {
                touchPoint = (int) event.getX();
                isTouch = true;
            }
        }
        
        return super.onTouchEvent(event);
    }
    
}
