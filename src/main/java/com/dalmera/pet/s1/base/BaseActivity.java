package com.dalmera.pet.s1.base;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.priterix.net.HttpTask;
import com.priterix.util.R;

/**
 * Base of the title and setting screens.
 */
public class BaseActivity extends Activity {

	/**
	 * Fetches url and returns when the page is there. The request runs on a worker thread that the
	 * caller waits for, as a network call is not allowed on the UI thread itself.
	 * @param url
	 * @return obj = the body and arg1 = 1, or obj = msg_55 and arg1 = 0 on failure
	 */
	protected Message SyncHttp(final String url) {
		// arg1 stays 0 unless the request returns, so an exception leaves the failure mark in
		// place.
		final Message msg = new Message();
		msg.arg1 = 0;

		Thread worker = new Thread() {
			@Override
			public void run() {
				try {
					msg.obj = HttpTask.request(url, null);
					msg.arg1 = 1;
				} catch (Exception e) {
					Log.e("PRITERIX", "SyncHttp failed : " + url + " " + e);
				}
			}
		};
		worker.start();

		try {
			// The calling thread blocks here until the worker ends. An interrupt stops the wait
			// early.
			worker.join();
		} catch (InterruptedException e) {
			Log.e("PRITERIX", "SyncHttp interrupted : " + url);
		}

		// On failure the caller always gets a displayable text in obj, never null.
		if (msg.arg1 == 0) {
			msg.obj = getString(R.string.msg_55);
		}

		return msg;
	}

}
