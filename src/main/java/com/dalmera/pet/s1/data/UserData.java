package com.dalmera.pet.s1.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Keeps the user number the server gave at registration; it reads -1 until then. The user ident
 * is the device's ANDROID_ID.
 */
public class UserData {
	// Data Title
	private static final String TITLE = "userDataTitle";

	// Data Value
	private static final String USER_IDX = "userIdx";

	private static int getInt(Context context, String key) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		// -1 means the server has not registered this user yet.
		return config.getInt(key, -1);
	}

	private static void setInt(Context context, String key, int value) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putInt(key, value);
		configEditor.commit();
	}

	//////////////////////////////////////////////////////////////////////////

	public static int getUserIdx(Context context) {
		return getInt(context, USER_IDX);
	}

	/**
	 * Stores the number the server returned at registration.
	 */
	public static void setUserIdx(Context context, int value) {
		setInt(context, USER_IDX, value);
	}

	/**
	 * Callers take the bytes of the result, so a device without an ANDROID_ID gives "".
	 */
	public static String getUserIdent(ContentResolver resolver) {
		String ident = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		// Callers take the bytes of this, so null becomes "" and never reaches them.
		return ident == null ? "" : ident;
	}
}
