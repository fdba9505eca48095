/*
 * Exercises the glass game. Dirt enters the stage's garbage list from the frame handler or
 * directly, a tap wipes the cell it lands in, and the stage timer handler counts down the sixty
 * seconds and charges for dirt left. The stage is read as a grid of two columns by three rows.
 * Games.start supplies the activity so tests can pause and resume it; one test builds its own
 * activity through Robolectric to destroy it without finish.
 */
package com.dalmera.pet.s1.minigame.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Point;
import android.view.MotionEvent;

import com.dalmera.pet.s1.minigame.Games;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.glass.data.Garbage;
import com.dalmera.pet.s1.minigame.glass.view.Stage;

@RunWith(RobolectricTestRunner.class)
public class GlassTest {
	private ActivityController<GlassActivity> c;
	private GlassActivity a;
	private Stage stage;

	@Before
	public void start() {
		Games.setUp(true);
		c = Games.start(GlassActivity.class);
		a = c.get();
		stage = (Stage) a.findViewById(R.id.stage);
	}

	@After
	public void end() {
		a.finish();
	}

	@SuppressWarnings("unchecked")
	private List<Garbage> dirt() {
		return (List<Garbage>) Games.get(stage, "garbageList");
	}

	private void dirt(String... cells) {
		// The position is ignored: two entries labelled 12 at the origin are both removed by one
		// tap on cell 12.
		for (String cell : cells) dirt().add(new Garbage(new Point(0, 0), cell));
	}

	/** Taps the middle of a cell labelled column then row, lets the wipe run, then one frame tick. */
	private void wipe(String cell) {
		// Column index times half the width, plus a quarter width, is the middle of the column.
		// For example, cell 23 on a 200 x 300 stage taps x = 1 * 100 + 50 = 150 and y = 2 * 100 +
		// 50 = 250.
		float x = (cell.charAt(0) - '1') * (stage.getWidth() / 2) + stage.getWidth() / 4;
		float y = (cell.charAt(1) - '1') * (stage.getHeight() / 3) + stage.getHeight() / 6;
		Games.touch(stage, MotionEvent.ACTION_DOWN, x, y);
		Games.touch(stage, MotionEvent.ACTION_UP, x, y);
		Games.draw(stage, 20);
		Games.tick(a, "frameTimerHandler");
	}

	private void seconds(int n) {
		for (int i = 0; i < n; i++) Games.tick(a, "stageTimerHandler");
	}

	@Test
	public void dirtAppearsATapWipesItsCellAndAfterSixtySecondsTheScoreReturnsAsGold() {
		assertEquals(R.raw.glass_bg, Games.bgm());
		// 60 s left: dirt every 2 * 60 frames
		Games.set(a, "frameTimerCount", 0);
		for (int i = 0; i < 119; i++) Games.tick(a, "frameTimerHandler");
		assertTrue(dirt().isEmpty());
		Games.tick(a, "frameTimerHandler");
		assertEquals(1, dirt().size());

		wipe(dirt().get(0).getType());
		assertTrue(dirt().isEmpty());
		// A wipe pays a flat 60, however many entries the cell held.
		assertEquals("60", Games.text(a, R.id.txtMiniGamePoint));

		// After 59 seconds the timer reads 1; the 60th second ends the game, and the 60 points
		// return as gold.
		seconds(59);
		assertEquals("1", Games.text(a, R.id.txtMiniGameTimer));
		seconds(1);
		Games.ok();
		assertEquals(60, Games.result(a, "gold"));
	}

	@Test
	public void aWipeClearsOnlyItsCellForAFlatSixty() {
		dirt("12", "12", "23");
		wipe("12");
		assertEquals(1, dirt().size());
		assertEquals("23", dirt().get(0).getType());
		assertEquals("60", Games.text(a, R.id.txtMiniGamePoint));
		// Wiping a cell with no dirt scores nothing.
		wipe("11");
		assertEquals("60", Games.text(a, R.id.txtMiniGamePoint));
	}

	@Test
	public void aPauseWithoutStopStartsTheMusicAgain() {
		c.pause().resume();
		assertEquals(R.raw.glass_bg, Games.bgm());
	}

	@Test
	public void aDestroyWithoutFinishCancelsTheTimers() {
		// Built through Robolectric with focus given, so this activity's own timers are set up; it
		// is then paused, stopped and destroyed without finish.
		ActivityController<GlassActivity> real = Robolectric.buildActivity(GlassActivity.class).setup().windowFocusChanged(true);
		real.pause().stop().destroy();
		for (String timer : new String[] { "frameTimer", "stageTimer" }) {
			// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
			// so a schedule that succeeds means the timer still runs.
			try {
				((Timer) Games.get(real.get(), timer)).schedule(new TimerTask() {
					public void run() {
					}
				}, 0);
				fail(timer + " still runs");
			} catch (IllegalStateException cancelled) {
			}
		}
	}

	@Test
	public void everyThreeSecondsEachDirtLeftCostsFiftyDownToZero() {
		// Two dirt entries cost 2 * 50 every three seconds: 120 falls to 20, and the next charge
		// stops at 0 instead of -80.
		Games.set(a, "score", 120);
		dirt("11", "11");
		seconds(3);
		assertEquals("20", Games.text(a, R.id.txtMiniGamePoint));
		seconds(3);
		assertEquals("0", Games.text(a, R.id.txtMiniGamePoint));
	}
}
