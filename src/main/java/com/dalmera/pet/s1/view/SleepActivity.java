/*
 * Runs a pet's sleep, counting down to the end time stored in SleepData while a sleep movie plays.
 * onCreate must call setData before starting DecryptThread, because the thread opens the movie
 * named there and then posts playVideo back to the main thread. A one-second Timer feeds
 * timerHandler, which redraws the countdown and, once the end time passes, applies the stored
 * hunger and tried values to ConditionData and clears SleepData. The user can end early by paying
 * gold, which applies the same stored values, or by giving up, which applies fixed gains chosen by
 * the time slept. Every exit goes through finish, which stops the timer and returns to
 * PetS1Activity.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.dalmera.pet.s1.util.MovieUtil;
import com.priterix.util.FormatHelper;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.TnkSession;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SleepActivity extends Activity implements View.OnClickListener {
	private VideoView video;
	private LinearLayout layoutTime;
	private LinearLayout layoutBtn;

	/**
	 * File name of the sleep movie, set in setData and read by DecryptThread and playVideo.
	 */
	private String movie;
	/**
	 * end is the absolute end time in milliseconds; last is reused as a duration (time left or
	 * time slept); temp holds the current time at each tick or click.
	 */
	private Date end;
	private Date last;
	private Date temp;

	/**
	 * Daemon timer, so its thread does not keep the process alive; finish cancels it.
	 */
	private Timer timer;
	private Handler handler = new Handler();
	/**
	 * This handler is made when the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread even though the TimerTask posts from the timer thread.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			temp = new Date();
			// Example: 5,025,000 ms left shows hours 1, minutes 23 (83 % 60) and seconds 45.
			last = new Date(end.getTime() - temp.getTime());

			// the remaining time is held in a Date; hours and minutes are counted from its milliseconds
			((TextView) findViewById(R.id.txtHour)).setText(String.valueOf(last.getTime() / 3600000));
			((TextView) findViewById(R.id.txtMinute)).setText(String.format("%02d", last.getTime() / 60000 % 60));
			((TextView) findViewById(R.id.txtSec)).setText(String.format("%02d", last.getSeconds()));

			// At or after the end time, the rewards stored in SleepData are applied once and
			// cleared before finish cancels the timer.
			if (end.getTime() <= temp.getTime()) {
				ConditionData.appendHunger(SleepActivity.this, (int) SleepData.getHunger(SleepActivity.this));
				ConditionData.appendTried(SleepActivity.this, (int) SleepData.getTried(SleepActivity.this));
				SleepData.clear(SleepActivity.this);

				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep);
		
		GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/SLEEP");

		setUI();
		setData();
		setTimer();
		new DecryptThread().start();
	}

	@Override
	public void finish() {
		
		// timer is null until setTimer has run, so this guards a finish that comes earlier, such
		// as from the rooting check.
		if(timer != null)
			timer.cancel();
		
		Intent intent = new Intent(this, PetS1Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intro", false);
		startActivity(intent);
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && RootingHelper.isRooting()) {
			Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onStart() {
		stopService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
		super.onStart();
	}

	@Override
	protected void onPause() {
		startService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The default back handling calls finish, so the screen closes but SleepData is left in
		// place and the sleep continues.
		super.onBackPressed();
	}

	private void setUI() {
		video = (VideoView) findViewById(R.id.video);
		((ImageButton) findViewById(R.id.btnReveille)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnGiveUp)).setOnClickListener(this);
		layoutTime = (LinearLayout) findViewById(R.id.layoutTime);
		layoutBtn = (LinearLayout) findViewById(R.id.layoutBtn);
		// The countdown and the wake and give-up buttons stay hidden until the movie is ready or
		// fails.
		layoutTime.setVisibility(View.INVISIBLE);
		layoutBtn.setVisibility(View.INVISIBLE);
	}

	private void playVideo() {

		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("PRITERIX", "what : " + what + " / extra : " + extra);
				// Without the movie the time and the buttons still show, so the user can wake or give up.
				layoutTime.setVisibility(View.VISIBLE);
				layoutBtn.setVisibility(View.VISIBLE);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// DecryptThread can finish after the activity has begun closing; this check keeps
				// a closing screen from starting playback or showing its controls.
				if (!isFinishing()) {
					if (mp != null)
						mp.start();
					layoutTime.setVisibility(View.VISIBLE);
					layoutBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		// The controls stay invisible until onPrepared or onError, so waking or giving up is only
		// possible once the video is ready or has failed.
		video.setVideoPath(MovieUtil.getSavePath(movie, this));
	}

	private void setData() {
		// For example, type 0 gives "m_game_rest_0001".
		movie = "m_game_rest_000" + (SleepData.getType(this) + 1L); // movie no는 1부터 시작
		end = new Date(SleepData.getEnd(this));
	}

	private void setTimer() {
		TimerTask recTask = new TimerTask() {
			public void run() {
				timerHandler.sendMessage(new Message());
			}
		};
		timer = new Timer(true);
		// The first tick comes after one second, then one every second; the Message carries no
		// data because the handler only reads the clock.
		timer.schedule(recTask, 1000, 1000);
	}

	/**
	 * Holds the wake or give-up dialog built in onClick; showStoreDialog uses a local of the same
	 * name, not this field.
	 */
	private CustomDialog.Builder dialog;

	private void showStoreDialog(final int tab) {
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle(getString(R.string.msg_50));		
		// The tab id picks the message and is passed to StoreActivity as the "tab" extra.
		if (tab == R.id.txtGold)
			dialog.setMessage(Html.fromHtml(getString(R.string.msg_47)).toString());
		else
			dialog.setMessage(Html.fromHtml(getString(R.string.msg_48)).toString());

		dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(SleepActivity.this, StoreActivity.class);
				i.putExtra("tab", tab);
				startActivity(i);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// The free-charge button that opens the Tnk ad list appears only when
		// DomainConfig.USE_TnkSDK() is true.
		if (DomainConfig.USE_TnkSDK()) {
			dialog.setNeutralButton(R.drawable.style_freecharge_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					TnkSession.showAdList(SleepActivity.this);
					dialog.dismiss();
				}
			});
		}
		
		dialog.create().show();
	}

	@Override
	public void onClick(View view) {
		SoundHelper.getInstance().playEft(this, R.raw.click);
		// temp is taken once per click, so both buttons measure time against the moment of the
		// click.
		temp = new Date();

		switch (view.getId()) {
		case R.id.btnReveille:
			int gold;
			last = new Date(end.getTime() - temp.getTime()); // temp라는 변수는 재사용을 위해서 front 버튼 클릭 시점 현재의 시간 정보를 넣었음
			// This is the remaining time in minutes, counted from the milliseconds as in
			// timerHandler. For example, 1h20m left gives 80, which costs 6000 gold.
			int min = (int) (last.getTime() / 60000);
			if (min < 30) // 30분 미만
				gold = 2000;
			else if (30 <= min && min < 60) // 30분~1시간
				gold = 3000;
			else
				gold = 6000; // 1시간 이상

			// The price is fixed when the dialog opens, so it is not recomputed if the user waits
			// before confirming.
			dialog = new CustomDialog.Builder(this);
			dialog.setTitle(getString(R.string.msg_11));
			dialog.setMessage(Html.fromHtml(getString(R.string.msg_12_f) + FormatHelper.intToUnitOfCurrency(gold) +
											getString(R.string.msg_12_b)).toString());

			// The price is copied into a final local because the anonymous listener can only
			// capture final variables.
			final int price = gold;
			dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Without enough gold, nothing is charged or cleared and the store prompt is
					// shown instead.
					if (GoldData.getGold(SleepActivity.this) < price) {
						showStoreDialog(R.id.txtGold);
					} else {
						// The gold is subtracted before the stored sleep values are applied and
						// SleepData is cleared.
						GoldData.appendGold(SleepActivity.this, (price * -1));
						ConditionData.appendHunger(SleepActivity.this, (int) SleepData.getHunger(SleepActivity.this));
						ConditionData.appendTried(SleepActivity.this, (int) SleepData.getTried(SleepActivity.this));
						SleepData.clear(SleepActivity.this);

						dialog.dismiss();
						showMsgAndExit(FormatHelper.intToUnitOfCurrency(price) + "G" + SleepActivity.this.getString(R.string.msg_1));
					}
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
			break;

		case R.id.btnGiveUp:
			int hunger, tried = 0;

			// Give-up measures time already slept from the stored start, while waking measures
			// time still left.
			last = new Date(temp.getTime() - SleepData.getStart(this)); // temp라는 변수는 재사용을 위해서 front 버튼 클릭 시점 현재의 시간 정보를 넣었음
			min = (int) (last.getTime() / 60000);
			Log.i("PRITERIX", "min: " + min);

			// Example: 45 minutes slept falls in the 30 to 60 tier, giving hunger 15 and tried
			// -20. Giving up applies these fixed tiers, not the values stored in SleepData.
			if (min < 5) { // 5분 미만
				hunger = 0;
				tried = 0;
			} else if (5 <= min && min < 30) { // 5~30분
				hunger = 5;
				tried = -5;
			} else if (30 <= min && min < 60) { // 30분~1시간
				hunger = 15;
				tried = -20;
			} else { // 1시간 이상
				hunger = 30;
				tried = -50;
			}

			dialog = new CustomDialog.Builder(this);
			dialog.setTitle(getString(R.string.msg_13));
			dialog.setMessage(Html.fromHtml(getString(R.string.msg_14_1) + hunger +
											getString(R.string.msg_14_2) + tried +
											getString(R.string.msg_14_3)).toString());

			// The tier values are copied into final locals so the confirm listener can capture
			// them.
			final int hungerGain = hunger;
			final int triedGain = tried;
			dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ConditionData.appendHunger(SleepActivity.this, hungerGain);
					ConditionData.appendTried(SleepActivity.this, triedGain);
					SleepData.clear(SleepActivity.this);

					dialog.dismiss();
					showMsgAndExit(getString(R.string.condition_hunger) + " + " + hungerGain + "\n" + getString(R.string.condition_tried) + " + " + triedGain);
				}
			});
			dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
			break;
		}
	}

	/**
	 * Used after a confirmed wake or give-up; its OK button calls finish, which returns to the
	 * main screen.
	 */
	private void showMsgAndExit(String msg) {
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.msg_50));
		alert.setMessage(msg);

		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		alert.create().show();
	}

	class DecryptThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Opening the movie runs on this background thread, and playback is started only after
			// it returns.
			MovieUtil.openMovie(movie, SleepActivity.this);

			// handler was created on the main thread, so playVideo runs on the UI thread, where
			// VideoView must be used.
			handler.post(new Runnable() {
				@Override
				public void run() {
					playVideo();
				}
			});
		}
	}
}
