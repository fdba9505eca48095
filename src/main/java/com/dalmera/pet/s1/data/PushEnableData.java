/*
 * Stores one boolean flag under the key "push" in a private preferences file, with static helpers
 * to read, set and clear it. Reads fall back to false when nothing is stored, so clear makes
 * getPush report false again. Each write calls commit, which saves synchronously before returning.
 */
package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PushEnableData {
	private static final String TITLE = "pushEnableTitle";
	private static final String PUSH = "push";
	
	public static void clear(Context context) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(PUSH);
		configEditor.commit();
	}

	/* ===============================================================================================
	 * private
	 */
	private static boolean getBoolean(Context context, String key) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		// The false default is what getPush returns before any setPush call or after clear.
		return config.getBoolean(key, false);
	}
	
	private static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putBoolean(key, value);
		configEditor.commit();
	}
	
	/* ===============================================================================================
	 * public
	 */
	public static boolean getPush(Context context) {
		return getBoolean(context, PUSH);
	}
	
	public static void setPush(Context context, boolean mode) {
		setBoolean(context, PUSH, mode);
	}
}
