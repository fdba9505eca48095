/*
 * Persists unlock flags and progress codes in a private SharedPreferences file. Three entries are
 * booleans read and written through getBoolean and setBoolean. Four are strings that only grow:
 * each append reads the current text, concatenates the new code and commits. The matching index
 * method tests membership with indexOf. clear removes all seven keys at once.
 */
package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ItemLockData {
	// Data Title
	private static final String TITLE = "menuLockDataTitle";

	// Data Value
	private static final String GLASS = "glass";
	private static final String PET_CAT = "petCat";
	private static final String PET_SPORT = "petSport";
	private static final String DRESS_CODE = "dressCode";
	private static final String PRESENT_CODE = "presentCode";
	private static final String GLASS_CODE = "glassCode";
	private static final String ENDING_CODE = "endingCode";

	// Usable Methods
	public static void clear(Context context) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();

		// Clear
		configEditor.remove(GLASS);
		configEditor.remove(PET_CAT);
		configEditor.remove(PET_SPORT);
		configEditor.remove(DRESS_CODE);
		configEditor.remove(PRESENT_CODE);
		configEditor.remove(GLASS_CODE);
		// All seven keys are removed in one commit, so getDress afterwards returns its built-in
		// default again.
		configEditor.remove(ENDING_CODE);

		// Save
		configEditor.commit();
	}

	/**
	 * A missing key reads as false.
	 */
	private static boolean getBoolean(Context context, String key) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);

		// Get
		return config.getBoolean(key, false);
	}

	private static void setBoolean(Context context, String key, boolean value) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();

		// Set
		configEditor.putBoolean(key, value);

		// Save
		configEditor.commit();
	}

	/**
	 * A missing key reads as the empty string, which getDress treats as unset.
	 */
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

	//////////////////////////////////////////////////////////////////////////

	public static boolean getGlass(Context context) {
		return getBoolean(context, GLASS);
	}

	public static void setGlass(Context context, boolean value) {
		setBoolean(context, GLASS, value);
	}

	public static boolean getPetCat(Context context) {
		return getBoolean(context, PET_CAT);
	}

	public static void setPetCat(Context context, boolean value) {
		setBoolean(context, PET_CAT, value);
	}

	public static boolean getPetSport(Context context) {
		return getBoolean(context, PET_SPORT);
	}

	public static void setPetSport(Context context, boolean value) {
		setBoolean(context, PET_SPORT, value);
	}

	public static String getDress(Context context) {
		String dress = getString(context, DRESS_CODE);
		// With nothing stored, the default dress code is returned, and appendDress builds on it;
		// e.g. appendDress("x") on an empty store saves "m_main_cutex".
		if(dress.equals("")) dress = "m_main_cute";
		
		return dress;
	}

	public static int getDressIndex(Context context, String value) {
		// Returns -1 when the code is absent; it matches substrings, so one code contained in
		// another also matches.
		return getDress(context).indexOf(value);
	}

	public static void appendDress(Context context, String value) {
		// The default is included in the first write because getDress supplies it.
		setString(context, DRESS_CODE, getDress(context) + value);
	}

	public static String getPresent(Context context) {
		return getString(context, PRESENT_CODE);
	}

	public static int getPresentIndex(Context context, String value) {
		// Starts from "", so any search returns -1 until something is appended.
		return getPresent(context).indexOf(value);
	}

	public static void appendPresent(Context context, String value) {
		// Codes are concatenated with no separator.
		setString(context, PRESENT_CODE, getPresent(context) + value);
	}

	public static String getGlassCode(Context context) {
		return getString(context, GLASS_CODE);
	}

	public static int getGlassCodeIndex(Context context, String value) {
		// Same substring test over the glass code string, returning -1 when absent.
		return getGlassCode(context).indexOf(value);
	}

	public static void appendGlassCode(Context context, String value) {
		// Appends onto the glass code string, not the GLASS boolean.
		setString(context, GLASS_CODE, getGlassCode(context) + value);
	}

	public static String getEnding(Context context) {
		return getString(context, ENDING_CODE);
	}

	public static int getEndingIndex(Context context, String value) {
		// Same substring test over the ending codes.
		return getEnding(context).indexOf(value);
	}

	public static void appendEnding(Context context, String value) {
		// Read-modify-write: each call commits the stored text plus value.
		setString(context, ENDING_CODE, getEnding(context) + value);
	}
}
