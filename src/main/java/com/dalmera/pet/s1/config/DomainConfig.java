package com.dalmera.pet.s1.config;

import java.util.Locale;

/**
 * Settings that depend on the country and on the store the game is sold in.
 * Store codes: 1 Google, 4 TTP, 5 KT olleh, 6 LG U+.
 */
public class DomainConfig {

	/**
	 * Country code of the device locale, e.g. "US" or "KR".
	 * @return
	 */
	public static String IME_CODE() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * The Tnk ad network serves Korea only.
	 * @return
	 */
	public static boolean USE_TnkSDK() {
		// The constant comes first in the equals call, so a null country reads as not Korea.
		return "KR".equals(IME_CODE());
	}

	/**
	 * App id of the game in the given store.
	 * @param store
	 * @return
	 */
	public static String APP_ID(int store) {
		switch (store) {
		case 4:
			return "ttp_pets1";
		case 5:
			return "kt_pets1";
		case 6:
			return "lg_pets1";
		// Store code 1 (Google) and any unknown code fall through to the package name.
		default:
			return "com.dalmera.pet.s1.eng";
		}
	}

	/**
	 * Product id of the revival (hospital) item in the given store.
	 * @param store
	 * @return
	 */
	public static String APP_PID_REVIVAL_01(int store) {
		switch (store) {
		case 4:
			return "ttp_pets1_revival_01";
		case 5:
			return "kt_pets1_revival_01";
		case 6:
			return "lg_pets1_revival_01";
		// Google uses the bare product id. The carrier stores prefix it with their app id.
		default:
			return "revival_01";
		}
	}

	/**
	 * Request code of the in-app purchase screens.
	 * @return
	 */
	public static int IAP_REQUEST_CODE() {
		// Purchase results must be matched against this same code.
		return 1001;
	}

}
