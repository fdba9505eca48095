/*
 * Keeps one growing string in a private SharedPreferences file. appendMsg concatenates new text
 * onto what is stored, and getMsgIndex checks whether a piece of text already occurs in it, so
 * callers can record which messages were shown.
 */
package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;

public class HowToPlayData {
	// Data Title
	private static final String TITLE = "howToPlayDataTitle";

	// Data Value
	public static final String STAGE = "stage";
	/**
	 * Only this key is read, written or cleared by the methods below.
	 */
	private static final String MSG = "MSG";

	// Usable Methods
	public static void clear(Context context) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();

		// Clear
		configEditor.remove(MSG);

		// Save
		configEditor.commit();
	}

	private static String getString(Context context, String key) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);

		// Get
		return config.getString(key, "");
	}

	private static void setString(Context context, String key, String value) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();

		// Append
		configEditor.putString(key, value);

		// Save
		configEditor.commit();
	}

	// //////////////////////////////////////////////////////////////////////////

	public static String getMsg(Context context) {
		return getString(context, MSG);
	}

	public static int getMsgIndex(Context context, String value) {
		// Returns -1 when absent; matching is by substring, so a stored "ab" also matches "a" at
		// 0.
		return getMsg(context).indexOf(value);
	}

	public static void appendMsg(Context context, String value) {
		// Read-modify-write with no separator: stored "a" plus "b" becomes "ab".
		setString(context, MSG, getMsg(context) + value);
	}
}
