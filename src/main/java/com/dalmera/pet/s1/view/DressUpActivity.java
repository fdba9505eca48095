/*
 * Shows a spinning loading image while applying the selected dress, then leaves. onCreate reads
 * the goStage extra and calls run, which calls DressData.dressUp and starts ChangeDressUpThread.
 * That thread calls MovieUtil.deleteLastFile and then posts to the main-thread handler, which
 * waits one second, opens StageActivity only when goStage is true, and finishes.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmera.pet.s1.data.DressData;
import com.dalmera.pet.s1.util.MovieUtil;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;

public class DressUpActivity extends Activity {

	private Handler handler = new Handler();
	private ImageView imgLoading = null;
	
	/**
	 * Read from the "goStage" extra and false when absent; DressRoomActivity starts this activity
	 * without it.
	 */
	private boolean goStage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dress_up);
		
        Log.w("PRITERIX", "DressUpActivity");
        
		goStage = getIntent().getBooleanExtra("goStage", false);
		GoogleTracker.run(this, "UA-00000000-0", "MAIN/DRESS_UP");
		
        imgLoading = (ImageView)findViewById(R.id.imgLoading);
		run();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus) {
			startAni();
			
			if(RootingHelper.isRooting()) {
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT ).show();
				finish();
			}
		}
	}
	
	private void startAni() {
		// Pivots at the image's centre from its current width and height, which are read on focus
		// gain after layout. onAnimationEnd calls this again, so the five-second full turn repeats
		// until the activity ends.
		RotateAnimation ani = new RotateAnimation(0, 360, imgLoading.getWidth()/2, imgLoading.getHeight()/2);
		ani.setDuration(5000);
		ani.setAnimationListener(aniHandler);
		imgLoading.setAnimation(ani);
	}

	private Animation.AnimationListener aniHandler = 
			new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				startAni();
			}
	};
	
	private void run() {
		DressData.dressUp(this);
		new ChangeDressUpThread().start();
	}
	
	class ChangeDressUpThread extends Thread {
		@Override
		public void run() {
			super.run();

			MovieUtil.deleteLastFile(DressUpActivity.this);
			// handler was created on the main thread, so this Runnable, including its one-second
			// sleep, runs there after the file deletion finishes.
			handler.post(new Runnable(){
				public void run() {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(goStage) 
						startActivity(new Intent(DressUpActivity.this, StageActivity.class));
					
					finish();
				}
			});
		}
	}
}
