// Stand-in for the Google Analytics for Android tracker (com.google.android.apps.analytics), which can't be had.
// It sends nothing: it keeps in memory the page views it is given, so that a test can read them.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance = null;

	private final List<String> pageViews = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
		pageViews.add(page);
	}

	public boolean dispatch() {
		return true;
	}

	public void stopSession() {
	}

	// The page views tracked so far, oldest first.
	public List<String> getPageViews() {
		return pageViews;
	}
}
