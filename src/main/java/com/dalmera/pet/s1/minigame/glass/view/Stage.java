/*
 * Draws a window-cleaning animation with garbage bitmaps on top, and counts the garbage the player
 * wipes away. onDraw moves to the next frame on every fifth call. It shows idle frames, or the
 * action frames of the touched cell, and on the last action frame it removes all garbage in that
 * cell and adds to the score. onTouchEvent, on release, maps the touch to a cell through
 * pointToType and restarts the frame counter. addGarbage labels each new item with the same grid,
 * so touch cells and garbage cells compare as equal strings.
 */
package com.dalmera.pet.s1.minigame.glass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.glass.data.Garbage;
import com.priterix.util.SoundHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class Stage extends ImageView {

    /*
        Garbage Matrix
            widthSize : 2
            heightSize : 3
     */

    private Matrix matrix = null;

    private Paint paint = null;

    private Bitmap garbage = null;

    private Point garbageArea = null;

    /**
     * Idle loop frames. Their length of 4 also bounds the frame index when action frames play, so
     * each action array must hold at least 4 entries.
     */
    private final int[] readyCutPaths = {
            R.drawable.window_bg_1,
            R.drawable.window_bg_2,
            R.drawable.window_bg_3,
            R.drawable.window_bg_4
    };

    private final int[] actionCut1Paths = {
            R.drawable.window_bg_1_1,
            R.drawable.window_bg_1_2,
            R.drawable.window_bg_1_3,
            R.drawable.window_bg_1_4
    };

    private final int[] actionCut2Paths = {
            R.drawable.window_bg_2_1,
            R.drawable.window_bg_2_2,
            R.drawable.window_bg_2_3,
            R.drawable.window_bg_2_4
    };

    private final int[] actionCut3Paths = {
            R.drawable.window_bg_3_1,
            R.drawable.window_bg_3_2,
            R.drawable.window_bg_3_3,
            R.drawable.window_bg_3_4
    };

    private final int[] actionCut4Paths = {
            R.drawable.window_bg_4_1,
            R.drawable.window_bg_4_2,
            R.drawable.window_bg_4_3,
            R.drawable.window_bg_4_4
    };

    private final int[] actionCut5Paths = {
            R.drawable.window_bg_5_1,
            R.drawable.window_bg_5_2,
            R.drawable.window_bg_5_3,
            R.drawable.window_bg_5_4
    };

    private final int[] actionCut6Paths = {
            R.drawable.window_bg_6_1,
            R.drawable.window_bg_6_2,
            R.drawable.window_bg_6_3,
            R.drawable.window_bg_6_4
    };

    /**
     * Indexed by actionArea, in the same order as actionAreaList, so label "11" (index 0) plays
     * actionCut1Paths and "23" (index 5) plays actionCut6Paths.
     */
    private final Object[] actionCuts = {
            this.actionCut1Paths,
            this.actionCut2Paths,
            this.actionCut3Paths,
            this.actionCut4Paths,
            this.actionCut5Paths,
            this.actionCut6Paths
    };

    /**
     * Column-then-row labels from pointToType; indexOf turns a label into an index into
     * actionCuts, and a label outside the list gives -1.
     */
    private final ArrayList<String> actionAreaList = new ArrayList<String>(Arrays.asList("11", "21", "12", "22", "13", "23"));

    private ArrayList<Garbage> garbageList = new ArrayList<Garbage>();

    private int score = 0;

    /**
     * Counts onDraw calls; only its remainder by 5 matters.
     */
    private int frameCount = 0;

    /**
     * Set to -1 on a touch, so the next frame step lands on frame 0.
     */
    private int currentFrame = 0;

    /**
     * -1 means idle frames; otherwise the index of the cell whose action plays.
     */
    private int actionArea = -1;

    public Stage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public Stage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // frame animation
        if (this.frameCount == Integer.MAX_VALUE) {
            this.frameCount = 0;
        }
        this.frameCount++;

        // After a touch, currentFrame is -1. On the next fifth call it becomes 0, so the sound
        // plays and action frame 0 is shown; frames 1 to 3 follow every fifth call after that.
        if (this.frameCount % 5 == 0) {
            this.currentFrame++;
            // Stepping past frame 3 returns to idle, so an action plays once and then stops.
            if (this.currentFrame >= this.readyCutPaths.length) {
                this.currentFrame = 0;
                this.actionArea = -1;
            }
            if (this.actionArea == -1) {
                this.setImageResource(this.readyCutPaths[this.currentFrame]);
            } else {
                if (this.currentFrame == 0) {
                    SoundHelper.getInstance().playEft(this.getContext(), R.raw.glass_hand);
                }
                int[] actionCutPaths = (int[])this.actionCuts[this.actionArea];
                this.setImageResource(actionCutPaths[this.currentFrame]);
            }
        }

        // action area finder
        if (this.actionArea != -1 && this.currentFrame == ((int[])this.actionCuts[this.actionArea]).length - 1) {
            for (int i = 0; i < this.garbageList.size(); i++) {
                if (this.actionArea == this.actionAreaList.indexOf(this.garbageList.get(i).getType())) {
                    this.garbageList.remove(i);
                    this.score++;
                    Log.e("PRITERIX", "score : " + this.score);
                    // Steps back so the element that shifted into slot i after remove is still
                    // checked.
                    i--;
                }
            }
        }

        // draw garbage
        int garbageListSize = this.garbageList.size();
        for (int i = 0; i < garbageListSize; i++) {
            // Offsets by half the bitmap size so the image is centered on the item's point.
            this.matrix.setTranslate(this.garbageList.get(i).getPoint().x - this.garbage.getWidth() / 2, this.garbageList.get(i).getPoint().y - this.garbage.getHeight() / 2);
            canvas.drawBitmap(this.garbage, this.matrix, this.paint);
        }

        canvas.restore();
    }

    public void addGarbage() {
        // Caches the view size on the first call; the positions below read getWidth and getHeight
        // directly.
        if (this.garbageArea == null) this.garbageArea = new Point(this.getWidth(), this.getHeight());

        // Picks a random point inside the view, then raises y to at least 100; the label is taken
        // from the adjusted point.
        Point point = new Point((int)(Math.random() * this.getWidth()), (int)(Math.random() * this.getHeight()));
        if (point.y < 100) point.y = 100;

        Garbage garbage = new Garbage(
                point,
                this.pointToType(point.x, point.y)
        );

        this.garbageList.add(garbage);
    }

    /**
     * Counts the garbage items left: each one costs the player points every third second.
     */
    public int getGarbageSize() {
        return this.garbageList.size();
    }

    /**
     * Returns the points earned since the last call and clears them, so each point is reported
     * only once.
     */
    public int getScore() {
        int temp = this.score;
        this.score = 0;
        return temp;
    }

    /**
     * Draws the window_item drawable once into an ARGB bitmap at its minimum size, so onDraw only
     * has to copy the bitmap.
     */
    private void init() {
        this.matrix = new Matrix();
        this.paint = new Paint();

        Drawable drawable = this.getResources().getDrawable(R.drawable.window_item);
        this.garbage = Bitmap.createBitmap(drawable.getMinimumWidth(), drawable.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.garbage);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable.draw(canvas);
    }

    /**
     * Maps a point to a two-digit label, column then row, on a 2 by 3 grid. With width 480 and
     * height 900, the point (300, 400) gives "22". Each coordinate is scaled by its cell count
     * before the division, so the last rows or columns of an uneven size stay in the last cell.
     */
    private String pointToType(int x, int y) {
        if (this.garbageArea == null) this.garbageArea = new Point(this.getWidth(), this.getHeight());

        String type = "";
        type += x * 2 / this.getWidth() + 1;
        type += y * 3 / this.getHeight() + 1;

        return type;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release at (300, 400) on a 480 by 900 view gives "22", so actionArea becomes 3 and
            // actionCut4Paths plays. A label not in the list gives -1, and the view stays idle.
            this.actionArea = this.actionAreaList.indexOf(this.pointToType((int)event.getX(), (int)event.getY()));
            // Also restarts an action already in progress, beginning from frame 0 of the new cell.
            this.currentFrame = -1;
        }

        return super.onTouchEvent(event);
    }
}
