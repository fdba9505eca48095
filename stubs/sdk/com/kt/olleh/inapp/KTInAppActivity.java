// Stand-in for the KT olleh in-app purchase SDK's KTInAppActivity (com.kt.olleh.inapp), which can't be had.
// A purchase answers unpaid: the listener's OnError, on the main thread. Only a test's own call to
// payNextPurchase makes the next purchase answer paid through OnResultPurchase.
package com.kt.olleh.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KTInAppActivity extends Activity {
	private static boolean payNext = false;

	private OnInAppListener listener = null;

	public void init(OnInAppListener listener) {
		this.listener = listener;
	}

	public void purchase(final String appId, final String pid) {
		final boolean paid = payNext;
		payNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					listener.OnResultPurchase(appId + "-" + pid + "-" + System.currentTimeMillis());
				} else {
					listener.OnError("CANCEL", "Purchase cancelled");
				}
			}
		});
	}

	// Test hook: the next purchase answers paid.
	public static void payNextPurchase() {
		payNext = true;
	}
}
