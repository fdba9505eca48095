/*
 * Plays the charm game by moving its video and calling its frame handler and countdown animation
 * listeners directly. A round seeks to the ready mark, runs the 3-2-1 countdown, and may click a
 * side before the last step ends. Seeking to the activity's targetTime and ticking then ends the
 * segment and takes a heart. The tests check hearts, points, the position each outcome seeks to
 * and the exp at the end; one test draws a bare Stage to count its ready images.
 */
package com.dalmera.pet.s1.minigame.charm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.view.animation.Animation;
import android.widget.VideoView;

import com.dalmera.pet.s1.minigame.Games;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.charm.view.Stage;

@RunWith(RobolectricTestRunner.class)
public class CharmTest {
	private CharmActivity a;
	private VideoView video;

	@Before
	public void start() {
		Games.setUp(true);
		ActivityController<CharmActivity> c = Robolectric.buildActivity(CharmActivity.class).setup();
		a = c.get();
		c.windowFocusChanged(true);
		video = (VideoView) a.findViewById(R.id.gameVideo);
	}

	@After
	public void end() {
		a.finish();
	}

	private void countdownEnds(String listener) {
		((Animation.AnimationListener) Games.get(a, listener)).onAnimationEnd(null);
	}

	/** The video reaches the ready mark, the 3-2-1 countdown runs, then the outcome and its segment play. */
	private void round(int pick) {
		// After the seek, one frame tick starts the countdown, whose first image is charm_time_3.
		video.seekTo(7800);
		Games.tick(a, "frameTimerHandler");
		assertEquals(R.drawable.charm_time_3, Games.background(a, R.id.imgMiniGameEffect));
		countdownEnds("timeAni3Handler");
		countdownEnds("timeAni2Handler");
		assertEquals(R.drawable.charm_time_1, Games.background(a, R.id.imgMiniGameEffect));
		// A pick of 0 means no click, and the round is lost; a click disables both side buttons,
		// so a round takes one pick.
		if (pick != 0) {
			a.findViewById(pick).performClick();
			assertFalse(a.findViewById(R.id.btnMiniGameLeft).isEnabled());
			assertFalse(a.findViewById(R.id.btnMiniGameRight).isEnabled());
		}
		countdownEnds("timeAni1Handler");
	}

	/** The segment reaches its end: a heart goes. */
	private void segmentEnds() {
		// Seeking to targetTime puts the video exactly at the segment end, so the next frame tick
		// finishes the segment.
		video.seekTo((Integer) Games.get(a, "targetTime"));
		Games.tick(a, "frameTimerHandler");
	}

	@Test
	public void fiveRoundsOfLeftMiddleRightAndTheResultReturnsTheScoreAsExp() {
		assertEquals("/sdcard/data/com.dalmera.pet/s1/m_game_game_0004.mp4.rox", shadowOf(video).getVideoPath());
		// Five hearts, one per round; each segment end removes one.
		assertEquals("\u2665\u2665\u2665\u2665\u2665", Games.text(a, R.id.txtMiniGameGameTimer));

		round(0);
		assertEquals(R.raw.charm_bg, Games.bgm());
		assertEquals(R.drawable.charm_etf_lose, Games.background(a, R.id.imgMiniGameEffect));
		assertEquals("0", Games.text(a, R.id.txtMiniGamePoint));
		segmentEnds();
		assertEquals("\u2665\u2665\u2665\u2665", Games.text(a, R.id.txtMiniGameGameTimer));
		assertTrue(a.findViewById(R.id.btnMiniGameMiddle).isEnabled());
		assertEquals(4000, video.getCurrentPosition());

		// after a lost round the pick is met: the win segment of the left
		round(R.id.btnMiniGameLeft);
		assertEquals(R.drawable.charm_etf_win, Games.background(a, R.id.imgMiniGameEffect));
		assertEquals(11000, video.getCurrentPosition());
		assertEquals("5", Games.text(a, R.id.txtMiniGamePoint));
		segmentEnds();

		// Three more lost rounds spend the last three hearts and leave the heart text empty; the
		// exp is the single win's 5 points.
		for (int i = 0; i < 3; i++) {
			round(0);
			segmentEnds();
		}
		assertEquals("", Games.text(a, R.id.txtMiniGameGameTimer));
		Games.ok();
		assertEquals(5, Games.result(a, "exp"));
	}

	@Test
	public void aResultSetOnTheEighthReadyImagePlaysAllEightOfItsImages() {
		// A Stage made outside the layout is given a size before drawing. Each ready image lasts
		// 15 frames, so 7 * 15 frames reach the eighth. A win set there still plays eight images:
		// it has not restarted 7 * 15 frames later, and 15 more finish it.
		Stage stage = new Stage(a, null);
		stage.layout(0, 0, 10, 10);
		Games.draw(stage, 7 * 15);
		stage.setWin();
		Games.draw(stage, 7 * 15);
		assertFalse(stage.getIsRestart());
		Games.draw(stage, 15);
		assertTrue(stage.getIsRestart());
	}

	@Test
	public void aPickAfterALostRoundWinsPlusFiveAtThatSidesSegment() {
		// Each row pairs a side button with the position its win must seek to. Every pick follows
		// a lost round and a segment end, and the score climbs by 5 per win: 5, then 10.
		int[][] picks = { { R.id.btnMiniGameMiddle, 23000 }, { R.id.btnMiniGameRight, 39000 } };
		int score = 0;
		for (int[] p : picks) {
			round(0);
			segmentEnds();
			round(p[0]);
			score += 5;
			assertEquals(p[1], video.getCurrentPosition());
			assertEquals(String.valueOf(score), Games.text(a, R.id.txtMiniGamePoint));
			segmentEnds();
		}
	}
}
