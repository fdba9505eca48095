/*
 * Runs a three-way pick minigame driven by positions in one video. A 200 ms Handler tick polls the
 * playback position and switches between a replay phase, a 3-2-1 countdown and an outcome clip.
 * The player picks left, middle or right with toggle buttons during the replay. When the countdown
 * ends, a random slot is compared with the pick, the matching clip segment plays and the score is
 * updated. Each outcome costs one of GAME_TIME hearts; at zero a result dialog returns the score
 * as the "exp" extra, and the flags isReady, isPause and isGameOver decide what each tick does.
 */
package com.dalmera.pet.s1.minigame.charm;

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
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.data.HowToPlayData;
import com.priterix.util.SoundHelper;

public class CharmActivity extends Activity implements View.OnClickListener{
	/**
	 * Video positions in milliseconds. The replay phase seeks back to TIME_REPLAY, and the
	 * countdown starts once playback nears TIME_READY.
	 */
	private final int TIME_REPLAY		= 4000;
	private final int TIME_READY		= 8000;
	/**
	 * Start and end positions of the outcome clips, indexed by slot 0..2 (left, middle, right).
	 */
	private final int[] TIME_WIN_ST 	= new int[]{18000, 31000, 44000};
	private final int[] TIME_WIN_END	= new int[]{22000, 36000, 51000};
	private final int[] TIME_LOSE_ST 	= new int[]{11000, 23000, 39000};
	private final int[] TIME_LOSE_END	= new int[]{16000, 30000, 43000};
	
	/**
	 * Points added when the pick matches the random slot; a miss adds POINT_MINUS instead.
	 */
	private final int POINT_PLUS 		= 5;
	private final int POINT_MINUS 		= 0;
	private final int GAME_TIME			= 5;
	
	private int score					= 0;
	
	/**
	 * Slot picked this round, or -1 when no button was pressed. A -1 never matches the random
	 * slot.
	 */
	private int choice					= -1;
	private int gameTimerCount			= GAME_TIME;
	private boolean isGameOver			= false;
	private boolean isPause				= false;
	/**
	 * True while playback heads toward the countdown, false while an outcome clip plays toward
	 * targetTime.
	 */
	private boolean isReady				= false;
	/**
	 * Set after a miss so that the next round's slot is forced to the player's pick.
	 */
	private boolean isLastGameLose		= false;
	private boolean isFirst				= true;
	private int targetTime;
	
	private VideoView video 			= null;
	private TextView txtGameTimer		= null;
	private TextView txtPoint			= null;
	private ToggleButton btnLeft		= null;
	private ToggleButton btnMiddle		= null;
	private ToggleButton btnRight		= null;
	
