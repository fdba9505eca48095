/*
 * Drives the balloon game through its activity and its Stage view. Balloons come from the frame
 * handler or from addBalloon, rise as the stage is drawn, and are popped by taps. Games.tick,
 * Games.draw and Games.touch set the pace of handlers, frames and touches, so the counts in each
 * test are exact. The pop and escape helpers each spend one balloon; the tests check score,
 * streak, lives, speed, and the three stages with their clips and results.
 */
package com.dalmera.pet.s1.minigame.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.dalmera.pet.s1.minigame.Games;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.balloon.data.Balloon;
import com.dalmera.pet.s1.minigame.balloon.view.Stage;

@RunWith(RobolectricTestRunner.class)
public class BalloonTest {
	private BalloonActivity a;
	private Stage stage;

	@Before
	public void start() {
		Games.setUp(true);
		a = Games.open(BalloonActivity.class);
		stage = (Stage) a.findViewById(R.id.stage);
	}

	@After
	public void end() {
		a.finish();
	}

	@SuppressWarnings("unchecked")
	private List<Balloon> balloons() {
		// The stage keeps its balloons in a field named list; the helpers treat the last element
		// as the newest balloon.
		return (List<Balloon>) Games.get(stage, "list");
	}

	/**
	 * A down then an up at one point make one tap; idling the main looper runs what the tap posted
	 * before the caller checks the list or the points.
	 */
	private void tap(float x, float y) {
		Games.touch(stage, MotionEvent.ACTION_DOWN, x, y);
		Games.touch(stage, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pop() {
		stage.addBalloon();
		Balloon b = balloons().get(balloons().size() - 1);
		// Balloon y grows as the balloon rises, so it counts up from the bottom: height minus y
		// gives the screen row, and 50 px is added to x and to that row.
		tap(b.getX() + 50, stage.getHeight() - b.getY() + 50);
	}

	private void escape() {
		stage.addBalloon();
		// Draws one frame at a time until the list is empty, capped at 1000 frames so a balloon
		// that never leaves cannot hang the test; after the frame tick that follows, the lost life
		// shows.
		for (int i = 0; i < 1000 && !balloons().isEmpty(); i++) Games.draw(stage, 1);
		Games.tick(a, "frameTimerHandler");
	}

	@Test
	public void balloonsRiseATapPopsOneFivePopsScoreAndTheResultReturnsTheScoreAsExp() {
		assertEquals(R.raw.balloon_bg, Games.bgm());
		assertEquals("/sdcard/data/com.dalmera.pet/s1/m_game_game_0001.mp4.rox",
				shadowOf((VideoView) a.findViewById(R.id.gameVideo)).getVideoPath());
		assertEquals("60", Games.text(a, R.id.txtMiniGameStageTimer));

		// level 0: a balloon every 100 / 2 frames
		Games.set(a, "frameCount", 0);
		for (int i = 0; i < 49; i++) Games.tick(a, "frameTimerHandler");
		assertTrue(balloons().isEmpty());
		Games.tick(a, "frameTimerHandler");
		assertEquals(1, balloons().size());
		Balloon b = balloons().get(0);
		float y = b.getY();
		Games.draw(stage, 3);
		assertTrue(b.getY() > y);
		// The first pop of a streak scores nothing, so the points stay at 0.
		tap(b.getX() + 50, stage.getHeight() - b.getY() + 50);
		assertTrue(balloons().isEmpty());
		assertEquals("0", Games.text(a, R.id.txtMiniGamePoint));

		// These four pops make five in a row, counting the tap above, and the fifth is the first
		// to score: 3 points.
		for (int i = 0; i < 4; i++) pop();
		assertEquals("3", Games.text(a, R.id.txtMiniGamePoint));
		assertEquals(50, Games.get(stage, "levelSpeed"));

		// Three escapes spend the three hearts checked in the lives test; after them Games.ok
		// confirms the result, and the exp equals the 3 points.
		for (int i = 0; i < 3; i++) escape();
		Games.ok();
		assertEquals(3, Games.result(a, "exp"));
	}

	@Test
	public void aMissBreaksTheStreak() {
		for (int i = 0; i < 4; i++) pop();
		// A tap far outside the stage hits no balloon and resets the streak: the next four pops
		// earn nothing, and only the fifth after the miss scores 3.
		tap(-500, -500);
		for (int i = 0; i < 4; i++) pop();
		assertEquals("0", Games.text(a, R.id.txtMiniGamePoint));
		pop();
		assertEquals("3", Games.text(a, R.id.txtMiniGamePoint));
	}

	@Test
	public void anEscapedBalloonCostsOneOfThreeLives() {
		// One heart sign is shown for each life left.
		assertEquals("\u2665\u2665\u2665", Games.text(a, R.id.txtMiniGameLife));
		escape();
		assertEquals("\u2665\u2665", Games.text(a, R.id.txtMiniGameLife));
		assertTrue(a.findViewById(R.id.stage).isEnabled());
	}

	@Test
	public void afterTwentySpeedUpsTheFastestBalloonStillRisesAndEscapes() {
		// The loop adds balloons until one comes up with a speed field of 0, whatever number of
		// tries that takes; a single frame must then carry that balloon off the list.
		for (int i = 0; i < 20; i++) stage.levelSpeedUp();
		Balloon b;
		do {
			stage.addBalloon();
			b = balloons().get(balloons().size() - 1);
		} while ((Integer) Games.get(b, "speed") != 0);
		Games.draw(stage, 1);
		assertFalse(balloons().contains(b));
	}

	@Test
	public void threeStagesOfTwentySecondsEachWithItsOwnClip() {
		VideoView video = (VideoView) a.findViewById(R.id.gameVideo);
		// Each stage is 20 stage-timer ticks, so the timer reads 40 after level 1 and 20 after
		// level 2. The level-up image shows, and 3 s of looper time later the clip numbered level
		// + 1 is playing.
		for (int level = 1; level <= 2; level++) {
			for (int i = 0; i < 20; i++) Games.tick(a, "stageTimerHandler");
			assertEquals(String.valueOf(60 - 20 * level), Games.text(a, R.id.txtMiniGameStageTimer));
			assertEquals(R.drawable.balloon_levelup, Games.background(a, R.id.imgMiniGameEffect));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Games.noTimers(a);
			assertEquals("/sdcard/data/com.dalmera.pet/s1/m_game_game_000" + (level + 1) + ".mp4.rox", shadowOf(video).getVideoPath());
		}
		// The last 20 ticks end the third stage with no points scored, so the exp comes back as 0.
		for (int i = 0; i < 20; i++) Games.tick(a, "stageTimerHandler");
		Games.ok();
		assertEquals(0, Games.result(a, "exp"));
	}
}
