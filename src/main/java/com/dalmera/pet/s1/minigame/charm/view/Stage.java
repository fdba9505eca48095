/*
 * Animates a hitting minigame stage by swapping in images read from files on every fifteenth draw.
 * onDraw cycles through states: a nine-image ready sequence, then a randomly chosen hit area with
 * its two-image sequence, then back to ready. A result set by setWin or setLose plays in place of
 * the ready sequence and, once finished, raises a restart flag. currentFrame, actionArea and
 * resultPaths carry this state between draws. Callers read it through getArea and through
 * getIsRestart, which clears the flag it returns.
 */
package com.dalmera.pet.s1.minigame.charm.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.priterix.util.IOUtil;

import java.io.IOException;

public class Stage extends ImageView {

    private Matrix matrix = null;

    // 預備動作效果圖片路徑.
    private final String[] readyCutPaths = {
            "/sdcard/data/com.dalmera.pet/s1/charm_1.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_2.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_3.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_4.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_5.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_6.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_7.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_8.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_9.png"
    };
    // 勝利動作效果圖片路徑.
    private final String[] winCutPaths = {
            "/sdcard/data/com.dalmera.pet/s1/charm_2.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_4.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_6.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_8.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_2.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_4.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_6.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_8.png"
    };
    // 失敗動作效果圖片路徑.
    private final String[] loseCutPaths = {
            "/sdcard/data/com.dalmera.pet/s1/charm_1.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_3.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_5.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_7.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_1.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_3.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_5.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_7.png"
    };
    // 1-3區域連打效果圖片路徑.
    private final String[] leftCut1Paths = {
            "/sdcard/data/com.dalmera.pet/s1/charm_left_1.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_left_2.png"
    };
    private final String[] middleCut3Paths = {
            "/sdcard/data/com.dalmera.pet/s1/charm_middle_1.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_middle_2.png"
    };
    private final String[] rightCut2Paths = {
            "/sdcard/data/com.dalmera.pet/s1/charm_right_1.png",
            "/sdcard/data/com.dalmera.pet/s1/charm_right_2.png"
    };
    /**
     * Indexed by actionArea, so the order left, middle, right must match the codes 0, 1 and 2;
     * each element is a String[] and is cast back to one in onDraw.
     */
    private final Object[] actionCuts = { leftCut1Paths, middleCut3Paths, rightCut2Paths };
    /**
     * Null while no result is pending; setWin or setLose points it at a result sequence, and
     * onDraw sets it back to null after that sequence's last image.
     */
    private String[] resultPaths;

    private int frameCount = 0; // 計算時間.
    private int currentFrame = 0; // 現在的圖.
    private int actionArea = -1; // 敲打的區塊. -1 預備 , 0 左1 , 1 中3 , 2 右2
    private boolean isRestart = false; // 是否要重來.

    /**
     * Instantiates a new stage.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public Stage(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (matrix == null) {
            matrix = new Matrix();
        }
    }

    /**
     * Instantiates a new stage.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public Stage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (matrix == null) {
            matrix = new Matrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Resetting at the maximum keeps the increment below from overflowing into negative
        // numbers.
        if (frameCount == Integer.MAX_VALUE) {
            frameCount = 0;
        }

        frameCount += 1;
        // Only every fifteenth call advances the animation; between those calls the last bitmap
        // set stays shown.
        if ( frameCount % 15 == 0 ) {
            currentFrame += 1;

            if ( actionArea == -1 ) { // 還沒打擊.不知結果.
                // A pending win or lose result replaces the ready sequence. setWin and setLose
                // start it again from index 0.
                if ( resultPaths != null ) {
                    try {
                        byte [] readeByte = IOUtil.readFile(resultPaths[currentFrame]);
                        setImageBitmap(BitmapFactory.decodeByteArray(readeByte, 0, readeByte.length));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // After the last result image, currentFrame goes to -1 so the next advance
                    // lands on index 0 of the ready sequence, and isRestart tells the caller the
                    // round is over.
                    if ( currentFrame == resultPaths.length - 1 ) { // 完成重打.
                        currentFrame = -1;
                        isRestart = true;
                        resultPaths = null;
                    }
                } else {
                    try {
                        byte [] readeByte = IOUtil.readFile(readyCutPaths[currentFrame]);
                        setImageBitmap(BitmapFactory.decodeByteArray(readeByte, 0, readeByte.length));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Math.random() is in [0, 1), so the cast yields 0, 1 or 2; for example 0.7 ×
                    // 3 = 2.1 gives 2, the right area.
                    if ( currentFrame == readyCutPaths.length - 1 ) { // 準備結束選敲打區塊.
                        currentFrame = -1;
                        actionArea = (int) (Math.random() * 3);
                    }
                }
            } else { // 播放敲打區塊的動作.
                // After the ready sequence currentFrame is -1, so the next two advances show
                // indexes 0 and 1 of this two-image sequence before actionArea returns to -1.
                String[] thisActionCuts = null;

                try {
                    thisActionCuts = (String[]) actionCuts[actionArea];
                    byte [] readeByte = IOUtil.readFile(thisActionCuts[currentFrame]);
                    setImageBitmap(BitmapFactory.decodeByteArray(readeByte, 0, readeByte.length));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Ending the hit sequence returns to the ready state; if a result was set
                // meanwhile, resultPaths is now non-null, so the next advance plays it from index
                // 0.
                if ( currentFrame == thisActionCuts.length - 1 ) {
                    currentFrame = -1;
                    actionArea = -1;
                }
            }
        }

        canvas.restore();
    }

    public int getArea() {
        return actionArea;
    }

    /**
     * Returns the flag and clears it, so each finished result sequence is reported to only one
     * call.
     */
    public boolean getIsRestart() {
        boolean temp = isRestart;
        isRestart = false;
        return temp;
    }

    /**
     * Takes effect only while actionArea is -1. A hit-area sequence in progress finishes first.
     * The result plays from its first image.
     */
    public void setWin() {
        resultPaths = winCutPaths;
        if ( actionArea == -1 ) currentFrame = -1;
    }

    /**
     * Same as setWin but with the lose sequence; a call made before a pending result has played
     * replaces it, since both write the same field.
     */
    public void setLose() {
        resultPaths = loseCutPaths;
        if ( actionArea == -1 ) currentFrame = -1;
    }

}
