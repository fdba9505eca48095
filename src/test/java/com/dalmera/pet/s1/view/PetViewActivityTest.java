/*
 * Tests the pet movie screen, where each button spends gold to play one segment of a decrypted
 * movie. The setup writes a movie file, opens the screen with a charge of −150 gold, waits for the
 * video and fires its prepared callback by hand. Playing a segment disables the other buttons, and
 * a frame timer pauses the video near the segment's end and enables them again. The buttons stay
 * hidden and do nothing until the movie is prepared, and a short balance shows the gold message.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.Screens.idle;
import static com.dalmera.pet.s1.view.Screens.message;
import static com.dalmera.pet.s1.view.VideoViewActivityTest.awaitVideo;
import static com.dalmera.pet.s1.view.VideoViewActivityTest.cardFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.util.MovieUtil;
import com.priterix.util.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PetViewActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The file made in setup is deleted in close(), which runs after each test.
	 */
	private File made = null;

	private PetViewActivity pet;

	private VideoView view;

	private ShadowVideoView video;

	@Before
	public void openThePetMovie() throws Exception {
		// A 2048-byte movie file is written under the name the screen is asked to play.
		made = cardFile(context, "m_mode_pet", 2048);
		// Each button adds the "gold" extra, −150, to the balance.
		Intent intent = new Intent(context, PetViewActivity.class).putExtra("movie", "m_mode_pet").putExtra("gold", -150);
		pet = Robolectric.buildActivity(PetViewActivity.class, intent).setup().get();
		view = (VideoView) pet.findViewById(R.id.video);
		video = awaitVideo(view);
		assertEquals(MovieUtil.getSavePath("m_mode_pet", pet), video.getVideoPath());
		// Firing the prepared callback by hand is what hides the loading layer and shows the
		// buttons.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, pet.findViewById(R.id.layoutLoading).getVisibility());
	}

	@After
	public void close() {
		pet.finish();
		made.delete();
	}

	@Test
	public void aButtonChargesItsGoldAndPlaysItsSegmentUntilItsEnd() throws Exception {
		// Of the 200 gold, 150 is charged, leaving the 50 checked below. The video seeks to the
		// segment start at 1000 ms, and the other buttons stay disabled while it plays.
		GoldData.appendGold(context, 200);
		pet.findViewById(R.id.btnPet1).performClick();
		assertEquals(50, GoldData.getGold(context));
		assertEquals(1000, view.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertFalse(pet.findViewById(R.id.btnPet2).isEnabled());

		// the frame timer pauses 400 ms before the segment's end at 12 s
		view.seekTo(11500);
		// At 11 500 ms the video is 500 ms before the end, outside the 400 ms margin, so after a
		// timer tick it must still be playing.
		Thread.sleep(100);
		idle();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// At 11 600 ms the video is exactly 400 ms before the 12 s end. The loop polls up to 20
		// times 50 ms for the timer to pause it.
		view.seekTo(11600);
		for (int i = 0; i < 20 && video.getCurrentVideoState() != ShadowVideoView.PAUSE; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertTrue(pet.findViewById(R.id.btnPet2).isEnabled());
	}

	@Test
	public void theButtonsShowAndPlayOnlyOnceTheMovieIsPrepared() {
		assertEquals(View.VISIBLE, pet.findViewById(R.id.btnPet1).getVisibility());
		GoldData.appendGold(context, 200);
		Intent intent = new Intent(context, PetViewActivity.class).putExtra("movie", "m_mode_pet").putExtra("gold", -150);
		// A create-only screen never starts or prepares its video, so its buttons stay invisible.
		PetViewActivity loading = Robolectric.buildActivity(PetViewActivity.class, intent).create().get();
		assertEquals(View.INVISIBLE, loading.findViewById(R.id.btnPet1).getVisibility());
		loading.findViewById(R.id.btnPet1).performClick(); // while the movie is decrypted
		assertEquals(200, GoldData.getGold(context));
		loading.finish();
	}

	@Test
	public void shortOfGoldOffersTheStoreAndPlaysNothing() {
		// The balance of 149 is one gold short of the 150 charge.
		GoldData.appendGold(context, 149);
		pet.findViewById(R.id.btnPet3).performClick();
		assertEquals(context.getString(R.string.msg_47), message());
		assertEquals(149, GoldData.getGold(context));
		assertTrue(pet.findViewById(R.id.btnPet1).isEnabled());
		assertFalse(video.getCurrentVideoState() == ShadowVideoView.START);
	}
}
