package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmera.pet.s1.crypto.SimpleCrypto;

/**
 * Stores the hearts (cash) in private preferences, key and value encrypted like GoldData.
 */
public class CashData {
	// Data Title
	private static final String TITLE = "cashDataTitle";

	// Data Value
	private static final String CASH = "cash";

	private static final String SEED = "CRYPTO_KEY_PLACEHOLDER";

	private static int getInt(Context context, String key) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		try {
			// The key name is encrypted deterministically, so the same entry is found again.
			String result = config.getString(SimpleCrypto.encrypt(SEED, key), null);
			// A missing entry reads as 0 hearts.
			if (result == null) return 0;
			return Integer.parseInt(SimpleCrypto.decrypt(SEED, result));
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to the plain entry that setInt writes when encryption fails.
			return Integer.parseInt(config.getString(key, "0"));
		}
	}

	private static void setInt(Context context, String key, int value) {
		String k = key;
		String v = Integer.toString(value);
		try {
			k = SimpleCrypto.encrypt(SEED, key);
			v = SimpleCrypto.encrypt(SEED, v);
		} catch (Exception e) {
			// Both key and value go back to plain text, so a failure after the key is encrypted
			// never pairs an encrypted key with a plain value.
			k = key;
			v = Integer.toString(value);
			e.printStackTrace();
		}
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(k, v);
		configEditor.commit();
	}

	//////////////////////////////////////////////////////////////////////////

	public static int getCash(Context context) {
		return getInt(context, CASH);
	}

	/**
	 * A negative value spends hearts; the total never goes below zero.
	 */
	public static void appendCash(Context context, int value) {
		// For example, 3 hearts plus -5 gives -2, stored as 0.
		int cash = getCash(context) + value;
		if (cash < 0) cash = 0;
		setInt(context, CASH, cash);
	}
}
