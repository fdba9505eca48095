/*
 * Records one page view with Google Analytics on each run call, opening and closing a whole
 * session every time, unless the shared isRun switch is false.
 */
package com.priterix.util;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GoogleTracker {

	/**
	 * This is public and static, so any caller can turn tracking off for the whole process.
	 */
	public static boolean isRun = true;
	
	/**
	 * 執行Google即時統計
	 * @param context
	 * @param key
	 * @param page
	 */
	public static void run(Context context, String key, String page) {
		if(isRun) {
			GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance(); 
			tracker.startNewSession(key, context); 
			tracker.trackPageView(page); 
			tracker.dispatch(); 
			tracker.stopSession(); 
		}
	}
	
}
