/*
 * Runs a timed order-matching minigame over a video clip. Two timers post to handlers created on
 * the main thread. A 20 ms tick trims the video to its current segment, redraws the stage and
 * checks the player's picks; a 1 s tick counts down the game clock and the stage clock. A stage
 * ends in gole, as good after three correct picks or as bad after a wrong pick or a timeout. gole
 * pauses play, shows the result clip, changes the score, and queues refresh three seconds later to
 * load a new order. isStop halts the game clock and video trimming, and isPause halts the stage
 * clock and picks.
 */
package com.dalmera.pet.s1.minigame.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.data.HowToPlayData;
import com.dalmera.pet.s1.minigame.order.data.AssetList;
import com.dalmera.pet.s1.minigame.order.view.OrderList;
import com.dalmera.pet.s1.minigame.order.view.Stage;
import com.priterix.util.SoundHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OrderActivity extends Activity {
    private final int TIME_READY_ST            = 0;                    // (동영상)Ready 시작 시간(ms)
    private final int TIME_READY_END         = 500;                    // (동영상)Ready 종료 시간(ms)

    private final int TIME_BAD_ST            = 1000;                    // (동영상)실패 시작 시간(ms)
    private final int TIME_BAD_END            = 3000;                    // (동영상)실패 종료 시간(ms)

    private final int TIME_GOOD_ST            = 4000;                    // (동영상)성공 시작 시간(ms)
    private final int TIME_GOOD_END            = 8000;                    // (동영상)성공 종료 시간(ms)

    private final int POINT_PLUS            = 60;                    // 성공시 추가 점수
    private final int POINT_MINUS            = -50;                    // 실패시 감소 점수

    private final int    GAME_TIME            = 60;                    // 전체 게임시간(초)
    private final int    STAGE_TIME            = 10;                    // 각 단계별 게임 시간(초)

    /**
     * Never drops below 0, because gole clamps it after a loss.
     */
    private int score                    = 0;                    // 점수

    private Timer stageTimer            = null;                    // 타이머(초)	- 타임게이지 업데이트
    private Timer frameTimer            = null;                    // 타이머(milleSec) - 프레임 업데이트

    private int gameTimerCount            = GAME_TIME;            // 게임 타이머 카운트
    private int stageTimerCount            = STAGE_TIME;            // 스테이지 타이머 카운트

    /**
     * Index of the last correct pick in the current order; -1 means none, and 2 means all three
     * are matched.
     */
    private int    selectedCount        = -1;                    // 선택한 주문 카운트

    /**
     * Also marks which segment is playing: only the ready segment ends at TIME_READY_END.
     */
    private int    targetTime;                                        // 동영상 재생 종료 프레임

    private boolean    isFrist            = true;                    // 게임 첫 시작 체크(팝업 실행여부)
    private boolean    isGameOver            = false;                // 게임 종료 체크
    private boolean    isPause                = false;                // 일시 정지 체크
    private boolean isStop                = false;                // 일시 정지 체크 (다른 화면으로 이동)
    private boolean    isFirstOrder        = true;                    // 첫 주문 생성 여부
    /**
     * Lets the score change at most once per stage; refresh clears it.
     */
    private boolean    isGole                = false;                // 스테이지별 1회 점수 반영 여부


    private ArrayList<ImageView> selectedItems = null;                // 유저에 의해서 선택된 아이템 이미지

    private VideoView video                = null;                    // 게임 동영상
    private Stage stage                    = null;
    private OrderList orderList            = null;

    private TextView txtGameTimer        = null;                    // 게임 타이머
    private TextView txtPoint            = null;                    // 점수
    private TextView txtStageTimer        = null;                    // 스테이지 타이머(초)

    private ImageView imgEffect            = null;                    // Good / Bad 이미지
    private ImageView imgTimeGage        = null;                    // 타임게이지 Bar
    private ImageView imgTimeGageBg        = null;                    // 타임게이지 배경

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);

        this.setUI();
        this.initVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting isStop together with pause halts both clocks while the activity is hidden.
        this.isStop = true;
        SoundHelper.getInstance().stopBGM();
        this.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundHelper.getInstance().playBGM(this, R.raw.order_bg);
        // Runs on every resume; startGame creates each timer only once.
        this.startGame();
    }

    @Override
    public void finish() {
        // Cancelling here and setting isGameOver keeps a later focus change or tick from
        // restarting play.
        if (this.frameTimer != null) { this.frameTimer.cancel(); }
        if (this.stageTimer != null) { this.stageTimer.cancel(); }

        this.isGameOver = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A destroy without finish, such as a configuration change, cancels the timers too.
        if (this.frameTimer != null) { this.frameTimer.cancel(); }
        if (this.stageTimer != null) { this.stageTimer.cancel(); }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain shows the how-to-play dialog. Later gains resume play, and this
        // includes the gain after that dialog closes, because neither dialog button resumes the
        // game itself.
        if (hasFocus && !this.isGameOver) {
            if (this.isFrist) {
                this.checkHowToPlay();
                this.isFrist = false;
            } else {
                this.resumeGame();
            }
        }
    }

    /**
     * The back key is ignored, so the only exit the code offers is the OK button of the result
     * dialog.
     */
    @Override
    public void onBackPressed() {
    }

    private void checkHowToPlay() {
        // Halts both clocks while the dialog may be showing.
        this.isPause = true;
        this.isStop = true;

        // A result other than -1 skips the dialog; the Yes button calls appendMsg with the same
        // "order" key.
        if (HowToPlayData.getMsgIndex(this, "order") != -1) {
            this.resumeGame();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.howtoplay_order);
        layout.addView(img);

        TextView txt = new TextView(this);
        txt.setGravity(Gravity.CENTER_HORIZONTAL);
        txt.setText("\r\n" + getString(R.string.howtoplay_msg) + "\r\n");
        layout.addView(txt, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrolllayout = new ScrollView(this);
        scrolllayout.addView(layout);


        CustomDialog.Builder alert = new CustomDialog.Builder(this);
        alert.setTitle(getString(R.string.howtoplay_title));
        alert.setContentView(scrolllayout);

        alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                HowToPlayData.appendMsg(OrderActivity.this, "order");
            }
        });
        alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    private void setUI() {
        this.video = (VideoView)this.findViewById(R.id.gameVideo);
        this.stage = (Stage)this.findViewById(R.id.stage);
        this.orderList = (OrderList)this.findViewById(R.id.orderList);
        this.txtGameTimer = (TextView)this.findViewById(R.id.txtMiniGameTimer);
        this.txtPoint = (TextView)this.findViewById(R.id.txtMiniGamePoint);
        this.txtStageTimer = (TextView)this.findViewById(R.id.txtMiniGameStageTimer);
        this.imgEffect = (ImageView)this.findViewById(R.id.imgMiniGameEffect);
        this.imgTimeGageBg = (ImageView)this.findViewById(R.id.imgMiniGameTimeGageBg);
        this.imgTimeGage = (ImageView)this.findViewById(R.id.imgMiniGameTimeGage);

        // Three slots, one for each selectedCount index from 0 to 2.
        this.selectedItems = new ArrayList<ImageView>(3);
        this.selectedItems.add((ImageView)this.findViewById(R.id.imgOrderSelect1));
        this.selectedItems.add((ImageView)this.findViewById(R.id.imgOrderSelect2));
        this.selectedItems.add((ImageView)this.findViewById(R.id.imgOrderSelect3));

        this.txtGameTimer.setText(String.valueOf(this.gameTimerCount));
        this.txtPoint.setText(String.valueOf(this.score));
        this.txtStageTimer.setText(String.valueOf(this.stageTimerCount));
        this.imgEffect.setVisibility(View.GONE);
    }

    private void initVideo() {
        this.video.setVideoPath("/sdcard/data/com.dalmera.pet/s1/m_game_game_0005.mp4.rox");
    }

    /**
     * Plays the 0 to 500 ms ready segment; the frame tick pauses the video when it nears the end
     * of that segment.
     */
    private void videoFirstPlay() {
        this.video.seekTo(TIME_READY_ST);
        this.video.start();
        this.targetTime = TIME_READY_END;
    }

    /**
     * Each timer is created only once, so a repeated onResume does not add a second timer. Both
     * handlers are built on the main thread, so the timer callbacks touch views only there.
     */
    private void startGame() {
        if (!this.isGameOver) {

            // 게임 프레임 업데이트 핸들러
            final Handler frameTimerHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (!isStop) {
                        // The clip is treated as at its end 100 ms before targetTime, since ticks
                        // come only every 20 ms. A good or bad segment loops back to the ready
                        // segment; the ready segment just holds. This runs during a stage result
                        // too, so its segment ends on time.
                        if (video.getCurrentPosition() + 100 >= targetTime) {
                            video.pause();
                            if (targetTime != TIME_READY_END) {
                                video.seekTo(TIME_READY_ST);
                                video.start();
                                targetTime = TIME_READY_END;
                            }
                        }
                    }

                    // Picks count only while not paused, so none are taken during a stage result.
                    // A third correct pick makes selectedCount 2, which ends the stage as good.
                    if (!isPause) {
                        stage.invalidate();
                        // setSelectedItem treats an index of -1 as no pick in this tick.
                        setSelectedItem(stage.getSelectedItemIndex());
                        if (selectedCount >= 2) gole(true);
                    }
                }
            };
            // Guards against a second timer when onResume runs again.
            if (this.frameTimer == null) {
                TimerTask frameTimerTask = new TimerTask() {
                    public void run() {
                        frameTimerHandler.sendMessage(new Message());
                    }
                };
                this.frameTimer = new Timer(true);
                // A daemon timer, first firing after 20 ms and then every 20 ms.
                this.frameTimer.schedule(frameTimerTask, 20, 20);
            }

            // 게임 타이머 업데이트 핸들러
            final Handler stageTimerHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // The game clock runs during a stage result too, where isPause is set but
                    // isStop is not; it halts only while the activity is stopped.
                    if (!isStop) {
                        gameTimerCount--;
                        upDateGameTimer();
                        // gameOver may be reached twice in one tick, here and in upDateGameTimer;
                        // its isGameOver check makes the second call do nothing.
                        if (gameTimerCount <= 0) gameOver();
                    }

                    // From STAGE_TIME 10, the tenth tick brings the count to 0 and ends the stage
                    // as bad.
                    if (!isPause) {
                        stageTimerCount--;
                        txtStageTimer.setText(String.valueOf(stageTimerCount));
                        if (stageTimerCount <= 0) gole(false);
                    }
                }
            };
            if (this.stageTimer == null) {
                TimerTask stageTimerTask = new TimerTask() {
                    public void run() {
                        stageTimerHandler.sendMessage(new Message());
                    }
                };
                this.stageTimer = new Timer(true);
                this.stageTimer.schedule(stageTimerTask, 1000, 1000);
            }
        }
    }

    private void resumeGame() {
        // A stage result whose refresh is still queued stays paused until that refresh.
        this.isPause = this.scoreHandler.hasMessages(0);
        this.isStop = false;

        if (!this.isGameOver) {
            // The first resume builds the first order.
            if (this.isFirstOrder) {
                this.refresh();
                this.isFirstOrder = false;
            }
            // When the video is not playing, it restarts from the ready segment.
            if (!this.video.isPlaying()) this.videoFirstPlay();
        }
    }

    /**
     * 일시 정지
     */
    private void pause() {
        this.isPause = true;
    }

    /**
     * Runs once: it stops both timers and shows a dialog that cannot be dismissed. OK returns the
     * score under "gold" with RESULT_OK and closes the activity.
     */
    private void gameOver() {
        if (!this.isGameOver) {
            this.isGameOver = true;
            this.frameTimer.cancel();
            this.stageTimer.cancel();
            CustomDialog.Builder alert = new CustomDialog.Builder(this);
            alert.setTitle(getString(R.string.result_title));
            alert.setMessage(this.score + getString(R.string.gold_msg));
            alert.setCancelable(false);
            alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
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
    }

    /**
     * Pauses play, then plays the good clip (4000 to 8000 ms) or the bad clip (1000 to 3000 ms);
     * the frame tick then loops back to the ready segment. For example, a score of 30 on a bad
     * result gives 30 - 50 = -20, which is clamped to 0; a good result adds 60.
     */
    private void gole(boolean isPoint) {
        this.pause();
        this.video.pause();

        if (isPoint) {
            this.video.seekTo(TIME_GOOD_ST);
            this.targetTime = TIME_GOOD_END;

            if (!isGole) {
                isGole = true;
                this.score += POINT_PLUS;
            }

            this.imgEffect.setBackgroundResource(R.drawable.paparazzo_success);
        } else {
            this.video.seekTo(TIME_BAD_ST);
            this.targetTime = TIME_BAD_END;

            if (!isGole) {
                isGole = true;
                this.score += POINT_MINUS;
                if (this.score < 0) this.score = 0;
            }

            this.imgEffect.setBackgroundResource(R.drawable.paparazzo_failed);
        }
        this.video.start();

        this.txtPoint.setText(String.valueOf(this.score));
        this.imgEffect.setVisibility(View.VISIBLE);
        // Message code 0 is the one resumeGame checks with hasMessages(0).
        scoreHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Refreshes only if the activity is not stopped when the message arrives; otherwise the
     * message is dropped.
     */
    private Handler scoreHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isStop) {
                refresh();
            }
        }
    };

    /**
     * Starts a new stage: it resets the stage clock, clears the three slots and the pick count,
     * draws a new order and resets the stage view. Only after that does it clear isPause and
     * isGole, so ticks resume on a fresh order.
     */
    private void refresh() {
        this.imgEffect.setVisibility(View.GONE);

        this.stageTimerCount = STAGE_TIME;
        this.txtStageTimer.setText(String.valueOf(this.stageTimerCount));

        for(int i = 0, length = 3; i < length; i++) {
            this.selectedItems.get(i).setImageResource(R.drawable.order_item_0);
        }
        this.selectedCount = -1;
        AssetList.resetOrderItems();
        this.orderList.setList(AssetList.getOrderItemImgs());
        this.stage.reset();

        this.isPause = false;
        this.isGole = false;

    }

    /**
     * Increments first, then compares the pick with the order item at the new position. With an
     * order of [4, 1, 7] and selectedCount 0, a pick of 1 makes selectedCount 1, matches order[1]
     * and fills slot 1. A wrong pick is rolled back and ends the stage as bad.
     */
    private void setSelectedItem(int index) {
        if (index != -1) {
            SoundHelper.getInstance().playEft(this, R.raw.order_eft);
            this.selectedCount++;
            if (AssetList.getOrderItems()[this.selectedCount].intValue() == index) {
                this.selectedItems.get(this.selectedCount).setImageResource(AssetList.ITEM[index]);
            } else {
                this.selectedCount--;
                this.gole(false);
            }
        }
    }

    private void upDateGameTimer() {
        this.txtGameTimer.setText(String.valueOf(this.gameTimerCount));
        // The gauge width is proportional to the time left; a 300 px background with 45 of 60
        // seconds left gives 300 * 0.75 = 225.
        int width = (int)(this.imgTimeGageBg.getWidth() * ((float) this.gameTimerCount / GAME_TIME));
        this.imgTimeGage.getLayoutParams().width = width;
        if (this.gameTimerCount <= 0) this.gameOver();
    }
}
