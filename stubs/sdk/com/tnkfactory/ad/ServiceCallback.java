// Stand-in for the Tnk ad network SDK's ServiceCallback (com.tnkfactory.ad), which can't be had.
// The answer of a TnkSession call; onError by default only logs the error.
package com.tnkfactory.ad;

import android.content.Context;
import android.util.Log;

public abstract class ServiceCallback {
	public abstract void onReturn(Context context, Object result);

	public void onError(Context context, Throwable error) {
		Log.e("PRITERIX", "Tnk error", error);
	}
}
