/*
 * Runs a timed photo game: a picture is shown on the stage view, the player taps it, and the
 * stage's score for that tap decides hit, great or miss. Two daemon Timers post Messages to
 * Handlers built on the main thread, so their work runs there: a 20 ms frame tick redraws the
 * stage, and a one-second tick counts down the 60-second game and the 8-second round. Control
 * starts at the first window focus, goes through the optional how-to-play dialog to startGame, and
 * loops through gole and, a second later, refresh. It ends in a result dialog that returns the
 * score as "gold".
 */
package com.dalmera.pet.s1.minigame.paparazzo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.data.HowToPlayData;
import com.dalmera.pet.s1.minigame.paparazzo.view.Stage;
import com.dalmera.pet.s1.recycle.RecycleUtils;
import com.priterix.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PaparazzoActivity extends Activity implements View.OnClickListener {
    /**
     * Points for a hit and for a miss; the total is floored at zero.
     */
    private final int POINT_PLUS = 80;
    private final int POINT_MINUS = -40;
    
    /**
     * Seconds for the whole game and for each round's countdown.
     */
    private final int GAME_TIME = 60;
    private final int STAGE_TIME = 8;
    
    private int score = 0;
    private int exp = 0;
    private Timer stageTimer = null;
    private Timer frameTimer = null;
    private int gameTimerCount = GAME_TIME;
    private int stageTimerCount = STAGE_TIME;
    /**
     * Index into stageBgList of the picture on show, or -1 when refresh must pick a new one.
     */
    private int lastPhotoNum = -1;
    
    /**
     * isStop tracks the activity being in the background and halts the game clock and the next
     * round; isPause only halts the round countdown and the frame redraws.
     */
    private boolean isFrist = true;
    private boolean isGameOver = false;
    private boolean isPause = false;
    private boolean isStop = false;
    
    private Stage stage = null;
    private TextView txtGameTimer = null;
    private TextView txtPoint = null;
    private TextView txtStageTimer = null;
    private ImageView imgShutterBox = null;
    private ImageView imgEffect = null;
    
    private ImageView imgTimeGageBg = null;
    private ImageView imgTimeGage = null;
    private List<Integer> stageBgList = new ArrayList<Integer>();
    
    private Handler stageTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The game clock keeps running while a round is paused, but not while the activity is
            // stopped. A round that counts down to zero is scored with Integer.MAX_VALUE, which
            // falls in the miss branch of gole.
            if (!isStop) {
                --gameTimerCount;
                upGameTimer();
            }
            
            if (!isPause) {
                --stageTimerCount;
                txtStageTimer.setText(String.valueOf(stageTimerCount));
                if (stageTimerCount <= 0) {
                    gole(Integer.MAX_VALUE);
                }
            }
        }
    };
    
    private Handler frameTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Redraws are skipped while a round is paused, between a shot and the next round.
            if (!isPause) {
                stage.invalidate();
            }
        }
    };
    
    private Handler scoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs one second after each shot; while the activity is stopped the next round is not
            // set up.
            if (!isStop) {
                refresh();
                startGame();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.paparazzo);
        setUI();
        
        // Adds every integer from the first background id up to, but not including, the second, so
        // the picture pool follows the order of the generated resource ids.
        for (int i = R.drawable.paparazzo_bg_1; i < R.drawable.paparazzo_bg_30; ++i) {
            stageBgList.add(i);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Marks the activity as stopped before pausing, so the one-second tick stops the game
        // clock as well as the round.
        isStop = true;
        
        SoundHelper.getInstance().stopBGM();
        pause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        SoundHelper.getInstance().playBGM(this, R.raw.paparazzi_bg);
        // Clears both flags and re-enables the stage, which resumes the clock and the round
        // countdown if the timers are already running.
        isStop = false;
        isPause = false;
        stage.setEnabled(true);
    }
    
    @Override
    protected void onDestroy() {
        // A destroy without finish, such as a configuration change, cancels the timers too.
        if (frameTimer != null) {
            frameTimer.cancel();
        }
        if (stageTimer != null) {
            stageTimer.cancel();
        }
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        if (frameTimer != null) {
            frameTimer.cancel();
        }
        
        if (stageTimer != null) {
            stageTimer.cancel();
        }
        
        // Dropping the pending round restart keeps refresh and startGame from running after
        // finish.
        scoreHandler.removeMessages(0);
        
        // Setting isGameOver here keeps later focus changes and startGame calls from doing
        // anything.
        isGameOver = true;
        super.finish();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Only the first focus gain sets up the first picture and opens the tutorial path; isFrist
        // makes later gains, such as after a dialog closes, do nothing.
        if (hasFocus && !isGameOver && isFrist) {
            refresh();
            checkHowToPlay();
            isFrist = false;
        }
    }
    
    /**
     * Back presses are swallowed, so the game is normally left through the result dialog.
     */
    @Override
    public void onBackPressed() {
    }
    
    private void checkHowToPlay() {
        // The game stays paused while the dialog is up. Both buttons unpause and start the game,
        // but only Yes calls appendMsg, and a lookup result other than -1 skips the dialog
        // entirely.
        isPause = true;
        
        if (HowToPlayData.getMsgIndex(this, "paparazzi") != -1) {
            isPause = false;
            startGame();
            return;
        }
        
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.howtoplay_papa);
        layout.addView(img);
        
        TextView txt = new TextView(this);
        txt.setGravity(Gravity.CENTER_HORIZONTAL);
        txt.setText("\r\n" + getString(R.string.howtoplay_msg) + "\r\n");
        layout.addView(txt, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        ScrollView scrolllayout = new ScrollView(this);
        scrolllayout.addView(layout);
        
        CustomDialog.Builder alert = new CustomDialog.Builder(this);
        alert.setTitle(getString(R.string.howtoplay_title));
        alert.setContentView(scrolllayout);
        
        alert.setPositiveButton(R.drawable.style_subpage_btn_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        
                        HowToPlayData.appendMsg(PaparazzoActivity.this,
                                "paparazzi");
                        isPause = false;
                        
                        startGame();
                    }
                });
        alert.setNegativeButton(R.drawable.style_subpage_btn_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isPause = false;
                        
                        startGame();
                    }
                });
        alert.create().show();
    }
    
    private void setUI() {
        stage = (Stage) findViewById(R.id.stage);
        txtGameTimer = (TextView) findViewById(R.id.txtMiniGameTimer);
        txtPoint = (TextView) findViewById(R.id.txtMiniGamePoint);
        txtStageTimer = (TextView) findViewById(R.id.txtMiniGameStageTimer);
        imgEffect = (ImageView) findViewById(R.id.imgMiniGameEffect);
        imgShutterBox = (ImageView) findViewById(R.id.imgShutterBox);
        imgTimeGageBg = (ImageView) findViewById(R.id.imgMiniGameTimeGageBg);
        imgTimeGage = (ImageView) findViewById(R.id.imgMiniGameTimeGage);
        
        txtGameTimer.setText(String.valueOf(gameTimerCount));
        txtPoint.setText(String.valueOf(score));
        txtStageTimer.setText(String.valueOf(stageTimerCount));
        
        imgEffect.setVisibility(View.GONE);
        imgShutterBox.setVisibility(View.GONE);
        
        stage.setOnClickListener(this);
    }
    
    private void startGame() {
        if (!isGameOver) {
            // Each Timer is created once; startGame runs again after every round, and the null
            // checks leave the running timers in place.
            if (frameTimer == null) {
                TimerTask frameTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        frameTimerHandler.sendMessage(new Message());
                    }
                };
                
                // true makes the timer thread a daemon; the task only posts a Message, so the
                // redraw itself runs on the main thread.
                frameTimer = new Timer(true);
                frameTimer.schedule(frameTimerTask, 20, 20);
            }
            
            if (stageTimer == null) {
                TimerTask stageTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        stageTimerHandler.sendMessage(new Message());
                    }
                };
                
                stageTimer = new Timer(true);
                // The first tick comes one second after start, then one follows every second.
                stageTimer.schedule(stageTimerTask, 1000, 1000);
            }
        }
    }
    
    private void pause() {
        isPause = true;
        stage.setEnabled(false);
    }
    
    private void gameOver() {
        // Cancelling both timers stops all further ticks. The dialog cannot be cancelled, so OK is
        // the only way out, and it returns the score under "gold" with RESULT_OK.
        isGameOver = true;
        frameTimer.cancel();
        stageTimer.cancel();
        
        CustomDialog.Builder alert = new CustomDialog.Builder(this);
        alert.setTitle(getString(R.string.result_title));
        alert.setMessage(score + getString(R.string.gold_msg));
        alert.setCancelable(false);
        alert.setPositiveButton(R.drawable.style_subpage_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        
                        Bundle extra = new Bundle();
                        extra.putInt("gold", score);
                        
                        Intent intent = new Intent();
                        intent.putExtras(extra);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        
        alert.create().show();
    }
    
    private void gole(int value) {
        // Pausing first stops the round countdown and disables the stage, so no second shot
        // registers before the result is shown.
        pause();
        
        Log.i("PRITERIX", "value : " + value);
        
        AlphaAnimation ani = new AlphaAnimation(1, 0);
        ani.setDuration(500L);
        ani.setFillAfter(true);
        
        imgShutterBox.setVisibility(View.VISIBLE);
        imgShutterBox.startAnimation(ani);
        
        // Scores under 20 hit, and every fourth hit levels the stage up; 10 or less counts as
        // great, replaces the picture and drops it from the pool, and the stage stays paused until
        // the next round.
        if (value < 20) {
            ++exp;
            if (exp > 3) {
                stage.levelUp();
                exp = 0;
            }
            
            if (value <= 10) {
                imgEffect.setBackgroundResource(R.drawable.paparazzo_great);
                
                stage.recycle();
                // remove with an int argument removes by index, so the shown picture leaves the
                // pool and later indices shift down; the -1 makes refresh pick a new one.
                stageBgList.remove(lastPhotoNum);
                lastPhotoNum = -1;
                
                refresh();
                pause();
            } else {
                imgEffect.setBackgroundResource(R.drawable.paparazzo_success);
            }
            
            score += POINT_PLUS;
        } else {
            // A miss costs 40 points, floored at zero: from 20 the score drops to 0, not -20.
            score += POINT_MINUS;
            if (score < 0) {
                score = 0;
            }
            
            imgEffect.setBackgroundResource(R.drawable.paparazzo_failed);
        }
        
        txtPoint.setText(String.valueOf(score));
        imgEffect.setVisibility(View.VISIBLE);
        
        // One second later scoreHandler sets up the next round; the result image stays visible
        // during that second.
        scoreHandler.sendEmptyMessageDelayed(0, 1000L);
    }
    
    private void refresh() {
        isPause = false;
        imgEffect.setVisibility(View.GONE);
        
        stageTimerCount = STAGE_TIME;
        txtStageTimer.setText(String.valueOf(stageTimerCount));
        
        // A new picture is chosen only when none is current, so a miss or a plain hit keeps the
        // same picture for the next round.
        if (lastPhotoNum == -1) {
            int temp;
            do {
                // temp runs from 1 to the pool size, and the modulo maps the top value to 0: with
                // 29 pictures, 29 % 29 = 0, so every index from 0 to 28 can come up.
                temp = (int) (Math.random() * stageBgList.size()) + 1;
            } while (temp == lastPhotoNum);
            
            temp %= stageBgList.size();
            lastPhotoNum = temp;
            
            stage.setImageResource(stageBgList.get(lastPhotoNum));
        }
        
        stage.setEnabled(true);
    }
    
    private void upGameTimer() {
        txtGameTimer.setText(String.valueOf(gameTimerCount));
        
        // The gauge shrinks in proportion to the time left: 30 of 60 seconds on a 400-pixel
        // background gives 200 pixels.
        float per = (float) gameTimerCount / GAME_TIME;
        float width = imgTimeGageBg.getWidth() * per;
        
        imgTimeGage.getLayoutParams().width = (int) width;
        
        if (gameTimerCount <= 0) {
            gameOver();
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.stage:
            SoundHelper.getInstance().playEft(this, R.raw.paparazzi_shutter);
            // The stage's score for this tap goes to gole, where lower is better: under 20 is a
            // hit, and 10 or less is a great.
            gole(stage.getScore());
            break;
        }
    }
    
}
