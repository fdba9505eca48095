package com.dalmera.pet.s1.util;

import android.content.Context;
import android.util.Log;

import com.priterix.util.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the playable copy of a downloaded movie. The .mp4.rox files keep their content hidden; no
 * decoder is written here, so the copy holds the downloaded bytes as they are.
 */
public class MovieUtil {

	// 마지막으로 만든 복사본
	private static String lastName = null;

	/**
	 * Copies movie_root_path + movie_app_path + movie_ver_path + name + ".mp4.rox" to
	 * getSavePath(name). Blocks, so callers run it off the UI thread.
	 * @param name
	 * @param context
	 */
	public static void openMovie(String name, Context context) {
		String source = context.getString(R.string.movie_root_path) + context.getString(R.string.movie_app_path)
				+ context.getString(R.string.movie_ver_path) + name + ".mp4.rox";
		// The copy goes into the app cache as name + ".mp4", and an existing copy with that name
		// is overwritten.
		File target = new File(getSavePath(name, context));

		try {
			InputStream in = new FileInputStream(source);

			try {
				OutputStream out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int read;

				try {
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}

			// The media player reads the file from outside the app.
			target.setReadable(true, false);
			// Set only after a full copy. A failed copy leaves lastName naming the previous movie,
			// and the partial file stays untracked.
			lastName = name;
		} catch (IOException e) {
			Log.e("PRITERIX", "openMovie failed : " + source + " " + e);
		}
	}

	/**
	 * Path of the playable copy of the movie.
	 * @param name
	 * @param context
	 * @return
	 */
	public static String getSavePath(String name, Context context) {
		// For example, name "m01" gives <cacheDir>/m01.mp4.
		return new File(context.getCacheDir(), name + ".mp4").getAbsolutePath();
	}

	/**
	 * Deletes the copy that openMovie made last.
	 * @param context
	 */
	public static void deleteLastFile(Context context) {
		// Only the last copy is tracked, so copies made by earlier openMovie calls are never
		// deleted here.
		if (lastName != null) {
			new File(getSavePath(lastName, context)).delete();
			lastName = null;
		}
	}

}
