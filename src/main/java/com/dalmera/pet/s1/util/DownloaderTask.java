package com.dalmera.pet.s1.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads movie files. execute(folder, name...) saves each name from BASE_URL into the folder.
 * The progress handler gets what=0 with arg1 = bytes since the last message, then one what=1 when
 * all files are done (a failed file counts as done). After stop() no done message is sent.
 */
public class DownloaderTask extends AsyncTask<String, Void, Void> {

	// 동영상 서버 (movie_app_path + movie_ver_path)
	private static final String BASE_URL = "http://kdn.petgame.example/data/com.dalmera.pet/s1/";
	// progress is reported every this many bytes and at the end of each file
	private static final int REPORT_BYTES = 64 * 1024;
	private static final int TIMEOUT = 15000;

	private Handler progressHandler = null;

	public void setProgressHandler(Handler handler) {
		progressHandler = handler;
	}

	/**
	 * Cancels the download; no done message follows.
	 */
	public void stop() {
		cancel(true);
	}

	@Override
	protected Void doInBackground(String... args) {
		// args[0] is the folder. Each later arg is a file name, used both as the URL path and as
		// the local file name.
		String folder = args[0];
		new File(folder).mkdirs();

		// A failed file is only logged and the loop moves on. The done message still follows
		// unless the task was cancelled.
		for (int i = 1; i < args.length && !isCancelled(); i++) {
			try {
				download(args[i], new File(folder, args[i]));
			} catch (IOException e) {
				Log.e("PRITERIX", "download failed : " + args[i] + " " + e);
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressHandler != null) {
			progressHandler.sendEmptyMessage(1);
		}
	}

	private void download(String name, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + name).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);

		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			int unreported = 0;

			try {
				// Cancel is checked before each read, so stop() can leave a partly written file
				// behind.
				while (!isCancelled() && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					unreported += read;

					// With 8192-byte reads, 65536 bytes are reported every eighth read. The
					// remainder below that is sent after the loop.
					if (unreported >= REPORT_BYTES) {
						report(unreported);
						unreported = 0;
					}
				}
				report(unreported);
			} finally {
				out.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void report(int bytes) {
		// Zero-byte reports are dropped, so an empty file sends no progress message.
		if (progressHandler != null && bytes > 0 && !isCancelled()) {
			progressHandler.sendMessage(progressHandler.obtainMessage(0, bytes, 0));
		}
	}

}
