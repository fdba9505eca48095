/*
 * Plays the opening story as a chain of steps on the main thread. A background thread first
 * prepares two intro movies; step1 then shows a still image with a ringtone, and three seconds
 * later step2 asks the player to answer in a dialog. Confirming plays the first movie (step3),
 * whose end opens a second dialog (step4) that leads to the second movie (step5). When that ends,
 * the intro is marked seen and the dress-up screen opens. Timer and thread callbacks reach the
 * views only through the shared handler, and a loading image spins until step1 hides it.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.util.MovieUtil;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 도입부 스토리 페이지
 */
public class IntroActivity extends Activity {
	private RelativeLayout layoutLoading = null;
	private ImageView imgLoading = null;
	/**
	 * Created while the activity is built on the main thread, so it posts to that thread's looper;
	 * the timer and decrypt threads use it to run view work there.
	 */
	private Handler handler = new Handler();
	private VideoView video = null;
	private ImageView imgIntro = null;
	
	/**
	 * 초기화
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.intro);
		
		layoutLoading = (RelativeLayout)findViewById(R.id.layoutLoading);
		imgIntro = (ImageView)findViewById(R.id.imgIntro);
		imgLoading = (ImageView)findViewById(R.id.imgLoading);
		video = (VideoView)findViewById(R.id.video);
		
		// 인트로 동영상 복호화
		DecryptThread decryptThread = new DecryptThread();
		decryptThread.start();
		
		// 구글 트래커 실행
		GoogleTracker.run(this, "UA-00000000-0", "MAIN/INTRO");
	}
	
	/**
	 * 화면이 중지될 때
	 */
	@Override
	protected void onPause() {
		// 효과음 중지
		SoundHelper.getInstance().stopBGM();
		super.onPause();
	}
	
	/**
	 * back 키를 눌렀을 때
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so the loading spin restarts each time; if RootingHelper
		// reports a rooted device, a short toast is shown and the screen closes.
		if (hasFocus) {
			startAni(); // 로딩 애니매이션 처리
			// Rooting 체크
			if(RootingHelper.isRooting()){
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}
	
	/**
	 * 이벤트 핸들러 변수
	 */
	private Animation.AnimationListener aniHandler = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			startAni();
		}
	};
	
	/**
	 * 로딩 이미지 애니매이션 처리
	 */
	private void startAni() {
		// The pivot is half the image's current size in pixels, e.g. a 120x80 image turns about
		// (60,40); a new animation object is built for every turn.
		RotateAnimation ani = new RotateAnimation(0, 360, imgLoading.getWidth() / 2, imgLoading.getHeight() / 2);
		ani.setDuration(5000);
		ani.setAnimationListener(aniHandler);
		imgLoading.setAnimation(ani);
	}
	
	/**
	 * 첫번째 단계
	 */
	private void step1() {
		layoutLoading.setVisibility(View.GONE);
		imgIntro.setImageResource(R.drawable.intro_img_1);
		
		// 효과음 재생
		SoundHelper.getInstance().playBGM(this, R.raw.phonering);
		
		// A TimerTask runs on the timer's own thread, so step2 is posted back to the main thread,
		// where the dialog can be shown.
		TimerTask task = new TimerTask() {
			public void run() {
				handler.post(new Runnable(){
					public void run() {
						step2();
					}
				});
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 3000);
	}
	
	/**
	 * 두번째 단계
	 */
	private void step2() {
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.intro_1));
		alert.setIcon(R.drawable.alert_icon_call);
		alert.setMessage(Html.fromHtml(getString(R.string.intro_2)).toString());
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The ringtone started in step1 stops only once the call is answered here.
				dialog.dismiss();
				SoundHelper.getInstance().stopBGM();
				SoundHelper.getInstance().playEft(IntroActivity.this, R.raw.click);
				step3();
			}
		});
		// The dialog is shown only while the screen is still open, because the three-second timer
		// can fire after the player has left; a failure to show it is logged and the story goes no
		// further.
		if(!this.isFinishing()) {
			try {
				alert.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 세번째 단계
	 */
	private void step3() {
		// 동영상 설정
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Playback waits until the movie is prepared and hides the still image only then, so
			// the image covers the screen until the first frame can play; a closing screen skips
			// playback.
			public void onPrepared(MediaPlayer mp) {
				if(!IntroActivity.this.isFinishing()) {
					imgIntro.setVisibility(View.GONE);
					if(mp != null) mp.start();
				}
			}
		});
		
		// 종료시 이벤트
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				step4();
			}
		});

		// 동영상 출력
		video.setVideoPath(MovieUtil.getSavePath("m_intro_0002", this));
	}
	
	/**
	 * 네번째 단계
	 */
	private void step4() {
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.intro_4));
		alert.setMessage(Html.fromHtml(getString(R.string.intro_3)).toString());
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				SoundHelper.getInstance().playEft(IntroActivity.this, R.raw.click);
				step5();
			}
		});
		if(!this.isFinishing()) {
			try {
				alert.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 다섯번째 단계
	 */
	private void step5() {
		// 동영상 설정
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(final MediaPlayer mp) {
				// Playback starts at once; 200 ms later, on the main thread, it pauses, the
				// doorbell effect is played twice and playback resumes.
				mp.start();
				
				// 딜레이 처리
				TimerTask task = new TimerTask() {
					public void run() {
						handler.post(new Runnable(){
							public void run() {
								video.pause();
								SoundHelper.getInstance().playEft(IntroActivity.this, R.raw.doorbell);
								SoundHelper.getInstance().playEft(IntroActivity.this, R.raw.doorbell);
								video.start();
							}
						});
					}
				};
				Timer timer = new Timer();
				timer.schedule(task, 200);
			}
		});
		
		// 종료시 이벤트
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				// Marks the intro as seen with value 1 through LevelData, then opens the dress-up
				// screen with goStage true and closes this one, so back does not return to the
				// intro.
				mp.stop();
				LevelData.setIntro(IntroActivity.this, 1);
				Intent intent = new Intent(IntroActivity.this, DressUpActivity.class);
				intent.putExtra("goStage", true);
				startActivity(intent);
				finish();
			}
		});
		
		// 동영상 출력
		video.setVideoPath(MovieUtil.getSavePath("m_intro_0003", this));
	}
	
	/**
	 * 동영상을 복호화하는 쓰레드
	 */
	class DecryptThread extends Thread {
		public void run() {
			
			// Both movies are opened before any step runs, skipping that work if the screen is
			// already closing; step1 is posted either way, and its own check stops it on a closed
			// screen.
			super.run();
			// 동영상 복호화
			if(!IntroActivity.this.isFinishing()) {
				MovieUtil.openMovie("m_intro_0002", IntroActivity.this);
				MovieUtil.openMovie("m_intro_0003", IntroActivity.this);
			}
			// 첫번째 단계 스타트
			handler.post(new Runnable(){
				public void run() {
					try {
						// The sleep runs inside the posted runnable, so it holds the main thread
						// for one second before step1.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A screen closed meanwhile starts no story, so no ringtone plays after it.
					if(!IntroActivity.this.isFinishing()) step1();
				}
			});
		}
	}
	
}
