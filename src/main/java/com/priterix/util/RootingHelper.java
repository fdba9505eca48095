package com.priterix.util;

import java.io.File;

/**
 * Root 偵測
 */
public class RootingHelper {

	// Android system folders where a root tool puts su
	private static final String[] ROOT_FILES = {
		"/system/bin/su",
		"/system/xbin/su",
		"/system/app/Superuser.apk"
	};

	/**
	 * Whether the device is rooted.
	 * @return
	 */
	public static boolean isRooting() {
		// Returns true at the first path that exists, and false only when none of them do.
		for (String path : ROOT_FILES) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

}