	private ImageView imgEffect			= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charm);

		Log.e("PRITERIX", "onCreate");
		
		setUI();
		initVideo();
	}
	
	@Override
    protected void onPause()
	{
		super.onPause();
		
		// BGM stops and ticks stop acting. onResume clears isPause, but ticking restarts only on
		// the next focus gain.
		SoundHelper.getInstance().stopBGM();
		
		pause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		isPause = false;
	}
	
	@Override
	public void finish() 
	{
		Log.e("PRITERIX", "finish");
		// Pending ticks are dropped and isGameOver is set, so no later tick touches the video
		// after finishing.
		if (frameTimerHandler != null) {
			frameTimerHandler.removeMessages(0);
		}
		
		isGameOver = true;
		video.pause();
		
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus && !isGameOver) {
			startFrameTimer();
		}

		if (isFirst)
		{
			isFirst = false;
			checkHowToPlay();
		}
	}
	
	@Override
	public void onBackPressed() {
		// do nothing
	}
	
	private void checkHowToPlay()
	{
		// Ticks do nothing while the dialog is up. Each dialog button clears the flag and starts
		// the video, and only the positive button records the tag.
		isPause = true;
		// show the how-to-play dialog only until the user confirms it once
		String tag = "charm";
		if(HowToPlayData.getMsgIndex(this, tag) != -1) {
			isPause = false;
			videoFristPlay();
		}
		else {
			LinearLayout layout	= new LinearLayout(CharmActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			ImageView img		= new ImageView(CharmActivity.this);
			img.setImageResource(R.drawable.howtoplay_charm);
			layout.addView(img);
			
			TextView txt		= new TextView(CharmActivity.this);
			txt.setGravity(Gravity.CENTER_HORIZONTAL);
			txt.setText("\n"+getString(R.string.howtoplay_msg)+"\n");
			layout.addView(txt, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			ScrollView scrolllayout = new ScrollView(CharmActivity.this);
			scrolllayout.addView(layout);
			
			CustomDialog.Builder alert = new CustomDialog.Builder(CharmActivity.this);
			alert.setTitle(getString(R.string.howtoplay_title));
			alert.setContentView(scrolllayout);
			alert.setContentViewHeight(300);
			alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String tag = "charm";
					HowToPlayData.appendMsg(CharmActivity.this, tag);
					isPause = false;
					videoFristPlay();
				}
			});
			alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isPause = false;
					videoFristPlay();
				}
			});
			alert.create().show();
		}
	}
	
	private void setUI()
	{
		video 			= (VideoView) findViewById(R.id.gameVideo);
		txtGameTimer 	= (TextView) findViewById(R.id.txtMiniGameGameTimer);
		txtPoint 		= (TextView) findViewById(R.id.txtMiniGamePoint);
		btnLeft 		= (ToggleButton) findViewById(R.id.btnMiniGameLeft);
		btnMiddle 		= (ToggleButton) findViewById(R.id.btnMiniGameMiddle);
		btnRight 		= (ToggleButton) findViewById(R.id.btnMiniGameRight);
		imgEffect 		= (ImageView) findViewById(R.id.imgMiniGameEffect);
		updateLife();
		txtPoint.setText(String.valueOf(score));
		imgEffect.setVisibility(View.GONE);
		
		btnLeft.setOnClickListener(this);
		btnMiddle.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}
	
	private void initVideo() 
	{
		video.setVideoPath("/sdcard/data/com.dalmera.pet/s1/m_game_game_0004.mp4.rox");
	}
	
	private void videoFristPlay() 
	{
		video.start();
		isReady = true;
		targetTime = TIME_READY;
	}
	
	/**
	 * Delay between frame timer ticks
	 * @return long
	 */
	private long coolTimeOfFrameTimer() {
		return 200;
	}
	
	/**
	 * Start the frame timer
	 */
	private void startFrameTimer() {
		// A tick still queued is replaced, so only one tick chain runs.
		frameTimerHandler.removeMessages(0);
		frameTimerHandler.sendEmptyMessageDelayed(0, coolTimeOfFrameTimer());
	}
	
	/**
	 * Schedule the next frame timer tick unless the game is over
	 */
	private void frameTimerGame() {
		if (!isGameOver) {
			// Once the game has ended no further tick is queued, which ends the chain.
			frameTimerHandler.sendEmptyMessageDelayed(0, coolTimeOfFrameTimer());
		}
	}
	
	/**
	 * pause
	 */
	private void pause(){
		isPause = true;
	}
	
	/**
	 * Game over and result dialog
	 */
	private void gameOver() 
	{
		// Set first so that the tick chain and onWindowFocusChanged stop rescheduling.
		isGameOver = true;
		CustomDialog.Builder alert = new CustomDialog.Builder(CharmActivity.this);
		alert.setTitle(getString(R.string.result_title));
		alert.setMessage(score + getString(R.string.exp_msg));
		// The dialog is not cancelable, so OK is the only way out. It returns the score under the
		// extra "exp" with RESULT_OK.
		alert.setCancelable(false);
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				
				Bundle extra = new Bundle();
				extra.putInt("exp", score);
				
				Intent intent = new Intent();
				intent.putExtras(extra);
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		alert.create().show();
	}	
	
	private void setButtonEnable(boolean value)
	{
		btnLeft.setEnabled(value);
		btnMiddle.setEnabled(value);
		btnRight.setEnabled(value);
		if(value){
			// Enabling the buttons also unchecks all toggles, clearing the last round's pick.
			btnLeft.setChecked(false);
			btnMiddle.setChecked(false);
			btnRight.setChecked(false);
		}
	}
	
	private void updateLife() 
	{
		String lifeStr = "";
		// One heart per remaining round, so 5 hearts at the start.
		for (int i=0; i < gameTimerCount; i++) {
			lifeStr += "\u2665";
		}
		txtGameTimer.setText(lifeStr);
	}
	
	/******************************************* Handler *******************************************/
	private Handler frameTimerHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// A paused tick neither acts nor reschedules; startFrameTimer from
			// onWindowFocusChanged starts the chain again.
			if (!isPause) 
			{
				AlphaAnimation ani;
				Log.d("PRITERIX","video : " + video.getCurrentPosition());
				if(isReady) 
				{
					// The 300 ms lead lets the check fire on the 200 ms tick just before the mark,
					// for example once the position reaches 7700. This branch queues no next tick;
					// timeAni1Handler resumes ticking after the countdown.
					if (video.getCurrentPosition() + 300 >= TIME_READY) 
					{
						SoundHelper.getInstance().playBGM(CharmActivity.this, R.raw.charm_bg);
						video.pause();
						
						ani = new AlphaAnimation(1.0f, 0.0f);
						ani.setDuration(1000);
						ani.setAnimationListener(timeAni3Handler);
						imgEffect.setBackgroundResource(R.drawable.charm_time_3);
						imgEffect.startAnimation(ani);
						imgEffect.setVisibility(View.VISIBLE);
					} else {
						frameTimerGame();
					}
				} 
				else 
				{
					// Ends an outcome clip: for example, targetTime 30000 fires at 29700 and costs
					// a heart. The game then either ends, or re-enables the buttons and replays
					// from TIME_REPLAY with isReady set.
					if(video.getCurrentPosition() + 300 >= targetTime) 
					{
						isReady = true;
						
						imgEffect.setVisibility(View.GONE);
						
						gameTimerCount--;
						updateLife();
						
						if(gameTimerCount <= 0) 
						{
							gameOver();
							video.pause();
						} 
						else 
						{
							setButtonEnable(true);
							video.seekTo(TIME_REPLAY);
						}
					}
					frameTimerGame();
				}
				
			}
		}
	};
	
	/**
	 * Countdown chain: each 1 s fade-out shows the next number image (3, then 2, then 1), and
	 * timeAni1Handler resolves the round.
	 */
	private Animation.AnimationListener timeAni3Handler = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
			AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
			ani.setDuration(1000);
			ani.setAnimationListener(timeAni2Handler);
			imgEffect.setBackgroundResource(R.drawable.charm_time_2);
			imgEffect.startAnimation(ani);
		}
	};
	
	private Animation.AnimationListener timeAni2Handler = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
			AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
			ani.setDuration(1000);
			ani.setAnimationListener(timeAni1Handler);
			imgEffect.setBackgroundResource(R.drawable.charm_time_1);
			imgEffect.startAnimation(ani);
		}
	};
	
	private Animation.AnimationListener timeAni1Handler = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
			// Buttons lock for the outcome, so the pick cannot change until setButtonEnable(true)
			// after the clip.
			setButtonEnable(false);
			isReady = false;
			
			int random = (int) (Math.random() * 3);
			Log.v("PRITERIX","random : " + random);
			Log.v("PRITERIX","choice : " + choice);
			// After a miss with a pick made, the slot equals the pick, so that round always
			// scores. With no pick, the random slot 0..2 never equals -1 and the round is a miss.
			if(isLastGameLose && choice != -1) {
				random = choice;
			}
			
			// A match plays the TIME_LOSE segment for that slot, adds POINT_PLUS and shows
			// charm_etf_win. For example, pick 1 plays 23000..30000.
			if(choice == random) {
				// lose
				Log.w("PRITERIX", "LOSE : " + TIME_LOSE_ST[random]); 
				video.seekTo(TIME_LOSE_ST[random]);
				targetTime = TIME_LOSE_END[random];
				score += POINT_PLUS;
				imgEffect.setBackgroundResource(R.drawable.charm_etf_win);
				isLastGameLose = false;
			} 
			else {
				// win
				Log.e("PRITERIX", "WIN : " + TIME_LOSE_ST[random]); 
				// A miss plays the TIME_WIN segment, adds POINT_MINUS (0), shows charm_etf_lose
				// and sets isLastGameLose.
				video.seekTo(TIME_WIN_ST[random]);
				targetTime = TIME_WIN_END[random];
				score += POINT_MINUS;
				imgEffect.setBackgroundResource(R.drawable.charm_etf_lose);
				isLastGameLose = true;
			}
			// Clearing the pick means a round with no button press counts as having no pick.
			choice = -1;
			
			// The result image fades in over 1 s after a 2 s delay while the clip plays.
			AlphaAnimation ani= new AlphaAnimation(0.0f, 1.0f);
			ani.setStartOffset(2000);
			ani.setDuration(1000);
			
			imgEffect.setAnimation(ani);
			imgEffect.setVisibility(View.VISIBLE);
			
			if(score <= 0)
				score = 0;
			txtPoint.setText(String.valueOf(score));
			video.start();
			
			// Restarts the tick chain that stopped at the countdown; the not-ready branch now
			// waits for targetTime.
			frameTimerGame();
		}
	};

	@Override
	public void onClick(View view) 
	{
		// Left, middle and right map to slots 0, 1 and 2, matching the indexes of the TIME arrays.
		if(view.getId() == R.id.btnMiniGameLeft) {
			choice = 0;
		}
		else if(view.getId() == R.id.btnMiniGameMiddle) {
			choice = 1;
		}
		else if(view.getId() == R.id.btnMiniGameRight) {
			choice = 2;
		}
		// Disabling all three buttons at once allows only one pick per round.
		setButtonEnable(false);
	}
}
