package com.dalmera.pet.s1;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xmlpull.v1.XmlPullParser;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.dalmera.pet.s1.server.GameServer;
import com.priterix.util.R;

/**
 * The host's part of a test run: the server stand-in behind the http proxy setting, the main looper moved
 * on while background work and java.util.Timers run in wall time, and the movie card.
 */
public class HostRun {

	public static GameServer start() throws IOException {
		// Every data source reports a 1000 ms duration and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowChoreographer.setPaused(true);
		GameServer server = GameServer.start();
		// Plain http goes through this proxy, so requests reach the server whatever host the URL
		// names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Moves the main looper on until done holds (at most 15 s of wall time). */
	public static void until(String what, BooleanSupplier done) throws InterruptedException {
		// Runs 100 ms of looper time, then sleeps 50 ms of real time so background threads and
		// Timers can progress.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits for a dialog shown after the one given. */
	public static Dialog dialogAfter(final Dialog old) throws InterruptedException {
		// The identity check against old tells a newly shown dialog from the previous one.
		until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The movie folder on the card, emptied; with sized, every pre-download movie is put there at its size. */
	public static File card(Context context, boolean sized) throws Exception {
		File dir = new File(context.getString(R.string.movie_root_path) + context.getString(R.string.movie_app_path)
				+ context.getString(R.string.movie_ver_path));
		dir.mkdirs();
		for (File f : dir.listFiles()) f.delete();
		for (Map.Entry<String, Integer> movie : preDownload(context).entrySet()) {
			FileOutputStream out = new FileOutputStream(new File(dir, movie.getKey()));
			// Without sized, each file is written with zero bytes.
			out.write(new byte[sized ? movie.getValue() : 0]);
			out.close();
		}
		return dir;
	}

	/** res/xml/movie_pre_download_list.xml: name and size. */
	public static Map<String, Integer> preDownload(Context context) throws Exception {
		Map<String, Integer> movies = new HashMap<String, Integer>();
		XmlPullParser xml = context.getResources().getXml(R.xml.movie_pre_download_list);
		String name = null;
		for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
			// Each size is stored under the most recent name, so a size before any name is keyed
			// null.
			if (e == XmlPullParser.START_TAG && xml.getName().equals("name")) name = xml.nextText();
			else if (e == XmlPullParser.START_TAG && xml.getName().equals("size")) movies.put(name, Integer.parseInt(xml.nextText()));
		}
		return movies;
	}
}
