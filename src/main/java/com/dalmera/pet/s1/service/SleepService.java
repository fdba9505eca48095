/*
 * Waits for a sleep end time and posts a single notification once it has passed. A start with
 * pushes enabled reads the end time from SleepData and starts a daemon Timer that hands a message
 * to the handler every two minutes. The handler compares the current time with the end; once the
 * end is reached it sets isNoti and stops the service. onDestroy posts the notification only when
 * isNoti is set, then cancels the timer.
 */
package com.dalmera.pet.s1.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dalmera.pet.s1.data.PushEnableData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.priterix.util.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SleepService extends Service {

	/**
	 * Set only by the handler once the end is reached, so a stop caused by disabled pushes posts
	 * nothing.
	 */
	private boolean isNoti = false;

	private Timer timer;

	private Date temp;
	/**
	 * End time in epoch milliseconds, filled by setData.
	 */
	private long end;

	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			temp = new Date();
			// Checked only at two-minute ticks, so the notice can lag the end by up to two
			// minutes; an end already past triggers on the first tick.
			if (end <= temp.getTime()) {
				isNoti = true;
				// The service stops itself; its onDestroy sends the notice and cancels the timer.
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("PRITERIX", "onStart ------------------------------------------------");
		if (PushEnableData.getPush(this)) {
			setData();
			setTimer();
		}
		else {
			stopSelf();
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		Log.e("PRITERIX", "onDestroy ------------------------------------------------" + isNoti);
		if (this.isNoti) {
			sendNoti();
		}
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		super.onDestroy();
	}

	private void sendNoti() {
		String title = getString(R.string.push_sleep_title);
		String msg = null;
		// Math.random() lies in [0,1), so the expression lies in [1,5) and truncates to 1..4, and
		// every case is covered. For example, 0.6 gives 3.4, which becomes 3.
		switch ((int) ((Math.random() * 4) + 1)) {
		case 1 : msg = getString(R.string.push_sleep_msg_1); break;
		case 2 : msg = getString(R.string.push_sleep_msg_2); break;
		case 3 : msg = getString(R.string.push_sleep_msg_3); break;
		case 4 : msg = getString(R.string.push_sleep_msg_4); break;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, new Intent(SleepService.this.getApplicationContext(), PetS1Activity.class), 0);
		Notification notification = new Notification(android.R.drawable.btn_star, msg, System.currentTimeMillis());
		notification.setLatestEventInfo(SleepService.this.getApplicationContext(), title, msg, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 10041 differs from HealthCheckService's 10042, so both notices can show together.
		manager.notify(1004 * 10 + 1, notification);
	}

	private void setData() {
		// A Date round trip, so end equals the millisecond value SleepData returns.
		this.temp = new Date( SleepData.getEnd(this));
		this.end = this.temp.getTime();
	}

	private void setTimer() {
		final TimerTask recTask = new TimerTask() {

			@Override
			public void run() {
				timerHandler.sendMessage(new Message());
			}

		};

		// Two minutes, 1000*60*2 = 120,000 ms, is used for both the first check and the interval.
		long delay = 1000 * 60 * 2;
		long period = 1000 * 60 * 2;
		// A second start replaces the timer, so the one it had is cancelled first.
		if (this.timer != null) this.timer.cancel();
		this.timer = new Timer(true);
		this.timer.schedule(recTask, delay, period);
	}
}
