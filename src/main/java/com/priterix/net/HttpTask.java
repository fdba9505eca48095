package com.priterix.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priterix.DebugConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the task object's data pairs to its URL as a form POST and hands the reply to the complete
 * handler: obj is the body ("" on failure, never null), arg1 is 1 on success and 0 on failure.
 */
public class HttpTask extends AsyncTask<HttpTaskObject, Void, Message> {

	private static final int TIMEOUT = 15000;

	private Handler completeHandler = null;

	public void setCompleteHandler(Handler handler) {
		completeHandler = handler;
	}

	@Override
	protected Message doInBackground(HttpTaskObject... params) {
		// The defaults are the failure reply. arg1 becomes 1 only after request returns, so any
		// exception leaves obj "" and arg1 0.
		Message msg = new Message();
		msg.obj = "";
		msg.arg1 = 0;

		try {
			msg.obj = request(params[0].getUrl(), params[0].getData());
			msg.arg1 = 1;
		} catch (Exception e) {
			Log.e("PRITERIX", "HttpTask failed : " + params[0].getUrl() + " " + e);
		}

		return msg;
	}

	@Override
	protected void onPostExecute(Message msg) {
		if (completeHandler != null) {
			completeHandler.sendMessage(msg);
		}
	}

	/**
	 * Fetches url on the calling thread: a GET when data is null, else a form POST of the pairs.
	 * A reply other than 2xx throws, as does any network error.
	 */
	public static String request(String url, ArrayList<BasicNameValuePair> data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);

			if (data != null) {
				StringBuilder query = new StringBuilder();

				for (BasicNameValuePair pair : data) {
					// Pairs are joined as name=value&name=value; for example, ("a", "x y") gives
					// a=x+y.
					if (query.length() > 0) {
						query.append('&');
					}
					query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					// String.valueOf turns a null value into the text "null".
					query.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
				}

				byte[] body = query.toString().getBytes("UTF-8");

				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Sends Content-Length up front instead of chunking. It must equal the byte
				// length, which is why the body is encoded first.
				conn.setFixedLengthStreamingMode(body.length);

				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}

			// getInputStream throws IOException for a 4xx or 5xx status, so those replies reach
			// the caller as failures.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;

			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();

			// The reply is decoded as UTF-8, whatever charset the server names.
			String result = bytes.toString("UTF-8");

			if (DebugConfig.HTTP) {
				Log.d("PRITERIX", url + " : " + result);
			}

			return result;
		} finally {
			conn.disconnect();
		}
	}

}
