/*
 * Checks both notification services with push on and off. The tests send an empty message to the
 * service's timerHandler and idle the main looper instead of waiting on the Timer. Notices are
 * then read through the shadow notification manager: health notices by id 10042, sleep notices by
 * id 10041. The tests also check that without push the timer field stays null, and that a second
 * start cancels the first timer.
 */
package com.dalmera.pet.s1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.PushEnableData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.priterix.util.R;

/** HealthCheckService and SleepService; their java.util.Timers post to timerHandler, which the tests drive. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the app's notification manager, used by every test here to read notices by id.
	 */
	private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void healthNotifiesWithTheWorstNeedsMessageThatOpensTheTitle() {
		PushEnableData.setPush(app, true);
		Service service = Robolectric.buildService(HealthCheckService.class).create().startCommand(0, 1).get();
		tick(service);
		// With no hunger added, the text is msg_5 or msg_6; which of the two is not fixed here.
		assertTrue(Arrays.asList(app.getString(R.string.push_health_msg_5), app.getString(R.string.push_health_msg_6)).contains(text(10042)));

		// After 80 hunger is added, the next notice carries msg_2 under push_health_title, and its
		// content intent opens PetS1Activity.
		ConditionData.appendHunger(app, 80);
		tick(service);
		assertEquals(app.getString(R.string.push_health_msg_2), text(10042));
		Notification note = notes.getNotification(10042);
		assertEquals(app.getString(R.string.push_health_title), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(PetS1Activity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sleepNotifiesOnceTheSleepEndHasPassed() throws Exception {
		PushEnableData.setPush(app, true);
		// The sleep end is 300 ms ahead, so the first tick posts nothing. After 400 ms of real
		// sleep, the next tick stops the service, and the sleep notice is present only once
		// destroy has run.
		SleepData.setEnd(app, System.currentTimeMillis() + 300);
		ServiceController<SleepService> sleep = Robolectric.buildService(SleepService.class).create().startCommand(0, 1);
		Service service = sleep.get();
		tick(service);
		assertEquals(0, notes.size());

		Thread.sleep(400);
		tick(service);
		assertTrue(shadowOf(service).isStoppedBySelf()); // the wake-up ends the service: the notice comes with its end
		assertEquals(0, notes.size());
		sleep.destroy();
		assertTrue(Arrays.asList(app.getString(R.string.push_sleep_msg_1),
				app.getString(R.string.push_sleep_msg_2), app.getString(R.string.push_sleep_msg_3), app.getString(R.string.push_sleep_msg_4)).contains(text(10041)));
	}

	@Test
	public void withPushOffNeitherServiceSetsItsTimer() {
		// The sleep end is already past, yet without setPush neither service creates a timer or
		// posts anything.
		SleepData.setEnd(app, System.currentTimeMillis() - 1000);
		Service health = Robolectric.buildService(HealthCheckService.class).create().startCommand(0, 1).get();
		Service sleep = Robolectric.buildService(SleepService.class).create().startCommand(0, 1).get();
		assertNull(ReflectionHelpers.getField(health, "timer"));
		assertNull(ReflectionHelpers.getField(sleep, "timer"));
		assertEquals(0, notes.size());
	}

	@Test
	public void aSecondStartCancelsTheFirstTimer() {
		PushEnableData.setPush(app, true);
		for (Class<? extends Service> type : Arrays.asList(HealthCheckService.class, SleepService.class)) {
			ServiceController<? extends Service> service = Robolectric.buildService(type).create().startCommand(0, 1);
			// The first start's Timer is kept; after the second start, scheduling on it must throw
			// IllegalStateException, which java.util.Timer does only once cancelled.
			Timer first = ReflectionHelpers.getField(service.get(), "timer");
			service.startCommand(0, 2);
			try {
				first.schedule(new TimerTask() { public void run() {} }, 60000);
				fail(type.getSimpleName() + ": the first timer still runs");
			} catch (IllegalStateException cancelled) {
			}
		}
	}

	/** What the service's timer does when its period is up. */
	private static void tick(Service service) {
		((Handler) ReflectionHelpers.getField(service, "timerHandler")).sendEmptyMessage(0);
		// Idling runs the handler's message before the caller reads notices.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return notes.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
