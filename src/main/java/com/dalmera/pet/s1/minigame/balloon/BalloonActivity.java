/*
 * Runs a balloon-tapping game whose logic runs on the UI thread through Handlers fed by two daemon
 * Timers. A 20 ms frame tick adds balloons, applies Stage damage and redraws. A 1 s stage tick
 * counts down each level and calls levelUp when it reaches zero. Taps on the Stage go to gole,
 * where a streak of five hits adds points, speeds up the stage and plays the reward clip. The game
 * ends when life reaches zero or after the last level, and the score is returned as "exp". The
 * flags isPause, isStop and isGameOver are shared by the lifecycle callbacks and the handlers to
 * decide whether a tick does any work.
 */
package com.dalmera.pet.s1.minigame.balloon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.balloon.view.Stage;
import com.dalmera.pet.s1.minigame.data.HowToPlayData;
import com.priterix.util.SoundHelper;

import java.util.Timer;
import java.util.TimerTask;

public class BalloonActivity extends Activity implements View.OnClickListener{
	/**
	 * Added once each time the hit streak in gole reaches five.
	 */
	private final int POINT_PLUS = 3;
	/**
	 * Multiplied by the damage in demage; at 0, a lost life leaves the score unchanged.
	 */
	private final int POINT_MINUS = 0;
	/**
	 * Seconds per level; with MAX_LEVEL at 3, a full game is three countdowns, 60 seconds of play.
	 */
	private final int STAGE_TIME = 20;
	private final int LIFE_BASE = 3;
	private final int MAX_LEVEL = 3;
	
	private int score = 0;
	private int level = 0;
	/**
	 * Consecutive hits since the last miss or the last reward-clip tick; gole rewards the streak
	 * when it reaches exactly 5.
	 */
	private int exp = 0;
	private int life = LIFE_BASE;
	
	/**
	 * Both timers are created in startGame only while null, so they must be cancelled and set to
	 * null before a new pair can start.
	 */
	private Timer stageTimer = null;
	private Timer frameTimer = null;
	private int frameCount = 0;
	private int stageTimerCount = STAGE_TIME;
	
	/**
	 * The first window focus goes to checkHowToPlay; later focus gains call startGame directly.
	 */
	private boolean isFrist = true;
	private boolean isGameOver = false;
	private boolean isPause = false;
	private boolean isStop = false;
	/**
	 * True while the reward clip is playing; the stage tick clears it when the clip is within one
	 * second of its end.
	 */
	private boolean isService = false;
	
	private VideoView video = null;
	private Stage stage	= null;
	
	private TextView txtPoint = null;
	private TextView txtLife = null;
	private TextView txtStageTimer = null;
	
	private ImageView imgTimeGageBg = null;
	private ImageView imgTimeGage = null;
	private ImageView imgEffect = null;
	
	private Handler stageTimerHandler = new Handler()
	{	@Override
		public void handleMessage(Message msg)
		{
			if(!isPause)
			{
				stageTimerCount--;
				upDateStageTimer();
				
				// levelUp pauses play and cancels both timers, so this tick is the last one for
				// the level.
				if(stageTimerCount <= 0)
				{
					levelUp();
				}
				
				if(isService)
				{
					// Playback is treated as finished once fewer than 1000 ms remain, and the
					// effect image is then hidden.
					if(video.getCurrentPosition()+1000 > video.getDuration())
					{
						isService = false;
						hiddenEft();
					}
					// This runs on every tick while the clip plays, so hits made during the clip
					// do not count toward the next streak.
					exp = 0;
				}else
				{
					// Seeking to 0, then starting and pausing, keeps the idle video showing its
					// first frame between rewards.
					video.seekTo(0);
					video.start();
					video.pause();
				}
			}
		}
	};
	
