/*
 * Runs the main pet screen: an idle video that plays cue segments of the current outfit's clip, a
 * bottom menu that slides out of the way, periodic gold and condition ticks, and dialogs or cover
 * screens driven by stored game data. onCreate caches the views, sends a launch request and may
 * show the help pages. Each time the window gains focus it refreshes every display, restarts the
 * gold and condition loops, plays the video and sends a status request, or it opens the sleep
 * screen while the stored sleep end is still ahead. The shared flag isStopTimer gates the video,
 * gold and condition loops, and every button that opens another screen sets it first. Touches on
 * the video choose a cue by vertical band or by horizontal swipe; the two second-timer handlers
 * then play that cue to its end point and move on to random idle cues.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.DressData;
import com.dalmera.pet.s1.data.EffectData;
import com.dalmera.pet.s1.data.EventData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.HowToPlayData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SecretMovieData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.dalmera.pet.s1.net.LaunchTaskObject;
import com.dalmera.pet.s1.net.StatusTaskObject;
import com.dalmera.pet.s1.object.DateObject;
import com.dalmera.pet.s1.object.EffectObject;
import com.dalmera.pet.s1.object.LevelUpObject;
import com.dalmera.pet.s1.object.RandomEventObject;
import com.dalmera.pet.s1.util.Base64;
import com.dalmera.pet.s1.util.MovieUtil;
import com.dalmera.pet.s1.util.PopScreen;
import com.dalmera.pet.s1.view.popup.ActionActivity;
import com.dalmera.pet.s1.view.popup.ConditionActivity;
import com.dalmera.pet.s1.view.popup.PetSelectActivity;
import com.priterix.net.HttpTask;
import com.priterix.util.FormatHelper;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.TnkSession;

import java.util.Date;

public class StageActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * True while the bottom menu is slid down. It is flipped only in
	 * layoutBottomAniHandler.onAnimationEnd, so it changes when a slide finishes, not when it
	 * starts.
	 */
	private boolean isHideMenu = false;
	/**
	 * False while a menu slide is running; menuControll returns early then, so a second tap cannot
	 * start an overlapping slide.
	 */
	private boolean isHideFin = true;
	/**
	 * Playback position, in the milliseconds used by VideoView.seekTo and getCurrentPosition, at
	 * which secTimerHandler pauses the current cue.
	 */
	private int cueEndPoint;
	/**
	 * X coordinate of the last ACTION_DOWN, compared on move and up to detect a horizontal swipe.
	 */
	private int gesturePoint;
	/**
	 * Condition ratio that last raised a warning dialog. The -1 start lets the first warning show,
	 * and the same ratio seen again does not show the dialog a second time.
	 */
	private float lastSosPoing = -1;
	/**
	 * Starts true, so gold, condition and video ticks that fire before the window first gains
	 * focus do nothing.
	 */
	private boolean isStopTimer = true;
	/**
	 * Recomputed on every ACTION_MOVE from the distance to gesturePoint; read and cleared on
	 * ACTION_UP.
	 */
	private boolean isGesture = false;
	private VideoView video = null;
	private ImageView imgLove = null;
	private ImageView imgLoveBg = null;
	private ImageView imgCondition = null;
	private TextView txtLevel = null;
	private TextView txtGold = null;
	private TextView txtCash = null;
	private ImageView imgIcon = null;
	private RelativeLayout layoutBottom = null;
	private LinearLayout layoutEffect = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setUI must run before anything else here, because the view fields it fills are read by
		// every later method, including onWindowFocusChanged.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stage);
		
		Log.w("PRITERIX", "StageActivity");

		GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE");

		setUI();
		
		launchSend();
		
		checkHowToPlay();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("PRITERIX", "onWindowFocusChanged : " + hasFocus);

		super.onWindowFocusChanged(hasFocus);

		// Gold, condition and idle-video loops all run only while this is false. Losing window
		// focus to a dialog or another activity therefore freezes them without removing their
		// posted callbacks; gaining it starts the gold and condition loops again.
		isStopTimer = !hasFocus;

		if(hasFocus){
			// On a rooted device a toast is shown and the screen is closed through finish.
			if(RootingHelper.isRooting()){
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				finish();				
			}
			
			// The pet is awake once the stored sleep end, in epoch milliseconds, lies in the past;
			// until then control goes to SleepActivity and this screen closes.
			if(SleepData.getEnd(this) < new Date().getTime()){
				updateConditonIcon();
				updateGoldTextView();
				checkMenuLock();
				updateLevelAndExp();
				// Loads the clip for the current outfit; playback starts in the prepared listener
				// set up by playVideo.
				playVideo(DressData.getDressName(this));
				
				// The pending callbacks are removed first, so that no second copy of a loop is queued.
				goldTimerHandler.removeCallbacks(goldTimerRunnable);
				goldTimerHandler.postDelayed(goldTimerRunnable, coolTimeOfGold());
				conditionTimerHandler.removeCallbacks(conditionTimerRunnable);
				conditionTimerHandler.postDelayed(conditionTimerRunnable, coolTimeOfCondition());
				
				// Reports level and experience to the server on every focus gain; the reply is
				// only logged by apiHandler.
				statusSend();
			}else{
				startActivity(new Intent(this, SleepActivity.class));
				finish();
			}
		}else{
			// Only the video is paused here; the polling handlers see isStopTimer and stop on
			// their next message.
			video.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e("PRITERIX", "onResume");
		
		// The health-check service started in onPause is stopped while this screen is in the
		// foreground.
		stopService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
		
		// Schedules the first gold and condition ticks. Their runnables do nothing until focus
		// gain clears isStopTimer.
		startGoldTimer();
		startConditionTimer();
	}
	
	@Override
	protected void onPause() {
		Log.e("PRITERIX", "onPause");
		// The flag is set before callbacks are removed, so a tick that still runs does nothing.
		isStopTimer = true;
		
		video.pause();
		
		// The null checks are needed because both handlers are created lazily, on the first call
		// to startGoldTimer and startConditionTimer.
		if(goldTimerHandler != null) goldTimerHandler.removeCallbacks(goldTimerRunnable);
		if(conditionTimerHandler != null) conditionTimerHandler.removeCallbacks(conditionTimerRunnable);
		if(secTimerHandler != null) secTimerHandler.removeMessages(0);
		
		// The service is started by its action name for as long as this screen is paused.
		startService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
		
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Returns to PetS1Activity, clearing activities above it, with intro set to false;
		// super.onBackPressed then finishes this screen.
		Intent intent = new Intent(this, PetS1Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intro", false);
		startActivity(intent);
		
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		// Every close of this screen passes here, including back, game over, sleep and rooted
		// exits. The last movie file is deleted and the loops are stopped.
		MovieUtil.deleteLastFile(this);
		isStopTimer = true;
		super.finish();
	}
	
	private void checkHowToPlay(){
		// The help pages show only while HowToPlayData has no index for "stage". Yes records it
		// through appendMsg so they are not shown again; no only dismisses them, so they return on
		// the next onCreate.
		if(HowToPlayData.getMsgIndex(this, "stage") == -1){
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			// Stacks twelve pages, howtoplay_0 to howtoplay_11, looked up by resource name at
			// runtime.
			for(int i = 0; i < 12; i++){
				ImageView img = new ImageView(this);
				
				img.setImageResource(
						getResources().getIdentifier("drawable/howtoplay_" + i, null, getPackageName())
						);
				
				layout.addView(img);
			}
			
			TextView txt = new TextView(this);
			txt.setGravity(Gravity.CENTER_HORIZONTAL);
			txt.setText("\r\n" + getString(R.string.msg_52) + "\r\n");
			layout.addView(txt, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					)
			);
			
			ScrollView scrolllayout = new ScrollView(this);
			scrolllayout.addView(layout);
			
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle(getString(R.string.setting_help));
			alert.setContentView(scrolllayout);
			alert.setContentViewHeight(PopScreen.getHeight(this, 600));

			alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HowToPlayData.appendMsg(StageActivity.this, "stage");
					dialog.dismiss();
				}
			});
			
			alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			alert.create().show();
		}
	}
	
	private void checkMenuLock(){
		((Button)findViewById(R.id.btnGlass)).setEnabled(ItemLockData.getGlass(this));
	}
	
	private void playVideo(String codeName){
		// The clip path is built from three string resources plus the outfit code and the
		// ".mp4.rox" suffix.
		String path =
				getString(R.string.movie_root_path) +
				getString(R.string.movie_app_path) +
				getString(R.string.movie_ver_path) +
				codeName + ".mp4.rox";
		
		Log.i("PRITERIX", "path : " + path);
		
		// Cue 6 is the first idle cue. If reading it throws, DressData.dressUp is called and the
		// read is tried once more; a second failure is not caught.
		try {
			cueEndPoint = DressData.getCueEndPoints().get(6);
		} catch (Exception e1) {
			Log.i("PRITERIX", "playVideo Exception : " + codeName);
			
			DressData.dressUp(this);
			cueEndPoint = DressData.getCueEndPoints().get(6);
		}
		
		// Returning true marks the error as handled. startSecTimer then keeps the idle loop going:
		// the video is not playing, so the first poll pauses it and schedules a random cue.
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {                                                                      
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("PRITERIX", "what : " + what + " / extra : " + extra);
				startSecTimer();
				
				return true;  
			}   
		});
		
		// Acts only while the loops run. It starts playback, seeks to the start of cue 6, begins
		// polling for the cue's end and shows the next queued stat effect.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(!isStopTimer){
					if(mp != null){
						mp.start();
						
						int cueStartPoint;
						
						try {
							cueStartPoint = DressData.getCueStartPoints().get(6);
						} catch (Exception e) {
							Log.i("PRITERIX", "playVideo.onPrepared Exception : " + e);
							
							DressData.dressUp(StageActivity.this);
							cueStartPoint = DressData.getCueStartPoints().get(6);
						}
						
						mp.seekTo(cueStartPoint);
					}
					
					startSecTimer();
					updataEffect();
				}
			}
		});
		
		// The listeners are registered before the path is set, which is what begins preparation.
		video.setVideoPath(path);
		video.setOnTouchListener(this);
	}
	
	/**
	 * Tracks the menu slide: onAnimationStart blocks new slides and onAnimationEnd records the new
	 * hidden state.
	 */
	private Animation.AnimationListener layoutBottomAniHandler = new Animation.AnimationListener(){
		@Override
		public void onAnimationStart(Animation animation) {
			isHideFin = false;
		}
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationEnd(Animation animation) {
			isHideMenu = !isHideMenu;
			isHideFin = true;
		}
	};

	/**
	 * When one stat effect has faded out, the row is hidden and the next queued effect is shown,
	 * so effects appear one after another, about 2 s each.
	 */
	private Animation.AnimationListener effectAniHandler = new Animation.AnimationListener(){
		@Override public void onAnimationStart(Animation animation) {}
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			layoutEffect.setVisibility(View.GONE);
			updataEffect();
		}
	};
	
	private void setUI(){
		// Caches every view that other methods use. All buttons route to onClick.
		video = (VideoView)findViewById(R.id.video);
		imgIcon = (ImageView)findViewById(R.id.imgIcon);
		imgLoveBg = (ImageView)findViewById(R.id.imgLoveBg);
		imgCondition = (ImageView)findViewById(R.id.imgCondition);
		imgLove = (ImageView)findViewById(R.id.imgLove);
		txtLevel = (TextView)findViewById(R.id.txtLevel);
		txtGold = (TextView)findViewById(R.id.txtGold);
		txtCash = (TextView)findViewById(R.id.txtCash);
		layoutBottom = (RelativeLayout)findViewById(R.id.layoutBottom);
		layoutEffect = (LinearLayout)findViewById(R.id.layoutEffect);
		
		imgIcon.setOnClickListener(this);
		
		((Button)findViewById(R.id.btnMovie)).setOnClickListener(this);
		((Button)findViewById(R.id.btnDressup)).setOnClickListener(this);
		((Button)findViewById(R.id.btnPresent)).setOnClickListener(this);
		((Button)findViewById(R.id.btnGlass)).setOnClickListener(this);
		((Button)findViewById(R.id.btnShop)).setOnClickListener(this);
		((Button)findViewById(R.id.btnPetMode)).setOnClickListener(this);
		
		((Button)findViewById(R.id.btnPlay)).setOnClickListener(this);
		((Button)findViewById(R.id.btnStudy)).setOnClickListener(this);
		((Button)findViewById(R.id.btnWash)).setOnClickListener(this);
		((Button)findViewById(R.id.btnEat)).setOnClickListener(this);
		((Button)findViewById(R.id.btnWork)).setOnClickListener(this);
		((Button)findViewById(R.id.btnRest)).setOnClickListener(this);
		
		((Button)findViewById(R.id.btnGift)).setOnClickListener(this);
		
		((ImageView)findViewById(R.id.btnCondition)).setOnClickListener(this);
		
		// The ad button is shown and wired only when DomainConfig.USE_TnkSDK() returns true;
		// otherwise it is removed from layout.
		if(DomainConfig.USE_TnkSDK()){
			((Button)findViewById(R.id.btnAd)).setOnClickListener(this);
			((Button)findViewById(R.id.btnAd)).setVisibility(View.VISIBLE);			
		}else{
			((Button)findViewById(R.id.btnAd)).setVisibility(View.GONE);
		}
	}
	
	// 비디오 컨트롤
	private Handler secTimerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isStopTimer){
				if(video.isPlaying() && video.getCurrentPosition() < cueEndPoint){
					// Polls every 100 ms while the cue is still playing, pauses it at its end point
					// and then hands off to secTimerHandler2. Both handlers check isStopTimer,
					// so the loop stops on its own once focus is lost.
					sendEmptyMessageDelayed(0, coolTimeOfSecTimer());
				}else{
					// The cue reached cueEndPoint or playback stopped. The video pauses for a
					// random 1 to 3 s: Math.random()*3 truncates to 0, 1 or 2, and 1 is added.
					video.pause();
					int sec = (int)(Math.random() * 3) + 1;
					secTimerHandler2.sendEmptyMessageDelayed(0, sec * 1000);
				}
			}
		}
	};
	
	private Handler secTimerHandler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isStopTimer){
				// Picks an idle cue from 6 to 11: Math.random()*6 truncates to 0 to 5, plus 6. For
				// example, 0.5 gives 3 and so cue 9. The cue lists therefore need at least twelve
				// entries.
				int point = (int)(Math.random() * 6) + 6;
				
				// Seeks to the chosen cue's start, sets its end as the new stop point, plays it,
				// then polls again until it ends.
				video.seekTo(DressData.getCueStartPoints().get(point));
				cueEndPoint = DressData.getCueEndPoints().get(point);
				
				video.start();
				
				secTimerHandler.sendEmptyMessageDelayed(0, coolTimeOfSecTimer());
			}
		}
	};
	
	/**
	 * Called after prepare, on a video error and after each touch cue, so a new cue always gets
	 * one polling chain.
	 */
	private void startSecTimer(){
		// The chain already queued is dropped, so only one polls the video.
		secTimerHandler.removeMessages(0);
		secTimerHandler2.removeMessages(0);
		secTimerHandler.sendEmptyMessageDelayed(0, coolTimeOfSecTimer());
	}
	
	// 골드 타이머
	private Handler goldTimerHandler = null;
	/**
	 * Each tick flashes the gold text from half to full opacity over 500 ms, plays a sound, adds
	 * GoldData.getValue gold and refreshes both currency texts.
	 */
	private Runnable goldTimerRunnable = new Runnable() {
		@Override
		public void run() {
			if(!isStopTimer){
				Log.e("PRITERIX", "goldTimerRunnable");
	
				AlphaAnimation ani = new AlphaAnimation(0.5f, 1f);
				ani.setDuration(500);
				txtGold.startAnimation(ani);
				
				SoundHelper.getInstance().playEft(StageActivity.this, R.raw.gold_up);
				
				GoldData.appendGold(StageActivity.this, GoldData.getValue(StageActivity.this));
				updateGoldTextView();
				
				// Reschedules itself only while running. After a stop, the chain restarts through
				// startGoldTimer in onResume or when the window gains focus.
				goldTimerHandler.postDelayed(this, coolTimeOfGold());
			}
		}
	};
	/**
	 * Refreshes the currency texts and posts the first gold tick after coolTimeOfGold. Both
	 * branches post the same runnable; the handler is just created on the first call.
	 */
	private void startGoldTimer(){
		Log.i("PRITERIX", "startGoldTimer");
		
		updateGoldTextView();
		
		if(goldTimerHandler == null){
			goldTimerHandler = new Handler();
			goldTimerHandler.postDelayed(goldTimerRunnable, coolTimeOfGold());
		}else{
			goldTimerHandler.postDelayed(goldTimerRunnable, coolTimeOfGold());
		}
	}
	
	// 컨디션 타이머
	private Handler conditionTimerHandler = null;
	/**
	 * Each tick raises one of the four conditions, chosen evenly, shows the change as a stat
	 * effect and re-checks the condition icon, which can raise a warning or end the game.
	 */
	private Runnable conditionTimerRunnable = new Runnable() {
		@Override
		public void run() {
			if(!isStopTimer){
				Log.e("PRITERIX", "conditionTimerRunnable");
	
				// Category numbers 1 to 4 are tired, hunger, boring and dirty. They match the
				// effect_category_N images and the cases in updateConditonIcon.
				int category = (int)(Math.random() * 4) + 1;
				// The rise grows with level: level 47 gives 47/15 = 3, plus 3, so 6 points; levels
				// 0 to 14 give 3.
				int point = (int)Math.floor(LevelData.getLevel(StageActivity.this) / 15) + 3;
				
				switch (category) {
				case 1: ConditionData.appendTried(StageActivity.this, point); break;
				case 2: ConditionData.appendHunger(StageActivity.this, point); break;
				case 3: ConditionData.appendBoring(StageActivity.this, point); break;
				case 4: ConditionData.appendDirty(StageActivity.this, point); break;
				}
				
				EffectObject object = new EffectObject();
				object.caterory = category;
				object.value = point;
				EffectData.getInstance().push(object);
				
				updataEffect();
				updateConditonIcon();
				
				conditionTimerHandler.postDelayed(this, coolTimeOfCondition());
			}
		}
	};
	/**
	 * Same lazy-handler pattern as startGoldTimer, with the condition icon refreshed first.
	 */
	private void startConditionTimer(){
		Log.i("PRITERIX", "startConditionTimer");
		
		updateConditonIcon();
		
		if(conditionTimerHandler == null){
			conditionTimerHandler = new Handler();
			conditionTimerHandler.postDelayed(conditionTimerRunnable, coolTimeOfCondition());
		}else{
			conditionTimerHandler.postDelayed(conditionTimerRunnable, coolTimeOfCondition());
		}
	}
	
	private void updateLevelAndExp(){
		// The level text has a trailing space appended.
		txtLevel.setText(String.valueOf(LevelData.getLevel(this)) + " ");
		
		// The bar fills the fraction of experience earned within the current level. For example,
		// start 100, need 300 and exp 150 give 50/200 = 0.25, a quarter of imgLoveBg's width.
		float percent = (float) (LevelData.getExp(this) - LevelData.getStartExp(this)) / 
				(LevelData.getNeedExp(this) - LevelData.getStartExp(this));
		
		int width = (int)(imgLoveBg.getWidth() * percent);
		imgLove.getLayoutParams().width = width;
		
		// At most one event runs per call, in this order: a pending level-up event, else a date
		// event, else a random roll.
		final LevelUpObject levelUp = EventData.getLevelUpEvent(this);
		if(levelUp != null){
			// At level 185 or above a level-up event leads to the ending cover. A null ending
			// gives the no-ending cover; otherwise the ending is recorded as unlocked and played
			// as a movie, and each listed id picks its own message and cover image.
			if(LevelData.getLevel(this) >= 185){
				Intent intent = new Intent(this, CoverActivity.class);
				String ending = ConditionData.getEnding(this);
				
				intent.putExtra("title", getString(R.string.ending_title));
				
				if(ending == null){
					intent.putExtra("mode", CoverActivity.MODE_NONE);
					intent.putExtra("gold", 0);
					intent.putExtra("msg", getString(R.string.ending_none));
					intent.putExtra("img", R.drawable.cover_ending_0);
				}else{
					ItemLockData.appendEnding(this, ending);
					
					intent.putExtra("mode", CoverActivity.MODE_MOVIE);
					intent.putExtra("movie", ending);
					intent.putExtra("gold", 0);
					
					if(ending.equals("m_ending_0001")){
						intent.putExtra("msg", getString(R.string.ending_nurse_msg));
						intent.putExtra("img", R.drawable.cover_ending_1);
					}else if(ending.equals("m_ending_0003")){
						intent.putExtra("msg", getString(R.string.ending_housewife_msg));
						intent.putExtra("img", R.drawable.cover_ending_2);
					}else if(ending.equals("m_ending_0004")){
						intent.putExtra("msg", getString(R.string.ending_model_msg));
						intent.putExtra("img", R.drawable.cover_ending_3);
					}else if(ending.equals("m_ending_0005")){
						intent.putExtra("msg", getString(R.string.ending_bartender_msg));
						intent.putExtra("img", R.drawable.cover_ending_4);
					}else if(ending.equals("m_ending_0006")){
						intent.putExtra("msg", getString(R.string.ending_singer_msg));
						intent.putExtra("img", R.drawable.cover_ending_5);
					}else if(ending.equals("m_ending_0007")){
						intent.putExtra("msg", getString(R.string.ending_announcer_msg));
						intent.putExtra("img", R.drawable.cover_ending_6);
					}
				}
				
				startActivity(intent);
			}else if(levelUp.level == 0){
				CustomDialog.Builder alert = new CustomDialog.Builder(this);
				alert.setCancelable(false);
				alert.setTitle(levelUp.title);
				alert.setMessage(Html.fromHtml(levelUp.msg).toString());
				alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						CashData.appendCash(getApplicationContext(), 1);
					}
				});
				alert.create().show();
			}else{
				String msg = Html.fromHtml(levelUp.msg).toString() + " " + getString(R.string.free_heart_msg_3);
				CustomDialog.Builder alert = new CustomDialog.Builder(this);
				alert.setCancelable(false);
				alert.setTitle(levelUp.title);
				alert.setMessage(msg);
				alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						CashData.appendCash(getApplicationContext(), 3);
						
						Intent intent = null;
						switch (levelUp.event) {
						case 100:
							intent = new Intent(StageActivity.this, DressRoomActivity.class);
							break;
						case 200:
							intent = new Intent(StageActivity.this, ItemsActivity.class);
							intent.putExtra("type", R.id.btnPresent);
							break;
						case 630:
							intent = new Intent(StageActivity.this, ActionActivity.class);
							intent.putExtra("type", R.id.btnEat);
							break;
						}
						startActivity(intent);
					}
				});
				alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						CashData.appendCash(getApplicationContext(), 3);
					}
				});
				alert.create().show();
			}
		}else{
			// With no level-up event pending, a stored date is shown as a movie cover.
			DateObject date = EventData.getDate(this);
			
			if(date != null){
				Intent intent = new Intent(this, CoverActivity.class);
				intent.putExtra("mode", CoverActivity.MODE_MOVIE);
				intent.putExtra("title", getString(R.string.menu_date));
				intent.putExtra("img", R.drawable.cover_img_1);
				intent.putExtra("msg", getString(R.string.msg_36));
				intent.putExtra("movie", date.movie);
				intent.putExtra("cash", 0);
				
				startActivity(intent);
			}else{
				randomEvent();
			}
		}
	}
	
	private void updataEffect(){
		// Pops one queued effect. A null or zero-value entry is skipped, and the call recurses
		// while the queue still has entries, so zero entries are drained until a nonzero one or an
		// empty queue.
		EffectObject object = EffectData.getInstance().pop();
		
		if(object == null || object.value == 0){
			if(EffectData.getInstance().size() > 0) updataEffect();
			return;
		}
		
		SoundHelper.getInstance().playEft(this, R.raw.stats_up);
		
		layoutEffect.setVisibility(View.VISIBLE);
		layoutEffect.removeAllViews();
		// Builds an image row: category, then sign, then one image per digit. For example,
		// category 2 and value 12 give effect_category_2, effect_plus, effect_num_1 and
		// effect_num_2.
		layoutEffect.addView(createNumImageView("category_" + object.caterory));
		
		if(object.value > 0){
			layoutEffect.addView(createNumImageView("plus"));
		}else{
			layoutEffect.addView(createNumImageView("minus"));
		}
		
		String value = String.valueOf(object.value);
		int length = value.length();
		for(int i = 0; i < length; i++){
			layoutEffect.addView(createNumImageView("num_" + String.valueOf(value.charAt(i))));
		}
		
		// Fades the row from opaque to clear over 2 s; effectAniHandler then hides it and shows
		// the next effect.
		AlphaAnimation ani = new AlphaAnimation(1f, 0f);
		ani.setDuration(2000);
		ani.setAnimationListener(effectAniHandler);
		layoutEffect.setAnimation(ani);
	}
	
	private ImageView createNumImageView(String value){
		// Resolves the drawable effect_<value> by name at runtime.
		ImageView img = new ImageView(this);
		
		img.setImageResource(
				getResources().getIdentifier("drawable/effect_" + value, null, getPackageName())
				);
		
		return img;
	}
	
	private void updateConditonIcon(){
		// Each condition's fill ratio is current over max, and the highest is kept. The comparison
		// is strict, so on a tie the earlier category wins. For example, tired 40/100 and hunger
		// 90/100 give category 2 at 0.9.
		float temp = (float)ConditionData.getTried(this) / ConditionData.getTriedMax(this);
		float fell = temp;
		int category = 1;
		
		temp = (float)ConditionData.getHunger(this) / ConditionData.getHungerMax(this);
		
		if(fell < temp){
			fell = temp;
			category = 2;
		}
		
		temp = (float)ConditionData.getBoring(this) / ConditionData.getBoringMax(this);
		
		if(fell < temp){
			fell = temp;
			category = 3;
		}
		
		temp = (float)ConditionData.getDirty(this) / ConditionData.getDirtyMax(this);
		
		if(fell < temp){
			fell = temp;
			category = 4;
		}
		
		// Thresholds: 0.8 and above shows the bad icon and warns, 0.5 and above shows normal,
		// below that shows good.
		if(fell >= 0.8f){
			imgCondition.setImageResource(R.drawable.stage_left_condition_bad);
			
			CustomDialog.Builder alert = null;
			Intent intent = null;
			
			// A ratio of exactly 1.0 means game over: a cover in mode 7 with cash 1000. Between
			// 0.8 and 1.0 a non-cancelable warning is built instead.
			if(fell == 1.0f){
				intent = new Intent(this, CoverActivity.class);
				intent.putExtra("title", getString(R.string.gameover_title));
				intent.putExtra("img", R.drawable.cover_img_7);
				intent.putExtra("mode", 7);
				intent.putExtra("cash", 1000);
			}else{
				alert = new CustomDialog.Builder(this);
				alert.setCancelable(false);
			}
			
			switch (category) {
			case 1:
				if(fell == 1.0f){
					intent.putExtra("msg", getString(R.string.gameover_category_tried) + getString(R.string.gameover_msg));
				}else{
					alert.setTitle(getString(R.string.sos_category_tried_title));
					alert.setIcon(R.drawable.alert_icon_t);
					alert.setMessage(getString(R.string.sos_category_tried_msg));
					// Yes opens the action that relieves this condition: rest for tired, eat for
					// hunger, play for boring and wash for dirty.
					alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(StageActivity.this, ActionActivity.class);
							intent.putExtra("type", R.id.btnRest);
							startActivity(intent);
							dialog.dismiss();
						}
					});
				}
				break;
			case 2:
				if(fell == 1.0f){
					intent.putExtra("msg", getString(R.string.gameover_category_hunger) + getString(R.string.gameover_msg));
				}else{
					alert.setTitle(getString(R.string.sos_category_hunger_title));
					alert.setIcon(R.drawable.alert_icon_h);
					alert.setMessage(getString(R.string.sos_category_hunger_msg));
					alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(StageActivity.this, ActionActivity.class);
							intent.putExtra("type", R.id.btnEat);
							startActivity(intent);
							dialog.dismiss();
						}
					});
				}
				break;
			case 3:
				if(fell == 1.0f){
					intent.putExtra("msg", getString(R.string.gameover_category_boring) + getString(R.string.gameover_msg));
				}else{
					alert.setTitle(getString(R.string.sos_category_boring_title));
					alert.setIcon(R.drawable.alert_icon_b);
					alert.setMessage(getString(R.string.sos_category_boring_msg));
					alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(StageActivity.this, ActionActivity.class);
							intent.putExtra("type", R.id.btnPlay);
							startActivity(intent);
							dialog.dismiss();
						}
					});
				}
				break;
			case 4:
				if(fell == 1.0f){
					intent.putExtra("msg", getString(R.string.gameover_category_dirty) + getString(R.string.gameover_msg));
				}else{
					alert.setTitle(getString(R.string.sos_category_dirty_title));
					alert.setIcon(R.drawable.alert_icon_d);
					alert.setMessage(getString(R.string.sos_category_dirty_msg));
					alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(StageActivity.this, ActionActivity.class);
							intent.putExtra("type", R.id.btnWash);
							startActivity(intent);
							dialog.dismiss();
						}
					});
				}
				break;
			}
			
			// On game over the cover opens and this screen closes.
			if(fell >= 1.0f){
				startActivity(intent);
				finish();
			}else{
				alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				
				// The warning shows only when the ratio differs from the last warned one. Repeated
				// checks at the same level, on each focus gain or condition tick, do not stack
				// dialogs.
				if(lastSosPoing != fell){
					lastSosPoing = fell;
					alert.create().show();
				}
			}
		}else{
			if(fell >= 0.5f){
				imgCondition.setImageResource(R.drawable.stage_left_condition_nomal);
			}else{
				imgCondition.setImageResource(R.drawable.stage_left_condition_good);
			}
		}
	}
	
	private void updateGoldTextView(){
		// Cash and gold are both refreshed together, each formatted by FormatHelper.
		txtCash.setText(FormatHelper.intToUnitOfCurrency(CashData.getCash(this)));
		txtGold.setText(FormatHelper.intToUnitOfCurrency(GoldData.getGold(this)));
		txtGold.setSelected(true);
	}
	
	private void randomEvent(){
		// No stored random-event table means no event.
		RandomEventObject random = EventData.getRandomEvent(this);

		if (random == null) return;

		// Rolls 0 to 99 against cumulative weights taken in this order: none, movie, train, star,
		// club, ball. For example, with none 50 and movie 10, a roll of 55 falls in the
		// secret-movie band.
		int index = (int)(Math.random() * 100);
		int length = random.none;

		Log.e("PRITERIX", "index : " +  index);
		Log.e("PRITERIX", random.none + "/" + random.movie + "/" + random.train + "/" + random.star + "/" + random.club + "/" + random.ball);

		// A roll below the none weight shows nothing.
		if (index >= length){
			length += random.movie;

			Intent intent = new Intent(this, CoverActivity.class);
			
			// The secret band also needs a next secret movie. Without one, the roll falls into the
			// train check. For example, with none 50, movie 10 and train 10, a roll of 55 gives
			// length 70 there, so the train cover shows.
			if (index < length && SecretMovieData.getNextMovie(this) != null){
				Log.e("PRITERIX", "시크릿");

				intent.putExtra("title", getString(R.string.popup_secret_title));
				intent.putExtra("msg", getString(R.string.popup_secret_msg));
				intent.putExtra("img", R.drawable.cover_img_2);
				intent.putExtra("mode", CoverActivity.MODE_SECRET);
				intent.putExtra("movie", SecretMovieData.getNextMovie(this).movie);
				// Rewards differ by event: secret and star give 10 cash; train, club and ball give
				// 1000 gold.
				intent.putExtra("cash", 10);
				
				startActivity(intent);
			}else{
				length += random.train;
				
				if (index >= length){
					length += random.star;
					
					if (index >= length){
						length += random.club;
						
						if (index >= length){
							length += random.ball;
							
							// Rolls past the total show nothing.
							if (index < length){
								Log.e("PRITERIX", "구슬");

								intent.putExtra("title", getString(R.string.popup_ball_title));
								intent.putExtra("msg", getString(R.string.popup_ball_msg));
								intent.putExtra("mode", CoverActivity.MODE_BALL);
								intent.putExtra("img", R.drawable.cover_img_6);
								intent.putExtra("gold", 1000);
								
								startActivity(intent);
							}
						} else{
							Log.e("PRITERIX", "클럽");

							intent.putExtra("title", getString(R.string.popup_club_title));
							intent.putExtra("msg", getString(R.string.popup_club_msg));
							intent.putExtra("img", R.drawable.cover_img_5);
							intent.putExtra("mode", CoverActivity.MODE_CLUB);
							intent.putExtra("gold", 1000);
							
							startActivity(intent);
						}
					}else{
						Log.e("PRITERIX", "스타");

						intent.putExtra("title", getString(R.string.popup_pet_star_title));
						intent.putExtra("msg", "");
						intent.putExtra("img", R.drawable.cover_img_4);
						intent.putExtra("mode", CoverActivity.MODE_STAR);
						intent.putExtra("cash", 10);
						
						startActivity(intent);
					}
				}else{
					Log.e("PRITERIX", "기차");

					intent.putExtra("title", getString(R.string.popup_train_title));
					intent.putExtra("msg", getString(R.string.popup_train_msg));
					intent.putExtra("img", R.drawable.cover_img_3);
					intent.putExtra("mode", CoverActivity.MODE_TRAIN);
					intent.putExtra("gold", 1000);
					
					startActivity(intent);
				}
			}
		}
	}
	
	private void menuControll(){
		// Slides the bottom menu down until only imgIcon shows, or back up when hidden; a slide still
		// running is left alone. The buttons keep their touch areas, so a tap there brings it back.
		if(!isHideFin) return;
		// The slide distance leaves only the icon showing. For example, a 200 px layout and a 60
		// px icon give 140 px.
		int height = layoutBottom.getHeight() - imgIcon.getHeight();
		TranslateAnimation ani = isHideMenu ? new TranslateAnimation(0, 0, height, 0) : new TranslateAnimation(0, 0, 0, height);
		ani.setDuration(300);
		// setFillAfter keeps the menu drawn at its end position once the slide finishes.
		ani.setFillAfter(true);
		ani.setAnimationListener(layoutBottomAniHandler);
		layoutBottom.startAnimation(ani);
	}
	
	//////////////////////////////////////// API ////////////////////////////////////////
	private void launchSend(){
		// Sends the Base64-encoded user identifier as a launch request; the reply goes to
		// apiHandler.
		HttpTask ht = new HttpTask();
		ht.setCompleteHandler(apiHandler);
		ht.execute(new LaunchTaskObject("http://app.petstage.example", 
				Base64.encode(UserData.getUserIdent(getContentResolver()).getBytes())));
	}
	
	private void statusSend(){
		// Adds the user index, level and experience to the encoded identifier.
		HttpTask ht = new HttpTask();
		ht.setCompleteHandler(apiHandler);
		ht.execute(new StatusTaskObject("http://app.petstage.example", 
				Base64.encode(UserData.getUserIdent(getContentResolver()).getBytes()),
				UserData.getUserIdx(this),
				LevelData.getLevel(this),
				LevelData.getExp(this)));
	}
	
	private Handler apiHandler = new Handler() {
		// Shared by both requests; it only logs the reply object.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("PRITERIX", "launchHandler msg : " + msg.obj);
		}
	};
	///////////////////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////////////////
	// timer
	///////////////////////////////////////////////////////////////////////////////////
	private long coolTimeOfSecTimer(){
		// Video position is polled every 100 ms, so a cue can run up to about 100 ms past its end
		// point before it pauses.
		return 100;
	}
	
	private long coolTimeOfGold(){
		// GoldData.getSec is in seconds: for example, 5 gives a 5000 ms gold interval.
		return (GoldData.getSec(this) * 1000);
	}
	
	private long coolTimeOfCondition(){
		// The condition interval is fixed at 30 s.
		return (30 * 1000);
	}
	///////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches in the left and right fifths are passed on by returning false. For example, on a
		// 480 px wide display only x between 96 and 384 is handled.
		int gap = getWindowManager().getDefaultDisplay().getWidth() / 5;
		
		if(event.getX() < gap || event.getX() > (gap * 4)){
			return false;
		}
		
		boolean result = false;
		// Vertical band 0 to 9 of the display height. For example, y 400 on an 800 px display
		// gives band 5.
		int postion = (int)((event.getY() / getWindowManager().getDefaultDisplay().getHeight()) * 10);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch on the video slides the menu away if it is showing. Returning true keeps the
			// move and up events coming to this listener.
			if(!isHideMenu){
				menuControll();
			}
			
			result = true;
			gesturePoint = (int)event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			result = true;
			// A swipe needs more than a quarter of the video width: more than 80 px on a 320 px
			// wide view.
			isGesture = Math.abs(gesturePoint - event.getX()) > (video.getWidth() / 4);
			break;
		case MotionEvent.ACTION_UP:
			if(isGesture){
				isGesture = false;
				video.pause();
				
				// A swipe to the right plays cue 4 and a swipe to the left plays cue 5.
				if(gesturePoint < event.getX()){
					cueEndPoint = DressData.getCueEndPoints().get(4);
					video.seekTo(DressData.getCueStartPoints().get(4));
				}else{
					cueEndPoint = DressData.getCueEndPoints().get(5);
					video.seekTo(DressData.getCueStartPoints().get(5));
				}
				
				video.start();
				startSecTimer();
			}else{
				video.pause();
				
				// A tap plays cue 0 for bands 0 to 2, cue 1 for band 3, cue 2 for bands 4 and 5,
				// and cue 3 below that.
				switch (postion) {
				case 0:
				case 1:
				case 2:
					cueEndPoint = DressData.getCueEndPoints().get(0);
					video.seekTo(DressData.getCueStartPoints().get(0));
					break;
				case 3:
					cueEndPoint = DressData.getCueEndPoints().get(1);
					video.seekTo(DressData.getCueStartPoints().get(1));
					break;
				case 4:
				case 5:
					cueEndPoint = DressData.getCueEndPoints().get(2);
					video.seekTo(DressData.getCueStartPoints().get(2));
					break;
				default:
					cueEndPoint = DressData.getCueEndPoints().get(3);
					video.seekTo(DressData.getCueStartPoints().get(3));
					break;
				}
				
				// Polling then runs this cue to its end and moves on to random idle cues.
				video.start();
				startSecTimer();
			}
			break;
		}
		
		return result;
	}
	
	@Override
	public void onClick(View view) {
		SoundHelper.getInstance().playEft(this, R.raw.click);
		Intent intent = null;
		
		// Buttons that open another screen set isStopTimer first, so the loops halt at once,
		// before the new screen takes focus.
		switch (view.getId()) {
		case R.id.imgIcon:
			if(!isHideMenu){
				menuControll();
			}
			break;
		case R.id.btnShop:
			isStopTimer = true;
			intent = new Intent(this, StoreActivity.class);
			break;
		case R.id.btnCondition:
			isStopTimer = true;
			intent = new Intent(this, ConditionActivity.class);
			break;
		case R.id.btnPetMode:
			isStopTimer = true;
			intent = new Intent(this, PetSelectActivity.class);
			break;
		case R.id.btnAd:
			askAd(this);
			break;
		case R.id.btnMovie:
			isStopTimer = true;
			intent = new Intent(this, MovieActivity.class);
			break;
		case R.id.btnDressup:
			isStopTimer = true;
			intent = new Intent(this, DressRoomActivity.class);
			break;
		case R.id.btnPresent:
		case R.id.btnGlass:
			isStopTimer = true;
			intent = new Intent(this, ItemsActivity.class);
			intent.putExtra("type", view.getId());
			break;
		case R.id.btnGift:
			// Adds half of the current level's experience span and re-runs the level check, which
			// can raise a level-up event. For example, start 100 and need 300 add 100.
			LevelData.addExp(this, (LevelData.getNeedExp(this) - LevelData.getStartExp(this)) / 2);
			updateLevelAndExp();
			break;
		case R.id.btnPlay:
		case R.id.btnStudy:
		case R.id.btnWash:
		case R.id.btnEat:
		case R.id.btnWork:
		case R.id.btnRest:
			Log.e("PRITERIX", "isHideMenu : " + isHideMenu);
			// While the menu is hidden, an action button only brings the menu back instead of
			// opening its screen.
			if(isHideMenu){
				menuControll();
			}else{
				isStopTimer = true;
				intent = new Intent(this, ActionActivity.class);
				intent.putExtra("type", view.getId());
			}
			break;
		}
		
		if(intent != null){
			startActivity(intent);
		}
	}
	
	/**
	 * Asks for confirmation first; yes opens the ad list through TnkSession.showAdList with the
	 * given context.
	 */
	private void askAd(Context context){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.alert_icon_basic);
        alert.setTitle(getString(R.string.tnk_freechange_info_title));
        alert.setMessage(Html.fromHtml(getString(R.string.tnk_freechange_info_msg)).toString());
        alert.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int whichButton) {
                    TnkSession.showAdList(context);
                    dialog.dismiss();
             }
        });
        alert.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
             }
        });
        alert.create().show();
        
    }
}
