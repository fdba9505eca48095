/*
 * Keeps one integer counter in a private SharedPreferences file. Each call to appendLastNotice
 * reads the counter, adds ten and writes it back, and clear removes the counter so it reads as
 * zero again.
 */
package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;

public class NoticeData {
	// Data Title
	private static final String TITLE = "noticeDataTitle";

	// Data Value
	private static final String LAST_NOTICE = "lastNotice";

	// Usable Methods
	public static void clear(Context context) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();

		// Clear
		configEditor.remove(LAST_NOTICE);

		// Save
		configEditor.commit();
	}

	/**
	 * A missing key reads as 0, so the counter starts at 0.
	 */
	private static int getInt(Context context, String key) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);

		// Get
		return config.getInt(key, 0);
	}

	private static void setInt(Context context, String key, int value) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();

		// Append
		configEditor.putInt(key, value);

		// Save
		configEditor.commit();
	}

	//////////////////////////////////////////////////////////////////////////

	public static int getLastNotice(Context context) {
		// Returns 0 until appendLastNotice has run at least once, or again after clear.
		return getInt(context, LAST_NOTICE);
	}

	public static void appendLastNotice(Context context) {
		// Steps by 10: 0 becomes 10, then 20.
		int value = getLastNotice(context) + 10;
		// Commits at once, so a following read sees the new value.
		setInt(context, LAST_NOTICE, value);
	}

}
