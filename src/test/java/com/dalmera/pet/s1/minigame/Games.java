package com.dalmera.pet.s1.minigame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalmera.pet.s1.minigame.data.HowToPlayData;
import com.priterix.util.SoundHelper;

/**
 * Test side of the minigames: their timers are java.util.Timers in wall time, so the tests start the games
 * without them and tick the games' handlers by hand, and reach the private state the games keep.
 */
public class Games {

	/** Sounds play; the how-to-play dialogs count as seen unless the test says otherwise. */
	public static void setUp(boolean howToPlaySeen) {
		// Every media source reports a 1000 ms length and no preparation delay, so the games'
		// sounds can load and play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The saved text holds each game's key, "ballon" as the games spell it, so every
		// how-to-play counts as seen.
		if (howToPlaySeen) HowToPlayData.appendMsg(RuntimeEnvironment.getApplication(), "balloncharmglassorderpaparazzi");
	}

	/** Starts the game with no timers and gives it the focus, which starts play. */
	public static <T extends Activity> T open(Class<T> game) {
		return start(game).get();
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> game) {
		// Only created here, so the timers are cancelled before start and resume could run them.
		ActivityController<T> c = Robolectric.buildActivity(game).create();
		noTimers(c.get());
		return c.start().postCreate(null).resume().visible().windowFocusChanged(true);
	}

	/** Cancels the game's timers and leaves a cancelled one set, so the game makes none; the test ticks. */
	public static void noTimers(Object game) {
		// A daemon Timer, cancelled at once, is left in the fields in place of null.
		Timer none = new Timer(true);
		none.cancel();
		for (String name : new String[] { "frameTimer", "stageTimer" }) {
			Timer t = (Timer) get(game, name);
			if (t != null) t.cancel();
			set(game, name, none);
		}
		// Drops messages the game already posted, so from here only tick() drives its handlers.
		for (String name : new String[] { "frameTimerHandler", "stageTimerHandler" })
			((Handler) get(game, name)).removeCallbacksAndMessages(null);
	}

	/**
	 * Calls handleMessage directly with an empty Message (what 0), so the frame runs at once on
	 * the test thread.
	 */
	public static void tick(Object game, String handler) {
		((Handler) get(game, handler)).handleMessage(new Message());
	}

	public static Object get(Object o, String name) {
		try {
			// Looks only at fields declared on the runtime class itself. An inherited field or an
			// unknown name fails as an AssertionError.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static int bgm() {
		// SoundHelper's private "bgm" holds the background music now playing.
		return (Integer) get(SoundHelper.getInstance(), "bgm");
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	public static void touch(View v, int action, float x, float y) {
		// An event with down time, event time and meta state all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	public static void draw(View v, int times) {
		// The view must already be laid out: a width or height of 0 makes createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < times; i++) v.draw(canvas);
	}

	/** Presses the latest dialog's positive button (the result dialog's OK). */
	public static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
	}

	/** The extra the game returned with RESULT_OK. */
	public static int result(Activity a, String key) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The extra must be present, or this returns -1.
		return shadowOf(a).getResultIntent().getIntExtra(key, -1);
	}
}
