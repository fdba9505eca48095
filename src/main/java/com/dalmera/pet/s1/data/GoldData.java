/*
 * Stores three integers (gold, a timer's seconds and a timer's value) in a private
 * SharedPreferences file. Keys and values are passed through SimpleCrypto.encrypt and saved as
 * strings, and reads decrypt them back with SimpleCrypto.decrypt. If encryption throws, setInt
 * falls back to a plain int under the plain key. getInt reads the encrypted form first; when that
 * is missing, it reads the plain int, rewrites it in encrypted form and removes the plain entry.
 */
package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmera.pet.s1.crypto.SimpleCrypto;

public class GoldData {
	// Data Title
	private static final String TITLE = "goldDataTitle";

	// Data Value
	public static final int TIMER_SEC_BASE = 10;
	/**
	 * Defaults for the timer seconds and timer value, written back by getSec and getValue whenever
	 * the stored number is 0.
	 */
	public static final int TIMER_VALUE_BASE = 10;
	
	private static final String GOLD = "gold";
	private static final String SEC = "sec";
	private static final String VALUE = "value";
	
	/**
	 * Default passed to getString so that a missing encrypted entry sends getInt down the
	 * plain-int branch.
	 */
	private static final String VALUE_INIT = "0";


	public static void clear(Context context) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();

		// Clear
		try{
			// Keys are encrypted the same way setInt encrypts them, so these removes hit the
			// stored entries; if encryption throws, the plain keys are removed instead.
			String keyGOLD= SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", GOLD);
			String keySEC= SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", SEC);
			String keyVALUE= SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", VALUE);
			configEditor.remove(keyGOLD);
			configEditor.remove(keySEC);
			configEditor.remove(keyVALUE);
		} catch(Exception e) {
			configEditor.remove(GOLD);
			configEditor.remove(SEC);
			configEditor.remove(VALUE);
			e.printStackTrace();
		}

		// Save
		configEditor.commit();
	}

	/**
	 * Removes one key exactly as given, with no encryption; getInt uses it to drop the plain int
	 * entry once it has been rewritten in encrypted form.
	 */
	private static void clear(Context context, String key) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();

		// Clear
		configEditor.remove(key);

		// Save
		configEditor.commit();
	}
	
	private static int getInt(Context context, String key) {
		// Prepare
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);

		try{
			String keyResult= SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", key);
			String result = config.getString(keyResult, VALUE_INIT);
			// A stored entry is decrypted and parsed back to an int, reversing setInt's
			// Integer.toString then encrypt.
			if(!result.equals(VALUE_INIT)) {
				result = SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", result);
				return Integer.parseInt(result);
			} else {
				// Migrate a plain int entry to the encrypted form
				int r = config.getInt(key, 0);
				// The encrypted copy is written before the plain key is removed, so the value
				// stays stored between the two commits. With no plain entry, r is 0 and an
				// encrypted 0 is stored.
				setInt(context, key, r);
				clear(context,key);
				return r;
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure, including a decrypt or parse error, falls back to the plain int entry,
			// or 0 if there is none.
			return config.getInt(key, 0);
		}		
	}

	private static void setInt(Context context, String key, int value) {
		// Prepare
		String k = key;
		String v = Integer.toString(value);
		
		try{
			// The key must be encrypted here as it is in getInt and clear, or reads would miss the
			// entry.
			k= SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", k);
			v= SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", v);
		} catch(Exception e) {
			// If encryption fails, the value is stored as a plain int under the plain key, the form
			// getInt reads there.
			k = key;
			v = null;
			e.printStackTrace();
		}
		
		// Set
		SharedPreferences config = context.getSharedPreferences(TITLE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		if (v == null)
			configEditor.putInt(k, value);
		else
			configEditor.putString(k, v);
		
		// Save
		configEditor.commit();
	}
	
	//////////////////////////////////////////////////////////////////////////

	public static int getGold(Context context) {
		return getInt(context, GOLD);
	}

	public static void appendGold(Context context, int value) {
		// Prepare
		int gold = getGold(context) + value;
		// Clamps at zero, e.g. gold 5 with value -8 gives -3, which is stored as 0.
		if(gold <= 0) gold = 0;
		
		// Append
		setInt(context,GOLD,gold);
	}

	public static int getSec(Context context) {
		// Prepare
		int sec = getInt(context, SEC);

		// 0 counts as unset, so storing 0 through setSec makes the next getSec return 10 and store
		// it.
		if(sec==0) {
			sec = TIMER_SEC_BASE;
			setSec(context, sec);
		}
		
		// Return
		return sec;
	}

	public static void setSec(Context context, int value) {
		// Set
		setInt(context, SEC, value);
	}

	public static int getValue(Context context) {
		// Prepare
		int value = getInt(context, VALUE);

		// As with getSec, a stored 0 is replaced by the base of 10 and written back.
		if(value==0) {
			value = TIMER_VALUE_BASE;
			setValue(context, value);
		}
		
		// Return
		return value;
	}

	public static void setValue(Context context, int value) {
		// Set
		setInt(context, VALUE, value);
	}
}
