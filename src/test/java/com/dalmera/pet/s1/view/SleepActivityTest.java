/*
 * Robolectric tests of the sleep screen. Each test stores a sleep record through SleepData and
 * builds SleepActivity. It then drives the screen by firing its timer handler, clicking its
 * buttons and confirming the latest dialog, and checks the condition, gold and sleep records left
 * behind. The sleep helper always stores a hunger gain of 5, a tiredness change of -30 and type 1,
 * with start and end set from the current clock so the time left is known. Every opened activity
 * is finished after the test, and the default time zone is held at UTC while a test runs.
 */
package com.dalmera.pet.s1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.priterix.util.R;

@RunWith(RobolectricTestRunner.class)
public class SleepActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every activity built by sleep is kept here so tearDown can finish it, even when an assertion
	 * fails midway.
	 */
	private final List<SleepActivity> opened = new ArrayList<SleepActivity>();
	/**
	 * The default zone as found in setUp, put back in tearDown so later tests are not left in UTC.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		// the hours of a duration once came from Date.getHours() - 9, right only in UTC+9
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Tiredness starts at 50, so the stored -30 has room to act: at the end of a sleep it
		// becomes 50 - 30 = 20.
		ConditionData.appendTried(app, 50);
	}

	@After
	public void tearDown() {
		for (SleepActivity a : opened) a.finish();
		TimeZone.setDefault(zone);
	}

	/** A sleep of type 1 that started the given minutes ago and ends in the given minutes and 30 s. */
	private SleepActivity sleep(int sleptMin, int leftMin) {
		long now = System.currentTimeMillis();
		SleepData.setHunger(app, 5);
		SleepData.setTried(app, -30);
		SleepData.setType(app, 1);
		SleepData.setStart(app, now - sleptMin * 60000L);
		// The extra 30 s keep the time left just above the whole minutes when the countdown is
		// read: 90 gives 90 min 30 s, shown as 1 h 30 min. A leftMin of -1 puts the end 30 s in
		// the past.
		SleepData.setEnd(app, now + leftMin * 60000L + 30000);
		// setup() runs the activity through create, start and resume, so its timer and video work
		// are already posted when the helper returns.
		SleepActivity a = Robolectric.buildActivity(SleepActivity.class).setup().get();
		opened.add(a);
		return a;
	}

	private static void tick(SleepActivity a) throws Exception {
		// The handler is a private field; calling handleMessage directly runs exactly one tick at
		// once, without the looper or its delays.
		Field f = SleepActivity.class.getDeclaredField("timerHandler");
		f.setAccessible(true);
		((Handler) f.get(a)).handleMessage(new Message());
	}

	private static void yes() {
		// Presses the positive button of whichever dialog the activity showed last, so the order
		// of yes() calls must follow the order of the dialogs.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
	}

	private static String text(SleepActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void playsTheRestMovieAndCountsDownTheTimeLeft() throws Exception {
		SleepActivity a = sleep(0, 90);
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.video));
		// Polls up to 100 times at 20 ms, idling the main looper each round, until the movie's
		// path has been handed to the video view.
		for (int i = 0; i < 100 && video.getVideoPath() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(video.getVideoPath(), video.getVideoPath().endsWith("/m_game_rest_0002.mp4"));
		// The prepared listener is fired by hand; the button layout is expected to show only after
		// this.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBtn).getVisibility());

		// With 90 min 30 s left, one tick must show 1 hour and 30 minutes and leave the screen
		// open.
		tick(a);
		assertEquals("1", text(a, R.id.txtHour));
		assertEquals("30", text(a, R.id.txtMinute));
		assertFalse(a.isFinishing());
	}

	@Test
	public void atTheEndTheStoredGainsAreAppliedAndTheTitleOpens() throws Exception {
		// The end lies 30 s in the past, so the first tick finds the sleep over.
		SleepActivity a = sleep(10, -1);
		tick(a);
		assertEquals(5, ConditionData.getHunger(app));
		assertEquals(20, ConditionData.getTried(app));
		// An end of 0 marks that no sleep is pending any more.
		assertEquals(0, SleepData.getEnd(app));
		assertTrue(a.isFinishing());
		assertEquals(PetS1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reveilleChargesByTheTimeLeftAndAppliesTheFullGains() {
		// Pairs of minutes left and gold charged: under 30 min costs 2000, 30 to 59 cost 3000, and
		// 60 costs 6000 (each with the extra 30 s).
		int[][] cases = { { 29, 2000 }, { 30, 3000 }, { 59, 3000 }, { 60, 6000 } };
		for (int[] c : cases) {
			ConditionData.clear(app);
			// Tops the gold up to exactly 10000, whatever the previous round left, so the charge
			// is the difference.
			GoldData.appendGold(app, 10000 - GoldData.getGold(app));
			SleepActivity a = sleep(0, c[0]);
			a.findViewById(R.id.btnReveille).performClick();
			// The first confirmation accepts the charge; the second, below, closes the result
			// dialog and finishes the screen.
			yes();
			assertEquals("left " + c[0], 10000 - c[1], GoldData.getGold(app));
			assertEquals(5, ConditionData.getHunger(app));
			assertEquals(0, SleepData.getEnd(app));
			yes();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void reveilleWithTooLittleGoldOffersTheStoreAndSleepsOn() {
		// Gold is 0 here, below even the smallest charge, so the reveille is refused and the sleep
		// end stays set.
		SleepActivity a = sleep(0, 10);
		a.findViewById(R.id.btnReveille).performClick();
		yes();
		assertEquals(0, GoldData.getGold(app));
		assertTrue(SleepData.getEnd(app) > 0);
		yes();
		// The second dialog offers the store; confirming it starts StoreActivity while the sleep
		// screen stays open.
		assertEquals(StoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}

	@Test
	public void giveUpGrantsTheSmallerGainsByTheTimeSlept() {
		// Triples of minutes slept, hunger granted and tiredness change. Tiredness starts at 60
		// (cleared, then 60 added), so 30 min slept gives hunger 15 and tiredness 60 - 20 = 40;
		// under 5 min grants nothing.
		int[][] cases = { { 4, 0, 0 }, { 5, 5, -5 }, { 30, 15, -20 }, { 60, 30, -50 } };
		for (int[] c : cases) {
			ConditionData.clear(app);
			ConditionData.appendTried(app, 60);
			SleepActivity a = sleep(c[0], 120);
			a.findViewById(R.id.btnGiveUp).performClick();
			yes();
			assertEquals("slept " + c[0], c[1], ConditionData.getHunger(app));
			assertEquals("slept " + c[0], 60 + c[2], ConditionData.getTried(app));
			assertEquals(0, SleepData.getEnd(app));
			yes();
			assertTrue(a.isFinishing());
		}
	}
}
