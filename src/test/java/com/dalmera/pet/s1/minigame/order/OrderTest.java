/*
 * Plays the order game on its real timers by sleeping in short real-time steps and idling the main
 * looper until the awaited state shows. Items move along a rail at the bottom of the stage. pick
 * waits for the wanted item's icon to be on screen, taps it, and waits for selectedItemIndex to
 * return to -1. Three right picks fill the slots and score; a wrong pick or the ten-second stage
 * timeout costs points, and the score returns as gold when the game timer ends.
 */
package com.dalmera.pet.s1.minigame.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dalmera.pet.s1.minigame.Games;
import com.dalmera.pet.s1.minigame.R;
import com.dalmera.pet.s1.minigame.order.data.AssetList;
import com.dalmera.pet.s1.minigame.order.view.Stage;

/** Order keeps its timer handlers local, so these tests run its real timers and wait for their ticks. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	private ActivityController<OrderActivity> c;
	private OrderActivity a;
	private Stage stage;
	private VideoView video;

	@Before
	public void start() {
		Games.setUp(true);
		c = Robolectric.buildActivity(OrderActivity.class).setup();
		a = c.get();
		c.windowFocusChanged(true);
		stage = (Stage) a.findViewById(R.id.stage);
		video = (VideoView) a.findViewById(R.id.gameVideo);
		// One frame is drawn before any test reads the rail fields of the stage.
		Games.draw(stage, 1);
	}

	@After
	public void end() {
		a.finish();
	}

	/**
	 * Waits up to 150 steps of 20 ms, about 3 s, and then fails if the condition still does not
	 * hold.
	 */
	private static void waitFor(BooleanSupplier done) {
		waitFor(150, done);
		assertTrue(done.getAsBoolean());
	}

	private static void waitFor(int ticks, BooleanSupplier done) {
		// Each step sleeps 20 ms so the timer threads can post, then idles the main looper to run
		// what they posted. This overload does not assert, so a test can check that something did
		// not happen.
		for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the item's icon on the moving rail is on screen, taps it, and waits for the frame tick. */
	private void pick(int item) {
		int gap = (Integer) Games.get(stage, "iconGap");
		int rail = (Integer) Games.get(stage, "itemWidth");
		int x;
		do {
			Games.draw(stage, 1);
			// The icon's x is its slot centre, item * gap + gap / 2, shifted left by itemCount + 3
			// and wrapped into the rail. For example, gap 100, item 2, itemCount 17 and rail 1000
			// give floorMod(250 - 20, 1000) = 230; floorMod keeps x non-negative once the shift
			// passes zero.
			x = Math.floorMod(item * gap + gap / 2 - (Integer) Games.get(stage, "itemCount") - 3, rail);
		} while (x >= stage.getWidth());
		// The tap lands 5 px above the stage's bottom edge.
		Games.touch(stage, MotionEvent.ACTION_DOWN, x, stage.getHeight() - 5);
		Games.touch(stage, MotionEvent.ACTION_UP, x, stage.getHeight() - 5);
		Games.draw(stage, 1);
		waitFor(() -> (Integer) Games.get(stage, "selectedItemIndex") == -1);
	}

	private int slot(int id) {
		// A slot is compared by the resource id its drawable was created from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int score() {
		return (Integer) Games.get(a, "score");
	}

	@Test
	public void pickingTheThreeWantedItemsScoresAndAfterSixtySecondsTheScoreReturnsAsGold() {
		assertEquals(R.raw.order_bg, Games.bgm());
		assertEquals("/sdcard/data/com.dalmera.pet/s1/m_game_game_0005.mp4.rox", shadowOf(video).getVideoPath());
		Integer[] wanted = AssetList.getOrderItems();
		pick(wanted[0]);
		assertEquals(AssetList.ITEM[wanted[0]], slot(R.id.imgOrderSelect1));
		pick(wanted[1]);
		pick(wanted[2]);
		assertEquals(AssetList.ITEM[wanted[2]], slot(R.id.imgOrderSelect3));
		// The third right pick lifts the score from 0 to 60.
		waitFor(() -> score() == 60);
		assertEquals(R.drawable.paparazzo_success, Games.background(a, R.id.imgMiniGameEffect));
		assertEquals(4000, video.getCurrentPosition());

		// 3 s on, a new order and empty slots
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, a.findViewById(R.id.imgMiniGameEffect).getVisibility());
		assertEquals(R.drawable.order_item_0, slot(R.id.imgOrderSelect1));
		// The stage timer starts again at 10 for the new order.
		assertEquals("10", Games.text(a, R.id.txtMiniGameStageTimer));

		// With gameTimerCount at 1, the coming game-timer tick is the last, and the result dialog
		// appears.
		Games.set(a, "gameTimerCount", 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Games.ok();
		assertEquals(60, Games.result(a, "gold"));
	}

	@Test
	public void focusRegainedDuringTheResultDoesNotEndTheStageAgain() {
		Integer[] wanted = AssetList.getOrderItems();
		for (int i = 0; i < 3; i++) pick(wanted[i]);
		waitFor(() -> score() == 60);
		video.seekTo(6000);
		c.windowFocusChanged(false).windowFocusChanged(true);
		// A bounded wait that does not assert: the video must still sit at 6000 afterwards, so
		// regaining focus did not seek anywhere.
		waitFor(10, () -> video.getCurrentPosition() != 6000);
		assertEquals(6000, video.getCurrentPosition());
	}

	@Test
	public void aWrongItemOrTheTenSecondTimeoutCostsFiftyDownToZero() {
		// From 80, a wrong pick costs 50 and leaves 30; the timeout then costs 50 more but stops
		// at 0.
		Games.set(a, "score", 80);
		Integer[] wanted = AssetList.getOrderItems();
		int wrong = 0;
		while (Arrays.asList(wanted).contains(wrong)) wrong++;
		pick(wrong);
		waitFor(() -> score() == 30);
		assertEquals(R.drawable.paparazzo_failed, Games.background(a, R.id.imgMiniGameEffect));
		assertEquals(1000, video.getCurrentPosition());
		assertEquals(R.drawable.order_item_0, slot(R.id.imgOrderSelect1));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.imgMiniGameEffect).getVisibility());
		// With stageTimerCount at 1, the next stage tick is the timeout.
		Games.set(a, "stageTimerCount", 1);
		waitFor(() -> score() == 0);
		assertEquals(R.drawable.paparazzo_failed, Games.background(a, R.id.imgMiniGameEffect));
	}
}
