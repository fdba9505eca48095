// Stand-in for the Tnk ad network SDK's TnkSession (com.tnkfactory.ad), which can't be had.
// It shows no offerwall and credits nothing: the user's point balance only grows by a test's own creditPoints call.
// withdrawPoints answers the balance (0 unless a test credited points) exactly once, on the main thread, and empties it.
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TnkSession {
	private static int points = 0;

	public static void setUserName(Context context, String userName) {
	}

	public static void showAdList(Context context) {
		Log.i("PRITERIX", "TnkSession stand-in: no offerwall, no points credited");
	}

	public static void withdrawPoints(final Context context, String description, String userName, boolean showProgress, final ServiceCallback callback) {
		final int withdrawn = points;
		points = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onReturn(context, Integer.valueOf(withdrawn));
			}
		});
	}

	// Test hook: adds points to the balance the next withdrawPoints answers.
	public static void creditPoints(int value) {
		points += value;
	}
}
