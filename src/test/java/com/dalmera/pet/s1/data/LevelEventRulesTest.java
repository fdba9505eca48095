/*
 * Checks LevelData's experience curve up to the level cap of 185. It also checks that EventData
 * hands out each level-up and date event once, and that every level maps to one random-event row.
 * toLevel reaches a level by paying exactly the experience still needed, one level at a time.
 */
package com.dalmera.pet.s1.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.dalmera.pet.s1.object.LevelUpObject;
import com.dalmera.pet.s1.object.RandomEventObject;
import com.priterix.util.R;

@RunWith(RobolectricTestRunner.class)
public class LevelEventRulesTest {
	/**
	 * Application context that holds the level and event state the tests advance.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Clears the level state, then keeps adding exactly the experience still needed, which raises
	 * the level by one per call until the target is reached.
	 */
	private void toLevel(int level) {
		LevelData.clear(ctx);
		while (LevelData.getLevel(ctx) < level) LevelData.addExp(ctx, LevelData.getNeedExp(ctx) - LevelData.getExp(ctx));
	}

	@Test
	public void eachLevelStartsWhereTheLastOneNeededAndTheBarStopsFullAt185() {
		assertEquals(0, LevelData.getStartExp(ctx));
		// For levels 1 to 184: one short of the need keeps the level, one more point raises it,
		// and the new level's start equals the old need.
		for (int level = 1; level < 185; level++) {
			int need = LevelData.getNeedExp(ctx);
			assertTrue("level " + level, need > LevelData.getStartExp(ctx));
			LevelData.addExp(ctx, need - 1 - LevelData.getExp(ctx));
			assertEquals(level, LevelData.getLevel(ctx));
			LevelData.addExp(ctx, 1);
			assertEquals(level + 1, LevelData.getLevel(ctx));
			assertEquals(need, LevelData.getStartExp(ctx));
		}
		// A huge gain stops at 185, with experience equal to the need, so the bar stays full.
		LevelData.addExp(ctx, 1000000);
		assertEquals(185, LevelData.getLevel(ctx));
		assertEquals(LevelData.getNeedExp(ctx), LevelData.getExp(ctx));
		assertTrue(LevelData.getNeedExp(ctx) > LevelData.getStartExp(ctx));

		LevelData.clear(ctx); // one gain may pass several levels
		// From level 1, one gain of 500 reaches level 5, passing several levels at once.
		LevelData.addExp(ctx, 500);
		assertEquals(5, LevelData.getLevel(ctx));
	}

	@Test
	public void everyLevelUpAndDateMovieComesOnce() {
		toLevel(10);
		// Events for levels 2 to 10, indexed by level minus 2. A 0 is a free-heart entry with
		// level 0 and the free_heart_msg_1 text.
		int[] events = {0, 630, 0, 100, 0, 0, 0, 0, 200}; // levels 2..10
		for (int level = 2; level <= 10; level++) {
			LevelUpObject up = EventData.getLevelUpEvent(ctx);
			assertEquals(events[level - 2], up.event);
			assertEquals(up.event == 0 ? 0 : level, up.level);
			if (up.event == 0) assertEquals(ctx.getString(R.string.free_heart_msg_1), up.msg);
			assertTrue(up.title != null && up.msg != null);
		}
		// All nine level-up events are taken, so the next call gives null.
		assertNull(EventData.getLevelUpEvent(ctx));

		// At level 10 two date movies come in order, then null on every later call.
		assertEquals("m_dating_0001", EventData.getDate(ctx).movie);
		assertEquals("m_dating_0002", EventData.getDate(ctx).movie);
		assertNull(EventData.getDate(ctx)); // the next one is for level 30
		assertNull(EventData.getDate(ctx));
	}

	@Test
	public void eachLevelHasOneRandomEventRowOfAtMostHundredPercent() {
		// Each pair is a level and the minLevel of the row it should fall in; for example, levels
		// 10 and 99 share the row that starts at 10.
		int[][] rows = {{1, 1}, {9, 1}, {10, 10}, {99, 10}, {100, 100}, {185, 100}};
		for (int[] row : rows) {
			toLevel(row[0]);
			RandomEventObject r = EventData.getRandomEvent(ctx);
			assertEquals("level " + row[0], row[1], r.minLevel);
			assertTrue(r.maxLevel >= row[0]);
			// The six chances of a row add up to at most 100.
			assertTrue(r.none + r.movie + r.train + r.star + r.club + r.ball <= 100);
		}
	}
}
