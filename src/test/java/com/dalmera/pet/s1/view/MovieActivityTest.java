/*
 * Checks the movie gallery's three tabs: date, secret and ending. Each tab's grid shows a locked
 * or unlocked thumb and either plays a movie or shows a message. Date movies unlock with
 * experience, secret movies with SecretMovieData's count, and endings once they are recorded in
 * ItemLockData. The helpers read a thumb's drawable resource name and tap a cell, and they return
 * the movie extra or, when nothing started, the dialog text.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.Screens.message;
import static com.dalmera.pet.s1.view.Screens.started;
import static com.dalmera.pet.s1.view.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SecretMovieData;
import com.priterix.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * This field is set by each test before the grid, thumb and open helpers are used.
	 */
	private MovieActivity movies;

	private GridView grid() {
		return (GridView) movies.findViewById(R.id.grid);
	}

	/**
	 * A fresh cell view is built from the adapter, and its drawable's resource id is turned back
	 * into an entry name. A "_lock" suffix therefore shows a locked thumb.
	 */
	private String thumb(int position) {
		ImageView view = (ImageView) grid().getAdapter().getView(position, null, grid());
		return context.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	/** Taps the thumb and returns the movie it plays, or the message it shows. */
	private String open(int tab, int position) {
		movies.findViewById(tab).performClick();
		tap(grid(), position);
		Intent intent = started(movies);
		if (intent == null) return message();
		assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("movie");
	}

	@Test
	public void dateMoviesOpenByLevel() {
		movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
		// The date tab shows six cells, and with no experience the first is locked and tapping it
		// only shows msg_42.
		assertEquals(6, grid().getCount());
		assertEquals("m_dating_0001_lock", thumb(0));
		assertEquals(context.getString(R.string.msg_42), open(R.id.txtDate, 0));

		// Fifty experience unlocks the first date movie, and clicking the tab again rebuilds the
		// grid so the thumb is read anew.
		LevelData.addExp(context, 50);
		movies.findViewById(R.id.txtDate).performClick();
		assertEquals("m_dating_0001", thumb(0));
		assertEquals("m_dating_0001", open(R.id.txtDate, 0));
	}

	@Test
	public void secretMoviesOpenBySecretCountAndEndingsWhenRecorded() {
		// One secret count opens only the first secret movie. Recording ending 3 makes it the only
		// ending unlocked.
		SecretMovieData.plus(context);
		ItemLockData.appendEnding(context, "m_ending_0003");
		movies = Robolectric.buildActivity(MovieActivity.class).setup().get();

		assertEquals("m_secret_0001", open(R.id.txtSecret, 0));
		assertEquals(context.getString(R.string.msg_43), open(R.id.txtSecret, 1));
		assertEquals("m_secret_0002_lock", thumb(1));

		// Ending 1 was never recorded, so it keeps its lock thumb and shows msg_44. Position 1 of
		// that tab holds ending 3.
		assertEquals(context.getString(R.string.msg_44), open(R.id.txtEnding, 0));
		assertEquals("m_ending_0001_lock", thumb(0));
		assertEquals("m_ending_0003", thumb(1));
		assertEquals("m_ending_0003", open(R.id.txtEnding, 1));
		// Every open call already popped its own intent, so null means no screen started without
		// being checked.
		assertNull(started(movies));
	}
}
