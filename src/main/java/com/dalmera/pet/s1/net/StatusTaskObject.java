/*
 * Builds the /pet/api/status.php request that reports a user's hash, index, level and experience,
 * each appended after the base class's parameters. The numeric values are converted with
 * String.valueOf, while the hash goes as given.
 */
package com.dalmera.pet.s1.net;

import android.util.Log;

import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class StatusTaskObject extends HttpTaskObject {
	private final String hash;
	private final int userIdx;
	private final int level;
	private final int exp;

	public StatusTaskObject(String domain, String hash, int userIdx, int level, int exp) {
		super(domain, "/pet/api/status.php");
		this.hash=hash;
		this.userIdx=userIdx;
		this.level=level;
		this.exp=exp;
		// The index, level and experience are logged at debug level on construction; the hash is
		// not logged.
		Log.d("PRITERIX", "userIdx : "+this.userIdx);
		Log.d("PRITERIX", "level : "+level );
		Log.d("PRITERIX", "exp : "+exp );
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair=super.getData();
		paramsPair.add(new BasicNameValuePair("user_hash", hash)); // QueryString : user_hash 
		paramsPair.add(new BasicNameValuePair("user_idx", String.valueOf(userIdx))); // QueryString : user_idx 
		paramsPair.add(new BasicNameValuePair("user_lv", String.valueOf(level))); // QueryString : user_lv 
		paramsPair.add(new BasicNameValuePair("user_exp", String.valueOf(exp))); // QueryString : user_exp 
		return paramsPair;
	}

}
