/*
 * Builds the account request to /pet/api/account.php, appending the device string as user_ident to
 * the parameters the base class supplies.
 */
package com.dalmera.pet.s1.net;

import android.util.Log;

import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AccountTaskObject extends HttpTaskObject {
	private final String device;
	
	public AccountTaskObject(String domain, String device) {
		super(domain, "/pet/api/account.php");
		this.device = device;
		// The device value is written to the debug log each time a request object is created.
		Log.d("PRITERIX", "device : "+device);
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair=super.getData();
		paramsPair.add(new BasicNameValuePair("user_ident", device)); // QueryString : user_ident
		return paramsPair;
	}

}
