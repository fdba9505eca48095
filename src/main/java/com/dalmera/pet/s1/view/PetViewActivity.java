/*
 * Plays one movie in segments that each cost gold. onCreate reads the movie name and a gold value
 * from the intent and runs MovieUtil.openMovie on a background thread, which then posts initVideo
 * to the main thread. Once the VideoView is prepared, the loading spinner is hidden, the frame
 * timer starts and the five buttons are shown. Each button seeks to a segment start and sets
 * targetTime, and the timer pauses playback near that end and re-enables the buttons. The gold
 * value both picks the pet or sport segment set and is added to the stored gold on each play.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.util.MovieUtil;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.TnkSession;

import java.util.Timer;
import java.util.TimerTask;

public class PetViewActivity extends Activity implements View.OnClickListener{
	private VideoView video = null;
	private RelativeLayout layoutLoading = null;
	private ImageView imgLoading = null;
	
	private Button btnPet1 = null;
	private Button btnPet2 = null;
	private Button btnPet3 = null;
	private Button btnPet4 = null;
	private Button btnPet5 = null;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from DecryptThread run
	 * there.
	 */
	private Handler handler = new Handler();
	private String movie = null;
	/**
	 * Signed amount from the intent: -150 selects the pet segments and any other value the sport
	 * ones, and each play adds it to the stored gold.
	 */
	private int gold = 0;
	private Timer frameTimer = null;
	
	/**
	 * Playback position in ms at which the frame handler pauses. It is 1000 before any button is
	 * pressed, so the first play stops once the position reaches 600.
	 */
	private int targetTime = 1000;
	
	/**
	 * Parallel arrays in ms, where index i serves button btnPet(i+1): pet mode plays
	 * petListStart[i] to petListEnd[i], and other modes play sportListStart[i] to sportListEnd[i].
	 */
	private final int[] petListStart = new int[]{1000, 14000, 25000, 36000, 40000};
	private final int[] petListEnd = new int[]{12000, 24000, 34000, 39000, 46000};
	private final int[] sportListStart = new int[]{26000, 120000, 54000, 3000, 90000};
	private final int[] sportListEnd = new int[]{50000, 160000, 88000, 22000, 110000};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.pet_view);
		setUI();
		movie = getIntent().getStringExtra("movie");
		gold = getIntent().getIntExtra("gold", 0);
		new DecryptThread().start();
		GoogleTracker.run(this, "UA-00000000-0", "MAIN/STAGE/PET/"+movie);
	}
	
	/**
	 * Overridden so the frame timer stops whenever the activity finishes, including through the
	 * back key and the rooting check.
	 */
	@Override
	public void finish() {
		if( frameTimer != null ){ 
			frameTimer.cancel(); 
		}
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Starts the spinner again on each focus gain; startAni takes its pivot from
			// imgLoading's current size.
			startAni();
			// Ends the activity with a toast when RootingHelper reports rooting.
			if(RootingHelper.isRooting()){
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class DecryptThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Runs off the main thread; initVideo, which touches views, is posted back through
			// handler only after openMovie returns.
			MovieUtil.openMovie(movie, PetViewActivity.this);
			handler.post( new Runnable() {
				@Override
				public void run() {
					initVideo();
				}
			});
		}
	}

	private void initVideo(){
		video = (VideoView) findViewById(R.id.video);

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// If playback reaches the end of the file before targetTime, the buttons come back
				// here instead.
				enableAllButton(true);
			}
		});
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A preparation that completes after finishing has begun neither starts the timer
				// nor plays.
				if(!PetViewActivity.this.isFinishing()){
					layoutLoading.setVisibility(View.GONE);
					startTimer();
					if( mp != null ) { mp.start(); }
					// Second call of setUI: video is now set, so the buttons get wired and shown.
					setUI();
				}
			}
		});
		// The path comes from MovieUtil.getSavePath for the same name that openMovie was given.
		video.setVideoPath(MovieUtil.getSavePath(movie, this));
	}
	
	private void startTimer(){
		TimerTask frameTimerTask = new TimerTask(){
			public void run(){
				frameTimerHandler.sendMessage(new Message());
			}
		};
		// A daemon timer, so it does not keep the process alive; ticks arrive through
		// frameTimerHandler to reach the views on the main thread. A video prepared again
		// replaces the timer of the last preparation.
		if( frameTimer != null ){
			frameTimer.cancel();
		}
		frameTimer = new Timer(true);
		frameTimer.schedule(frameTimerTask, 20, 20);
	}
	
	
	private Handler frameTimerHandler = new Handler(){
		public void handleMessage(Message msg){
			// Checked every 20 ms on the main thread and stops 400 ms early, so petListEnd[0] =
			// 12000 pauses at 11600 or later. While paused, the check keeps passing on later
			// ticks, which only repeats the pause and re-enable.
			if( video.getCurrentPosition()+400 >= targetTime ){
				video.pause();
				enableAllButton(true);
			}
		}
	};
	
	private void setUI(){
		layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
		imgLoading = (ImageView) findViewById(R.id.imgLoading);
		
    	btnPet1 = (Button) findViewById(R.id.btnPet1); 
    	btnPet2 = (Button) findViewById(R.id.btnPet2); 
    	btnPet3 = (Button) findViewById(R.id.btnPet3); 
    	btnPet4 = (Button) findViewById(R.id.btnPet4); 
    	btnPet5 = (Button) findViewById(R.id.btnPet5); 
    	
    	// Pet mode draws buttons 1 to 5 with pet drawables 1, 5, 3, 4, 2; other modes use sport
    	// drawables 2, 5, 3, 1, 4.
    	if( gold == -150 ){
    		btnPet1.setBackgroundResource(R.drawable.style_petmode_btn_pet_1);
    		btnPet2.setBackgroundResource(R.drawable.style_petmode_btn_pet_5);
    		btnPet3.setBackgroundResource(R.drawable.style_petmode_btn_pet_3);
    		btnPet4.setBackgroundResource(R.drawable.style_petmode_btn_pet_4);
    		btnPet5.setBackgroundResource(R.drawable.style_petmode_btn_pet_2);
    	} else {
    		btnPet1.setBackgroundResource(R.drawable.style_petmode_btn_sport_2);
    		btnPet2.setBackgroundResource(R.drawable.style_petmode_btn_sport_5);
    		btnPet3.setBackgroundResource(R.drawable.style_petmode_btn_sport_3);
    		btnPet4.setBackgroundResource(R.drawable.style_petmode_btn_sport_1);
    		btnPet5.setBackgroundResource(R.drawable.style_petmode_btn_sport_4);
    	}

    	// The call from onCreate leaves the buttons hidden and unwired; the one from onPrepared
    	// shows them once there is a video to play.
    	if( video == null ) return;

    	enableButton(btnPet1);
    	enableButton(btnPet2);
    	enableButton(btnPet3);
    	enableButton(btnPet4);
    	enableButton(btnPet5);
	}
	
	private void enableButton(Button btn){
		btn.setOnClickListener(this);
		btn.setVisibility(View.VISIBLE);
	}
	
    /**
     * Disabled buttons also fade their backgrounds to alpha 100 of 255; enabling restores full
     * opacity.
     */
    private void enableAllButton(boolean mode){
    	btnPet1.setEnabled(mode);
    	btnPet2.setEnabled(mode);
    	btnPet3.setEnabled(mode);
    	btnPet4.setEnabled(mode);
    	btnPet5.setEnabled(mode);

    	if( mode ){
    		btnPet1.getBackground().setAlpha(255);
        	btnPet2.getBackground().setAlpha(255);
        	btnPet3.getBackground().setAlpha(255);
        	btnPet4.getBackground().setAlpha(255);
        	btnPet5.getBackground().setAlpha(255);
    	} else {
    		btnPet1.getBackground().setAlpha(100);
        	btnPet2.getBackground().setAlpha(100);
        	btnPet3.getBackground().setAlpha(100);
        	btnPet4.getBackground().setAlpha(100);
        	btnPet5.getBackground().setAlpha(100);
    	}
    }    
    
    private void startAni(){
		// The pivot is the centre of imgLoading. Each 5 s turn ends in onAnimationEnd, which
		// starts a new one, so the spinner keeps turning.
		RotateAnimation ani = new RotateAnimation(0, 360, imgLoading.getWidth()/2, imgLoading.getHeight()/2);
		ani.setDuration(5000);
		ani.setAnimationListener(aniHandler);
		imgLoading.setAnimation(ani);
	}

	private Animation.AnimationListener aniHandler = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			startAni();
		}
	};
    
    /**
     * tab chooses the message (txtGold gets msg_47) and is passed as the "tab" extra to
     * StoreActivity when the yes button is pressed.
     */
    private void showStoreDialog(final int tab){
    	CustomDialog.Builder dialog = new CustomDialog.Builder(this);
    	dialog.setTitle(getString(R.string.msg_50));
    	if( tab == R.id.txtGold ){
    		dialog.setMessage(Html.fromHtml(getString(R.string.msg_47)).toString());
    	} else {
    		dialog.setMessage(Html.fromHtml(getString(R.string.msg_48)).toString());
    	}
    	dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Intent intent = new Intent(PetViewActivity.this, StoreActivity.class);
    			intent.putExtra("tab", tab);
    			startActivity(intent);
    			dialog.dismiss();
    		}
    	});
    	dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	
    	// The free-charge button, which opens the TnkSession ad list, is added only when
    	// DomainConfig.USE_TnkSDK() is true.
    	if( DomainConfig.USE_TnkSDK() ){
    		dialog.setNeutralButton(R.drawable.style_freecharge_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	TnkSession.showAdList(PetViewActivity.this);
                    dialog.dismiss();
                }
            });
    	}
    	dialog.create().show();
    }

	public void onClick(View view) {
		SoundHelper.getInstance().playEft(this, R.raw.click);
		// Buttons are disabled first so that no second segment starts while one plays; the frame
		// handler or the short-gold branch re-enables them.
		enableAllButton(false);
		switch(view.getId()){
		case R.id.btnPet1:
			if( gold == -150 ){
				video.seekTo( petListStart[0] );
				targetTime = petListEnd[0];
			} else {
				video.seekTo( sportListStart[0] );
				targetTime = sportListEnd[0];
			}
			break;
		case R.id.btnPet2:
			if( gold == -150 ){
				video.seekTo( petListStart[1] );
				targetTime = petListEnd[1];
			} else {
				video.seekTo( sportListStart[1] );
				targetTime = sportListEnd[1];
			}
			break;
		case R.id.btnPet3:
			if( gold == -150 ){
				video.seekTo( petListStart[2] );
				targetTime = petListEnd[2];
			} else {
				video.seekTo( sportListStart[2] );
				targetTime = sportListEnd[2];
			}
			break;
		case R.id.btnPet4:
			if( gold == -150 ){
				video.seekTo( petListStart[3] );
				targetTime = petListEnd[3];
			} else {
				video.seekTo( sportListStart[3] );
				targetTime = sportListEnd[3];
			}
			break;
		case R.id.btnPet5:
			if( gold == -150 ){
				video.seekTo( petListStart[4] );
				targetTime = petListEnd[4];
			} else {
				video.seekTo( sportListStart[4] );
				targetTime = sportListEnd[4];
			}
			break;
		}
	
		// The price is gold*-1. With gold = -150, a balance below 150 re-enables the buttons and
		// opens the store dialog. Any other balance is charged by appendGold adding -150, and
		// playback then starts from the position seeked to above.
		if( GoldData.getGold(this) < gold*-1 ){
			enableAllButton(true);
			showStoreDialog(R.id.txtGold);
		} else {
			GoldData.appendGold( this, gold );
			video.start();
			Toast.makeText(this, gold+"G"+getString(R.string.msg_1), Toast.LENGTH_SHORT).show();
		}
	}

}