	private Handler frameTimerHandler = new Handler()
	{	@Override
		public void handleMessage(Message msg)
		{
			if(!isPause)
			{
				//游戏一帧画面
				frameCount++;
				
				//预加载的视频刚开始播放时暂停
				if(video.getCurrentPosition() != 0 && video.getCurrentPosition() < 500)
				{
					video.pause();
				}
				
				//添加气球
				if(frameCount%(100/(level+2)) == 0)
				{
					stage.addBalloon();
				}
				
				//根据stage信息计算扣血
				demage(stage.getDamage());
				
				// This is called on every frame even when there is no damage, and it also rewrites
				// the score text.
				stage.invalidate();
			}
		}
	};
	
	private Handler levelUpHandler = new Handler()
	{	@Override
		public void handleMessage(Message msg)
		{
			// Skipped if the activity was paused during the 3 s level-up wait, so a stopped screen
			// does not restart play; onResume sends it again.
			if(!isStop)
			{
				//重置经验条
				exp = 0;
				// Balloons left over from the finished level are dropped before the next level
				// starts.
				stage.clear();
				
				isGameOver = false;
				stageTimerCount = STAGE_TIME;
				upDateStageTimer();
				// level was already raised in levelUp, so refresh loads the next level's video.
				refresh();
				startGame();
			}
		}
	};
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balloon);
		setUI();
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Set before pausing so that a level-up message still pending from levelUp does nothing
		// while the screen is stopped.
		isStop = true;
		video.pause();
		SoundHelper.getInstance().stopBGM();
		pause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		SoundHelper.getInstance().playBGM(this, R.raw.balloon_bg);
		isStop = false;
		isPause = false;
		stage.setEnabled(true);
		// A level-up skipped while stopped leaves the countdown at 0 with no message pending, so
		// it is sent again here to carry on with the game.
		if(stageTimerCount <= 0 && !isGameOver && !levelUpHandler.hasMessages(0)){
			levelUpHandler.sendEmptyMessage(0);
		}
		super.onResume();
	}
	
	@Override
	public void finish()
	{
		// Timers are set to null and isGameOver is set so that a later focus change cannot restart
		// the game while finishing.
		if(frameTimer != null){
			frameTimer.cancel();
			frameTimer = null;
		}
		if(stageTimer != null){
			stageTimer.cancel();
			stageTimer = null;
		}
		isGameOver = true;
		super.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// A destroy without finish, such as a configuration change, cancels the timers too.
		if(frameTimer != null){ frameTimer.cancel(); }
		if(stageTimer != null){ stageTimer.cancel(); }
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// startGame creates only missing timers, so regaining focus mid-level reuses the running
		// timers and just clears isPause.
		if(hasFocus && !isGameOver){
			if(isFrist){
				isFrist = false;
				checkHowToPlay();
			}else{
				startGame();
			}
		}
	}

	/**
	 * Left empty so the back key does nothing; the game leaves only through the result dialog's
	 * button.
	 */
	@Override
	public void onBackPressed()
	{
	}
	
	//======================================================================

	/**
	 * 显示说明
	 */
	private void checkHowToPlay()
	{
		isPause = true;
		// Any result other than -1 skips the dialog. Only the positive button records the key
		// through appendMsg; the negative button starts the game without recording it.
		if(HowToPlayData.getMsgIndex(this, "ballon") != -1){
			refresh();
			startGame();
		}else{
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.howtoplay_balloon);
			layout.addView(img);
			
			TextView txt = new TextView(this);
			txt.setGravity(Gravity.CENTER_HORIZONTAL);
			txt.setText("\r\n" + getString(R.string.howtoplay_msg) + "\r\n");
			layout.addView(txt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			ScrollView scrolllayout = new ScrollView(this);
			scrolllayout.addView(layout);
			
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle(getString(R.string.howtoplay_title));
			alert.setContentView(scrolllayout);
			alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					HowToPlayData.appendMsg(BalloonActivity.this, "ballon");
					refresh();
					startGame();
				}
			});
			alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					refresh();
					startGame();
				}
			});
			alert.create().show();
		}
	}
	
	/**
	 * 界面初始化
	 */
	private void setUI()
	{
		//加载图像
		video = (VideoView)findViewById(R.id.gameVideo);
		
		stage = (Stage)findViewById(R.id.stage);
		
		txtPoint = (TextView)findViewById(R.id.txtMiniGamePoint);
		txtLife = (TextView)findViewById(R.id.txtMiniGameLife);
		txtStageTimer = (TextView)findViewById(R.id.txtMiniGameStageTimer);
		
		imgTimeGage = (ImageView)findViewById(R.id.imgMiniGameTimeGage);
		imgTimeGageBg = (ImageView)findViewById(R.id.imgMiniGameTimeGageBg);
		imgEffect = (ImageView)findViewById(R.id.imgMiniGameEffect);
		
		txtPoint.setText(String.valueOf(score));
		
		upDateLife();
		upDateStageTimer();
		hiddenEft();
		
		stage.setOnClickListener(this);
	}
	
	/**
	 * 启动游戏
	 */
	private void startGame()
	{
		isPause = false;
		
		upDateStageTimer();
		
		if(!isGameOver){
			//循环计时器，控制游戏主循环
			if(frameTimer == null){
				// Timer tasks run on a background thread, so they only post messages and the
				// handlers touch the views on the UI thread.
				TimerTask frameTimerTask = new TimerTask() {	
					@Override	
					public void run() {	
						frameTimerHandler.sendMessage(new Message());	
					} 
				};
				frameTimer = new Timer(true);
				// A 20 ms period gives about 50 frames per second; the frame and balloon counts
				// are measured in these ticks.
				frameTimer.schedule(frameTimerTask, 20, 20);
			}
			//关卡计时器，每秒倒计时并检查升级
			if(stageTimer == null){
				TimerTask stageTimerTask = new TimerTask() {	
					@Override	
					public void run() {	
						stageTimerHandler.sendMessage(new Message());	
					} 
				};
				stageTimer = new Timer(true);
				stageTimer.schedule(stageTimerTask, 1000, 1000);
			}
			
			if(!video.isPlaying()){
				video.start();
			}
		}
	}
	
	/**
	 * 暂停游戏
	 */
	private void pause()
	{
		isPause = true;
		stage.setEnabled(false);
	}
	
	/**
	 * 游戏结束
	 */
	private void gameOver()
	{
		pause();
		video.pause();
		
		isGameOver = true;
		
		// The timers are cancelled but not set to null; isGameOver stops startGame from creating
		// new ones.
		if(frameTimer != null){ frameTimer.cancel(); }
		if(stageTimer != null){ stageTimer.cancel(); }

		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.result_title));
		alert.setMessage(score + getString(R.string.exp_msg));
		// Not cancelable, so the result always goes back through the positive button before
		// finishing.
		alert.setCancelable(false);
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				Bundle extra = new Bundle();
				extra.putInt("exp", score);
				
				Intent intent = new Intent();
				intent.putExtras(extra);
				setResult(RESULT_OK, intent);
				finish();
			}});
		alert.create().show();
	}
	
	/**
	 * 得分
	 */
	private void gole(boolean isPoint){
		if(isPoint){
			SoundHelper.getInstance().playEft(this, R.raw.balloon_pop);
			exp ++;
			// The exact comparison rewards each streak once; exp keeps rising past 5 until a miss
			// or a reward-clip tick resets it.
			if(exp == 5){
				SoundHelper.getInstance().playEft(this, R.raw.balloon_great);
				imgEffect.setBackgroundResource(R.drawable.paparazzo_success);
				AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
				ani.setDuration(1000);
				ani.setFillAfter(true);
				imgEffect.startAnimation(ani);
				
				score += POINT_PLUS;
				txtPoint.setText(String.valueOf(score));
				stage.levelSpeedUp();
				isService = true;
				//启动视频播放
				video.seekTo(1000);
				video.start();
			}
		}else{
			// Any tap that getPoint reports as a miss resets the streak.
			exp = 0;
		}
	}
	
	/**
	 * 重新装在VIDEO，等待播放
	 */
	private void refresh()
	{
		// After preparing, the clip is set to loop, rewound and started; the frame handler pauses
		// it within its first 500 ms. The isFinishing check keeps the views from being touched
		// once the activity is finishing.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			public void onPrepared(MediaPlayer mp) {
				if(!isFinishing()){
					isService = false;
					isPause = false;
					hiddenEft();
					if(mp != null){
						mp.setLooping(true);
					}
					video.seekTo(0);
					video.start();
					stage.setEnabled(true);
				}
			}});
		// The file suffix is level+1, so level 0 loads clip 1 and level 2 loads clip 3.
		video.setVideoPath("/sdcard/data/com.dalmera.pet/s1/m_game_game_000"+(level+1)+".mp4.rox");
	}
	
	/**
	 * 扣血
	 * @param demage
	 */
	private void demage(int demage)
	{
		score += POINT_MINUS * demage;
		// Score and life are both clamped at 0 so that the displays never go negative.
		if(score < 0){
			score = 0;
		}
		txtPoint.setText(String.valueOf(score));
		life -= demage;
		if(life < 0){
			life = 0;
		}
		upDateLife();
		if(life == 0){
			// gameOver sets isPause, so the frame handler stops calling this method after life
			// first reaches 0.
			gameOver();
		}
	}
	
	/**
	 * 游戏升级
	 */
	private void levelUp()
	{
		pause();
		exp = 0;
		level++;
		// level starts at 0, so the third countdown raises it to 3 and ends the game instead of
		// showing a level-up.
		if(level==MAX_LEVEL){
			gameOver();
		}else{
			imgEffect.setBackgroundResource(R.drawable.balloon_levelup);
			// An alpha of 1 to 1 with zero duration and fillAfter shows the level-up image at once
			// and keeps it visible.
			AlphaAnimation ani = new AlphaAnimation(1.0f, 1.0f);
			ani.setDuration(0);
			ani.setFillAfter(true);
			imgEffect.startAnimation(ani);
			
			if(stageTimer != null){
				stageTimer.cancel();
				stageTimer = null;
			}
			if(frameTimer != null){
				frameTimer.cancel();
				frameTimer = null;
			}

			// Play resumes after a 3000 ms pause through levelUpHandler, which starts new timers
			// because both are now null.
			levelUpHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}
	
	/**
	 * 刷新血格
	 */
	private void upDateLife()
	{
		String lifeStr = "";
		// One heart character is added for each remaining life, so 3 lives show three hearts.
		for(int index=0;index<life;index++){
			lifeStr = (lifeStr + "♥");
		}
		txtLife.setText(lifeStr);
	}
	
	/**
	 * 刷新时间
	 */
	private void upDateStageTimer()
	{
		// Shows the total seconds left in the game, with each later level counted in full. At
		// level 0 with 20 s left this gives 20 + 2*20 = 60; at level 2 with 5 s left it gives 5.
		txtStageTimer.setText(String.valueOf(stageTimerCount+(MAX_LEVEL-level-1)*STAGE_TIME));
		// The gauge shrinks in proportion to the level countdown; 10 of 20 seconds gives half the
		// background width.
		int width = (int)(imgTimeGageBg.getWidth() * ((float)stageTimerCount/STAGE_TIME));
		imgTimeGage.getLayoutParams().width = width;
	}
	
	/**
	 * 隐藏效果图片
	 */
	private void hiddenEft()
	{
		// An alpha of 0 to 0 with fillAfter makes the effect image invisible while leaving its
		// view visibility unchanged.
		AlphaAnimation ani = new AlphaAnimation(0.0f, 0.0f);
		ani.setDuration(0);
		ani.setFillAfter(true);
		imgEffect.startAnimation(ani);
	}
	
	//===================================================================
	
	@Override
	public void onClick(View view)
	{
		// Only taps on the stage count; getPoint decides whether the tap is a hit or a miss.
		if(view.getId() == R.id.stage){
			gole(stage.getPoint());
		}
	}

}
