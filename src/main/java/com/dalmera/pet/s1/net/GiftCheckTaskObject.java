/*
 * Builds the gift-check request to /pet/api/user_gift_check.php, sending the user and gift indexes
 * as decimal strings appended after the base class's parameters.
 */
package com.dalmera.pet.s1.net;

import android.util.Log;

import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GiftCheckTaskObject extends HttpTaskObject {
	private final int userIdx;
	private final int giftIdx;

	public GiftCheckTaskObject(String domain, int userIdx, int giftIdx) {
		super(domain, "/pet/api/user_gift_check.php");
		this.userIdx = userIdx;
		this.giftIdx = giftIdx;
		// Both ids are logged at debug level when the object is constructed, not when getData
		// runs.
		Log.d("PRITERIX", "userIdx :"+this.userIdx);
		Log.d("PRITERIX", "giftIdx :"+this.giftIdx);
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair=super.getData();
		paramsPair.add(new BasicNameValuePair("user_idx", String.valueOf(userIdx))); // QueryString : user_idx 
		paramsPair.add(new BasicNameValuePair("user_gift_idx", String.valueOf(giftIdx))); // QueryString : user_gift_idx  
		return paramsPair;
	}

}
