/*
 * Builds the /pet/api/register.php request, sending the device string as user_ident and the
 * DomainConfig.IME_CODE() value as country, after the base class's parameters.
 */
package com.dalmera.pet.s1.net;

import android.util.Log;

import com.dalmera.pet.s1.config.DomainConfig;
import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class RegisterTaskObject extends HttpTaskObject {
	private final String device;

	public RegisterTaskObject(String domain, String device) {
		super(domain, "/pet/api/register.php");
		this.device = device;
		Log.d("PRITERIX", "device : "+device);
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair=super.getData();
		paramsPair.add(new BasicNameValuePair("user_ident", device)); // QueryString : user_ident
		// Unlike the account request, which sends only user_ident, registration also carries
		// country, read when getData runs.
		paramsPair.add(new BasicNameValuePair("country", DomainConfig.IME_CODE())); // QueryString : country
		return paramsPair;
	}

}
