/*
 * Robolectric tests of the movie player screen. cardFile puts a movie file of a given size on the
 * card at the path the downloader uses; the player makes a playable copy, at
 * MovieUtil.getSavePath, and hands it to its video view, deleting it when playback ends or the
 * screen closes first. Otherwise the player asks before downloading, and a local game server from
 * HostRun serves the movie, shown with a progress dialog. The card file and server made by a test
 * are kept in fields and removed after it.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.Screens.idle;
import static com.dalmera.pet.s1.view.Screens.message;
import static com.dalmera.pet.s1.view.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.VideoView;

import com.dalmera.pet.s1.HostRun;
import com.dalmera.pet.s1.server.GameServer;
import com.dalmera.pet.s1.util.MovieUtil;
import com.priterix.util.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The card file a test made; deleted after the test so the next one starts without it.
	 */
	private File made = null;

	private GameServer server = null;

	/** Puts a movie file of the given size on the card, as the downloader leaves it. */
	static File cardFile(Context context, String movie, int size) throws Exception {
		File file = new File(context.getString(R.string.movie_root_path) + context.getString(R.string.movie_app_path)
				+ context.getString(R.string.movie_ver_path) + movie + ".mp4.rox");
		// The directories are made first, since the file cannot be opened under missing ones.
		file.getParentFile().mkdirs();
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		// setLength gives the file exactly size bytes without writing any content.
		out.setLength(size);
		out.close();
		return file;
	}

	/** Waits for the playable copy to be handed to the video view. */
	static ShadowVideoView awaitVideo(VideoView video) throws Exception {
		ShadowVideoView shadow = shadowOf(video);
		// Polls up to 100 times at 50 ms, running the main looper each round.
		for (int i = 0; i < 100 && shadow.getVideoPath() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return shadow;
	}

	private VideoViewActivity play(String movie) {
		Intent intent = new Intent(context, VideoViewActivity.class).putExtra("movie", movie);
		return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
	}

	@After
	public void deleteCardFileAndStopTheServer() {
		if (made != null) made.delete();
		if (server != null) server.stop();
	}

	@Test
	public void aFileOfTheListedSizeIsPlayedAndItsPlayableCopyDeletedAtTheEnd() throws Exception {
		made = cardFile(context, "m_gift_0002", 2048);
		VideoViewActivity player = play("m_gift_0002");
		ShadowVideoView video = awaitVideo((VideoView) player.findViewById(R.id.video));
		File copy = new File(MovieUtil.getSavePath("m_gift_0002", player));
		assertEquals(copy.getPath(), video.getVideoPath());
		// The copy holds the same 2048 bytes as the card file.
		assertEquals(2048, copy.length());

		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.layoutLoading).getVisibility());
		// Back is ignored while the movie plays, so the screen stays open.
		player.onBackPressed();
		assertFalse(player.isFinishing());

		// Completion finishes the screen and deletes the playable copy.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertFalse(copy.exists());
	}

	@Test
	public void closedWhileDecryptingTheCopyIsDeletedAndNotPlayed() throws Exception {
		made = cardFile(context, "m_gift_0002", 2048);
		Intent intent = new Intent(context, VideoViewActivity.class).putExtra("movie", "m_gift_0002");
		// Only create() runs, and the screen is finished at once, while the copy is still being
		// made.
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).create().get();
		player.finish();
		File copy = new File(MovieUtil.getSavePath("m_gift_0002", player));
		// Waits up to 2 s for the copy to appear, then 200 ms more for the background work to end,
		// before idle runs its result on the main thread.
		for (int i = 0; i < 100 && !copy.exists(); i++) Thread.sleep(20);
		Thread.sleep(200);
		idle();
		assertFalse(copy.exists());
		assertNull(shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath());
	}

	@Test
	public void otherwiseItAsksWithTheSizeInMbAndOfflineShowsTheMessage() throws Exception {
		made = cardFile(context, "m_gift_0003", 100);
		// No active network makes the device offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		VideoViewActivity player = play("m_gift_0003");
		// The question wraps the size, shown here as 1, between msg_32 and msg_33; confirming
		// while offline shows msg_54, and confirming that closes the screen.
		assertEquals(context.getString(R.string.msg_32) + 1 + context.getString(R.string.msg_33), message());
		press(R.id.btnPositive);
		assertEquals(context.getString(R.string.msg_54), message());
		press(R.id.btnPositive);
		assertTrue(player.isFinishing());

		player = play("m_gift_0003");
		press(R.id.btnNegative);
		assertTrue(player.isFinishing());
		// Declining closes the screen and leaves the card file untouched at 100 bytes.
		assertEquals(100, made.length());
	}

	@Test
	public void aMissingMovieIsDownloadedFromTheServerWithProgressThenPlayed() throws Exception {
		server = HostRun.start();
		// cardFile makes the directories and gives the path; deleting the file leaves the movie
		// missing.
		made = cardFile(context, "m_gift_0001", 0);
		made.delete();
		VideoViewActivity player = play("m_gift_0001");
		press(R.id.btnPositive);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's max is the 2048-byte size of the movie served.
		assertEquals(2048, progress.getMax());

		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
		// Polls until the downloaded movie's playable copy is handed to the video view.
		HostRun.until("the downloaded movie to play", () -> video.getVideoPath() != null);
		assertEquals(2048, made.length());
		assertEquals(2048, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(2048, new File(video.getVideoPath()).length());
	}

	@Test
	public void cancelStopsTheDownloadAndCloses() throws Exception {
		server = HostRun.start();
		made = cardFile(context, "m_gift_0001", 0);
		made.delete();
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask work is collected here instead of run, so the download has not started when
		// cancel is pressed.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		VideoViewActivity player = play("m_gift_0001");
		press(R.id.btnPositive);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(player.isFinishing());
		assertFalse(progress.isShowing());

		// The held work runs only after cancel; it must neither leave a card file nor hand a path
		// to the video view.
		for (Runnable work : background) work.run();
		idle();
		assertFalse(made.exists());
		assertNull(shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath());
	}
}
