// Stand-in for the common part of the TTP payment SDK's screens (com.mhmind.ttp.view.TTPAct*), which can't be had;
// the project never names this class. StartTTPActivity answers unpaid: the screen closes with RESULT_CANCELED,
// on the main thread. Only a test's own call to payNextPurchase makes the next screen pay: it hands the result
// code and order number to the app's TTPViews.PayProcess and closes with RESULT_OK and them as extras.
package com.mhmind.ttp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class TTPActivity extends Activity {
	private static boolean payNext = false;

	protected TTPViews cTTPView = null;

	protected void StartTTPActivity() {
		final boolean paid = payNext;
		payNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					String resultCode = "OK";
					String orderNo = Long.toString(System.currentTimeMillis());
					cTTPView.PayProcess(resultCode, orderNo);

					Intent intent = new Intent();
					intent.putExtra("RESULT_CODE", resultCode);
					intent.putExtra("ORDER_NO", orderNo);
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}

	// Test hook: the next TTP screen started answers paid.
	public static void payNextPurchase() {
		payNext = true;
	}
}
