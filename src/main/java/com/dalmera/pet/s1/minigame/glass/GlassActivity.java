/*
 * Runs a 60-second minigame around a Stage view and returns the score to the caller as a "gold"
 * extra. Two daemon Timers post messages to Handlers on the main thread. Every 20 ms
 * frameTimerHandler may spawn garbage, adds points when the stage reports a score, and redraws.
 * Every second stageTimerHandler counts down, takes a penalty for leftover garbage every third
 * second, and ends the game at zero. The first window focus goes through the how-to-play check,
 * and later focus gains call startGame; isPause gates frame work and isStop gates the countdown.
 */
package com.dalmera.pet.s1.minigame.glass;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.data.HowToPlayData;
import com.dalmera.pet.s1.minigame.glass.view.Stage;
import com.priterix.util.SoundHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GlassActivity extends Activity {

    private final int POINT_PLUS = 60;
    private final int POINT_MINUS = -50;
    private final int GAME_TIME = 60;

    private int level = 0;
    private int score = 0;
    private int frameTimerCount = 0;
    private int gameTimerCount = GAME_TIME;
    private boolean isGameOver = false; // 判斷是否遊戲已經結束;
    private boolean isPause = false;
    private boolean isStop = false;
    /**
     * True until the first window focus, which goes to checkHowToPlay instead of startGame.
     */
    private boolean isFirst = true;
    private Timer stageTimer = null; // 計時用.
    private Timer frameTimer = null;
    /**
     * Pool of effect images reused in turn by showEffect; effectCount is the index of the next one
     * to use.
     */
    private ArrayList<ImageView> imgEffectList = new ArrayList<ImageView>();
    private int effectCount = 0;

    private Stage stage = null;
    private RelativeLayout rootLayout = null;
    private TextView txtGameTimer = null;
    private TextView txtPoint = null;
    private ImageView imgTimeGage = null;
    private ImageView imgTimeGageBg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glass);

        setUI();
        setData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundHelper.getInstance().stopBGM();

        // Both flags stop the handlers' work while the timers keep firing; onResume clears them
        // again.
        isStop = true;
        pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundHelper.getInstance().playBGM(this, R.raw.glass_bg);

        isStop = false;
        isPause = false;
        stage.setEnabled(true);
    }

    @Override
    public void finish() {
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
        if (stageTimer != null) {
            stageTimer.cancel();
            stageTimer = null;
        }

        // Set so that focus changes during finishing cannot restart the timers through startGame.
        isGameOver = true;
        super.finish();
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
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && !isGameOver) {
            if (isFirst) {
                isFirst = false;
                checkHowToPlay();
            } else {
                startGame();
            }
        }
    }

    /**
     * Left empty so the back key does not leave the game.
     */
    @Override
    public void onBackPressed() {
    }

    private void checkHowToPlay() {
        // The game stays paused until startGame runs, either at once when the glass key is already
        // recorded or after the dialog closes and the window regains focus.
        isPause = true;
        isStop = true;
        
        if (HowToPlayData.getMsgIndex(this, HowToPlayData.GLASS) != -1) {
            startGame();            
        } else {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            ImageView img = new ImageView(this);
            img.setImageResource(R.drawable.howtoplay_glass);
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
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button records the glass key, so declining shows
                            // the dialog again on the next launch.
                            HowToPlayData.appendMsg(GlassActivity.this, HowToPlayData.GLASS);
                        }
                    });
            alert.setNegativeButton(R.drawable.style_subpage_btn_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert.create().show();            
        }
    }

    private void setUI() {
        stage = (Stage) findViewById(R.id.stage);
        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        txtGameTimer = (TextView) findViewById(R.id.txtMiniGameTimer);
        txtPoint = (TextView) findViewById(R.id.txtMiniGamePoint);
        imgTimeGageBg = (ImageView) findViewById(R.id.imgMiniGameTimeGageBg);
        imgTimeGage = (ImageView) findViewById(R.id.imgMiniGameTimeGage);

        txtGameTimer.setText(String.valueOf(gameTimerCount));
        txtPoint.setText(String.valueOf(score));
    }

    private void setData() {
        // 遊戲得分之特效.
        while (imgEffectList.size() <= 5) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView img = new ImageView(this);
            img.setLayoutParams(layoutParams);
            rootLayout.addView(img);

            imgEffectList.add(img);
        }
    }

    private void startGame() {
        isPause = false;
        isStop = false;

        if (!isGameOver) {
            // The null checks keep repeated focus gains from starting extra timers; gameOver
            // cancels the timers without nulling them, and isGameOver blocks this branch after
            // that.
            if (frameTimer == null) {
                TimerTask frameTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer thread, so it only posts a message and the
                        // Handler does the UI work on the main thread.
                        frameTimerHandler.sendMessage(new Message());
                    }
                };
                frameTimer = new Timer(true);
                frameTimer.schedule(frameTimerTask, 20, 20); // 每 20毫秒 畫畫面.
            }

            if (stageTimer == null) {
                TimerTask stageTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        stageTimerHandler.sendMessage(new Message());
                    }
                };
                stageTimer = new Timer(true);
                stageTimer.schedule(stageTimerTask, 1000, 1000); // 每 1秒 遊戲時間遞減.
            }
        }
    }

    private void pause() {
        isPause = true;
        stage.setEnabled(false);
    }

    /**
     * Guarded by isGameOver because upDateGameTimer and stageTimerHandler both call it on the same
     * tick when time runs out.
     */
    private void gameOver() {
        if (!isGameOver) {
            isGameOver = true;
            frameTimer.cancel();
            stageTimer.cancel();

            CustomDialog.Builder alert = new CustomDialog.Builder(this);
            alert.setTitle(getString(R.string.result_title));
            alert.setMessage(score + getString(R.string.gold_msg));
            alert.setCancelable(false);
            alert.setPositiveButton(R.drawable.style_subpage_btn_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Bundle extra = new Bundle();
                            // The score goes back to the caller under the key "gold", together
                            // with RESULT_OK.
                            extra.putInt("gold", score);
                            Intent intent = new Intent();
                            intent.putExtras(extra);
                            setResult(Activity.RESULT_OK, intent);
                            GlassActivity.this.finish();
                        }
                    });
            alert.create().show();
        }
    }

    private Handler stageTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only isStop is checked here, so the countdown does not depend on isPause.
            if (!isStop) {
                gameTimerCount -= 1;
                upDateGameTimer();

                if (gameTimerCount <= 0) {
                    gameOver();
                } else {
                    // Every third second, at 57, 54 and so on, each leftover garbage item costs 50
                    // points; for example 2 items take 100 off, and the score is clamped at 0.
                    if (gameTimerCount % 3 == 0) {
                        int point = stage.getGarbageSize();
                        if (point > 0) {
                            showEffect(R.drawable.paparazzo_failed);
                            score += (point * POINT_MINUS);
                        }
                        if (score < 0) {
                            score = 0;
                        }
                        txtPoint.setText(String.valueOf(score));
                    }
                }
            }
        }
    };

    // 每一格畫面的處理.
    private Handler frameTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!isPause) {
                frameTimerCount += 1;
                // Reset at the maximum so the counter never overflows; the spawn timing then
                // counts again from 0.
                if (frameTimerCount == Integer.MAX_VALUE) {
                    frameTimerCount = 0;
                }

                // level is the spawn interval in 20 ms ticks: twice the remaining seconds, but at
                // least 60. With 60 s left it is 120 ticks, or 2.4 s; with 45 s it is 90 ticks, or
                // 1.8 s; from 30 s down it stays at 60 ticks, or 1.2 s.
                level = gameTimerCount * 2;
                level = level >= GAME_TIME ? level : GAME_TIME;
                if (frameTimerCount % level == 0) {
                    SoundHelper.getInstance().playEft(GlassActivity.this, R.raw.glass_create);

                    stage.addGarbage();
                } else {
                    // Not checked on a spawn tick; any positive value adds a single POINT_PLUS,
                    // however large the value is.
                    int point = stage.getScore();
                    if (point > 0) {
                        showEffect(R.drawable.paparazzo_success);
                        score += POINT_PLUS;

                        Log.i("PRITERIX", "POINT");
                    }
                    txtPoint.setText(String.valueOf(score));
                }

                // 畫畫面.
                stage.invalidate();
            }
        }
    };

    private void showEffect(int resource) {
        // Fades from opaque to transparent over 500 ms, and setFillAfter keeps the image
        // transparent afterward instead of snapping back.
        Animation alpha = new AlphaAnimation(1, 0);
        alpha.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.accelerate_interpolator));
        alpha.setDuration(500);
        alpha.setFillAfter(true);

        imgEffectList.get(effectCount).setBackgroundResource(resource);
        imgEffectList.get(effectCount).startAnimation(alpha);
        // Round-robin index that wraps to 0 after the last pooled image.
        effectCount += 1;
        if (effectCount >= imgEffectList.size()) {
            effectCount = 0;
        }
    }

    private void upDateGameTimer() {
        txtGameTimer.setText(String.valueOf(gameTimerCount));
        // The gauge width scales with the remaining time; for example a 300 px background with 45
        // s left gives 300 × 0.75 = 225 px.
        int width = (int) (imgTimeGageBg.getWidth() * (gameTimerCount / (float) GAME_TIME));
        imgTimeGage.getLayoutParams().width = width;
        if (gameTimerCount <= 0) {
            gameOver();
        }
    }
}
