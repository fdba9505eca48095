// Stand-in for the LG U+ in-app purchase SDK's Logger (com.feelingk.lguiab.util), which can't be had.
package com.feelingk.lguiab.util;

import android.util.Log;

public class Logger {
	public static void i(String msg) {
		Log.i("PRITERIX", msg);
	}
}
