/*
 * Plays the paparazzo game by writing the viewfinder position straight into the stage's
 * currentPoint and clicking the stage to shoot. The offset from centerPoint decides the outcome:
 * near shots score, the nearest also swap the photo, and misses and round timeouts cost points. A
 * round lasts eight stage-timer ticks, one second of looper time clears a round's effect, and the
 * score returns as gold after sixty seconds.
 */
package com.dalmera.pet.s1.minigame.paparazzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dalmera.pet.s1.minigame.Games;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.paparazzo.view.Stage;

@RunWith(RobolectricTestRunner.class)
public class PaparazzoTest {
	private ActivityController<PaparazzoActivity> c;
	private PaparazzoActivity a;
	private Stage stage;

	@Before
	public void start() {
		Games.setUp(true);
		c = Games.start(PaparazzoActivity.class);
		a = c.get();
		stage = (Stage) a.findViewById(R.id.stage);
	}

	@After
	public void end() {
		a.finish();
	}

	/** Puts the viewfinder dx, dy px off the centre and shoots. */
	private void shoot(int dx, int dy) {
		Point centre = (Point) Games.get(stage, "centerPoint");
		// dy is subtracted, so a positive dy moves the viewfinder up the screen.
		Games.set(stage, "currentPoint", new Point(centre.x + dx, centre.y - dy));
		stage.performClick();
	}

	private int photos() {
		// stageBgList loses one entry each time a great shot takes a new photo from it.
		return ((List<?>) Games.get(a, "stageBgList")).size();
	}

	private void nextRound() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aCentredShotScoresAndShowsANewPhotoAndAfterSixtySecondsTheScoreReturnsAsGold() {
		assertEquals(R.raw.paparazzi_bg, Games.bgm());
		int photos = photos();
		Drawable photo = stage.getDrawable();
		Games.draw(stage, 5);

		// Offsets of 4 and 6 make a great shot: 80 points, the great image, the shutter box, and a
		// new photo.
		shoot(4, 6);
		assertEquals("80", Games.text(a, R.id.txtMiniGamePoint));
		assertEquals(R.drawable.paparazzo_great, Games.background(a, R.id.imgMiniGameEffect));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgShutterBox).getVisibility());
		assertEquals(photos - 1, photos());
		assertNotSame(photo, stage.getDrawable());
		nextRound();
		assertEquals(View.GONE, a.findViewById(R.id.imgMiniGameEffect).getVisibility());

		for (int i = 0; i < 60; i++) Games.tick(a, "stageTimerHandler");
		Games.ok();
		// the round's 8 s ran out once on the way: -40
		assertEquals(40, Games.result(a, "gold"));
	}

	@Test
	public void underTwentyPxScoresAMissCostsFortyAndEveryFourthHitHardensTheViewfinder() {
		Drawable photo = stage.getDrawable();
		// Offsets of 10 and 9 still score 80, as a plain success that keeps the photo; -12 and 8
		// miss for -40, and two more misses from 40 stop at 0.
		shoot(10, 9);
		assertEquals("80", Games.text(a, R.id.txtMiniGamePoint));
		assertEquals(R.drawable.paparazzo_success, Games.background(a, R.id.imgMiniGameEffect));
		assertSame(photo, stage.getDrawable());
		nextRound();

		shoot(-12, 8);
		assertEquals("40", Games.text(a, R.id.txtMiniGamePoint));
		assertEquals(R.drawable.paparazzo_failed, Games.background(a, R.id.imgMiniGameEffect));
		nextRound();

		shoot(0, 30);
		shoot(30, 0);
		assertEquals("0", Games.text(a, R.id.txtMiniGamePoint));
		nextRound();

		// Hits count across the misses: the first hit and these two make three, with level still
		// 1, and the fourth hit raises it to 2.
		for (int i = 0; i < 2; i++) {
			shoot(10, 9);
			nextRound();
		}
		assertEquals(1, Games.get(stage, "level"));
		shoot(10, 9);
		assertEquals(2, Games.get(stage, "level"));
	}

	@Test
	public void theRoundHoldsThroughAGreatShotsEffectAndRunsAgainAfterAPauseWithoutStop() {
		shoot(4, 6);
		// While the great shot's effect shows, a tap and a stage tick leave the 80 points and the
		// round timer's 8 unchanged.
		Games.touch(stage, MotionEvent.ACTION_DOWN, 1, 1);
		Games.touch(stage, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Games.tick(a, "stageTimerHandler");
		assertEquals("80", Games.text(a, R.id.txtMiniGamePoint));
		assertEquals("8", Games.text(a, R.id.txtMiniGameStageTimer));
		nextRound();

		// Once the round has ended, a pause and resume without stop leave the stage enabled, and
		// the next tick counts the round down to 7.
		c.pause().resume();
		assertTrue(stage.isEnabled());
		Games.tick(a, "stageTimerHandler");
		assertEquals("7", Games.text(a, R.id.txtMiniGameStageTimer));
	}

	@Test
	public void aRoundTimesOutAfterEightSeconds() {
		// Seven ticks bring the 8 s round down to 1, and the eighth times it out: 100 falls to 60,
		// and the 60 s game timer reads 52.
		Games.set(a, "score", 100);
		for (int i = 0; i < 7; i++) Games.tick(a, "stageTimerHandler");
		assertEquals("1", Games.text(a, R.id.txtMiniGameStageTimer));
		Games.tick(a, "stageTimerHandler");
		assertEquals("60", Games.text(a, R.id.txtMiniGamePoint));
		assertEquals(R.drawable.paparazzo_failed, Games.background(a, R.id.imgMiniGameEffect));
		assertEquals("52", Games.text(a, R.id.txtMiniGameTimer));
	}
}
