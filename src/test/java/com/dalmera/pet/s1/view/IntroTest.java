/*
 * Walks the intro screen from start to finish. It opens with a phone-call dialog, then plays two
 * movies, each announced by a dialog, and then starts the dress-up loader with "goStage" set. The
 * dialogs appear after a background thread and a timer, so nextDialog polls wall time until the
 * latest dialog changes. The video callbacks are fired by hand through the VideoView shadow. A
 * second test closes the screen while it is still loading and checks that the later steps never
 * run.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.StageTest.click;
import static com.dalmera.pet.s1.view.StageTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.util.MovieUtil;
import com.priterix.util.R;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	/** Waits (wall time: a thread and a java.util.Timer lead) for a dialog other than the last. */
	private static Dialog nextDialog(Dialog last) throws InterruptedException {
		// This polls at most 100 rounds of 100 ms, about 10 seconds. On timeout it returns the
		// same dialog, so the caller's title check then fails.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == last; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return ShadowDialog.getLatestDialog();
	}

	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString();
	}

	@Test
	public void closedWhileDecryptingTheStoryAndItsRingtoneDoNotStart() throws Exception {
		// Every media source is made to report a 1000 ms duration, so the shadow players can
		// prepare and play in both tests.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// create() alone leaves the activity unstarted, and finish() comes before the decryption
		// thread can report back.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().get();
		intro.finish();
		// The half-second sleep lets the background work end, and idle() then runs anything it
		// posted, so the visible check below sees the final state.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.layoutLoading).getVisibility()); // step1 hides it and rings
	}

	@Test
	public void phoneCallTwoMoviesThenTheDressUpLoaderForTheStage() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		VideoView video = (VideoView) intro.findViewById(R.id.video);

		// Passing null as the last dialog makes the first dialog shown count as new.
		Dialog call = nextDialog(null);
		assertEquals(intro.getString(R.string.intro_1), title(call));
		assertEquals(View.GONE, intro.findViewById(R.id.layoutLoading).getVisibility());
		click(call, R.id.btnPositive);
		assertEquals(MovieUtil.getSavePath("m_intro_0002", intro), shadowOf(video).getVideoPath());
		// The prepared callback is fired by hand with no player, and it must hide the intro image.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, intro.findViewById(R.id.imgIntro).getVisibility());
		shadowOf(video).getOnCompletionListener().onCompletion(null);

		Dialog second = nextDialog(call);
		assertEquals(intro.getString(R.string.intro_4), title(second));
		click(second, R.id.btnPositive);
		assertEquals(MovieUtil.getSavePath("m_intro_0003", intro), shadowOf(video).getVideoPath());
		// The intro level stays 0 after the second dialog and only becomes 1 when the second movie
		// completes.
		assertEquals(0, LevelData.getIntro(intro));
		shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());

		assertEquals(1, LevelData.getIntro(intro));
		Intent dressUp = started(DressUpActivity.class);
		assertTrue(dressUp.getBooleanExtra("goStage", false));
		assertTrue(intro.isFinishing());
	}
}
