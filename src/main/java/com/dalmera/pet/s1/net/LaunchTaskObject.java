/*
 * Builds the /pet/api/launch.php request, appending the stored hash as user_hash to the base
 * class's parameters.
 */
package com.dalmera.pet.s1.net;

import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LaunchTaskObject extends HttpTaskObject {
	private final String hash;
	
	public LaunchTaskObject(String domain, String hash) {
		super(domain, "/pet/api/launch.php");
		// The same hash is sent on every getData call.
		this.hash = hash;
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair=super.getData();
		paramsPair.add(new BasicNameValuePair("user_hash", hash)); // QueryString : user_hash  
		return paramsPair;
	}

}
