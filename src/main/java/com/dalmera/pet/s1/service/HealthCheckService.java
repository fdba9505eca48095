/*
 * Posts a recurring health reminder notification while pushes are enabled. Each start checks
 * PushEnableData: if it is on, a daemon Timer fires every four hours and its task hands a message
 * to the handler, which builds the notification from ConditionData's top health entry; if it is
 * off, the service stops. onDestroy cancels the timer, which ends the reminders.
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

import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.PushEnableData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.dalmera.pet.s1.object.HealthObject;
import com.priterix.util.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class HealthCheckService extends Service {

	
	private Timer timer;
	/**
	 * Built on the thread that creates the service, so the timer thread only enqueues a message
	 * and sendNoti runs on the handler's thread.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sendNoti();
		}
	};
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is driven only by start requests.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("PRITERIX", "onStart ------------------------------------------------");
		initTimer();
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.e("PRITERIX", "onDestroy ------------------------------------------------");
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		super.onDestroy();
	}
	
	private void initTimer() {
		
		if (PushEnableData.getPush(this)) {
			final TimerTask recTask = new TimerTask() {

				@Override
				public void run() {
					timerHandler.sendMessage(new Message());
				}

			};		
			// Four hours in ms is 1000*60*60*4 = 14,400,000, within int range; the first reminder
			// also waits this long rather than coming at start.
			long delay =  1000 * 60 * 60 * 4;
			long period = 1000 * 60 * 60 * 4;
			// A second start replaces the timer, so the one it had is cancelled first.
			if (timer != null) timer.cancel();
			// Daemon thread, so the timer by itself does not hold the VM open.
			timer = new Timer(true);
			timer.schedule(recTask, delay, period);
		}
		else {
			// With pushes disabled no timer is created, and the service stops itself; its onDestroy
			// cancels a timer left from an earlier start.
			stopSelf();
		}
	}
	
	private void sendNoti() {
		String title = getString(R.string.push_health_title);
		String msg = null;
		// Fallback text chosen by the parity of the current millisecond count, splitting between
		// messages 5 and 6.
		if ((new Date().getTime() % 2) == 0)
			msg = getString(R.string.push_health_msg_5);
		else
			msg = getString(R.string.push_health_msg_6);
		HealthObject object = ConditionData.getTopHealth(this);
		// Only a top value of at least 50 lets category 1 to 4 pick a specific message; other
		// categories keep the fallback. Example: category 3 at 60 gives msg_1, while at 40 it
		// keeps the fallback.
		if (object.value >= 50) {
			switch (object.category) {
			case 1 : msg = getString(R.string.push_health_msg_4); break;
			case 2 : msg = getString(R.string.push_health_msg_2); break;
			case 3 : msg = getString(R.string.push_health_msg_1); break;
			case 4 : msg = getString(R.string.push_health_msg_3); break;
			}
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, new Intent(this.getApplicationContext(), PetS1Activity.class), 0);
		Notification notification = new Notification(R.drawable.ic_launcher, msg, System.currentTimeMillis());
		notification.setLatestEventInfo(this.getApplicationContext(), title, msg, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 10042 (1004*10+2), so each reminder replaces the previous one instead of
		// stacking.
		manager.notify(1004 * 10 + 2, notification);
	}
}
