/*
 * Checks that the dress loader fills DressData's cue lists for the dress that was set. The first
 * test runs the loader activity and polls wall time until it closes, because the loading happens
 * off the main thread. With the "goStage" extra the loader opens the stage, and without it the
 * loader just closes. The second test calls DressData.dressUp directly for all five dresses and
 * checks each cue's start and end.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.StageTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalmera.pet.s1.data.DressData;

@RunWith(RobolectricTestRunner.class)
public class DressUpTest {

	/** Waits (wall time: the loader's thread) until the activity closes. */
	private static void waitFinish(Activity activity) throws InterruptedException {
		// This waits at most 50 rounds of 100 ms, about 5 seconds. The sleep gives the loader
		// thread real time, and idleFor runs whatever it posted back to the main looper.
		for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadsTheChosenDressThenOpensTheStageOrJustCloses() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DressData.setDressName(ctx, DressData.CODE_SEXY_NAME);
		// The cue lists are static and outlive an activity, so clearing them first ensures the
		// count of 12 comes from this load only.
		DressData.clearCueStartPoints();
		Intent intent = new Intent(ctx, DressUpActivity.class).putExtra("goStage", true);
		waitFinish(Robolectric.buildActivity(DressUpActivity.class, intent).setup().get());
		assertEquals(12, DressData.getCueStartPoints().size());
		assertTrue(started(StageActivity.class) != null);

		DressData.clearCueStartPoints(); // from the dress room: no stage
		// This loader gets no "goStage" extra, the same as when it is opened from the dress room,
		// so the null check below expects no stage.
		waitFinish(Robolectric.buildActivity(DressUpActivity.class).setup().get());
		assertEquals(12, DressData.getCueStartPoints().size());
		assertNull(started(StageActivity.class));
	}

	@Test
	public void everyDressHasTwelveCuesEachEndingAfterItsStart() {
		Context ctx = RuntimeEnvironment.getApplication();
		String[] dresses = {DressData.CODE_FRESH_NAME, DressData.CODE_CUTE_NAME, DressData.CODE_SEXY_NAME,
				DressData.CODE_COY_NAME, DressData.CODE_BIKINI_NAME};
		for (String dress : dresses) {
			DressData.setDressName(ctx, dress);
			// Here dressUp runs synchronously on the test thread with no activity, so the lists
			// can be read right after it returns.
			DressData.dressUp(ctx);
			ArrayList<Integer> start = DressData.getCueStartPoints();
			ArrayList<Integer> end = DressData.getCueEndPoints();
			assertTrue(dress, start.size() >= 12);
			assertEquals(dress, start.size(), end.size());
			// The start and end lists are paired by index: for cue i, its start must come strictly
			// before its end.
			for (int i = 0; i < start.size(); i++) assertTrue(dress + " cue " + i, start.get(i) < end.get(i));
		}
	}
}
