/*
 * Builds the /pet/api/user_gift.php request, appending only the user index, as a decimal string
 * under user_idx, to the base class's parameters.
 */
package com.dalmera.pet.s1.net;

import android.util.Log;

import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GiftTaskObject extends HttpTaskObject {
	private final int userIdx;
	
	public GiftTaskObject(String domain, int userIdx) {
		super(domain, "/pet/api/user_gift.php");
		this.userIdx=userIdx;
		Log.d("PRITERIX", "userIdx :"+this.userIdx);
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		// Each getData call starts from the list the base class returns and adds to it.
		ArrayList<BasicNameValuePair> paramsPair=super.getData();
		paramsPair.add(new BasicNameValuePair("user_idx", String.valueOf(userIdx))); 		
		return paramsPair;
	}

}
