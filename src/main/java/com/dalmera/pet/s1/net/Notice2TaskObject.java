/*
 * Builds a request whose address is the given url with an empty path, and whose parameters are
 * exactly those of the base class.
 */
package com.dalmera.pet.s1.net;

import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Notice2TaskObject extends HttpTaskObject {


	public Notice2TaskObject(String url, int lastNotice) {
		super(url, "");
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		return super.getData();
	}

}
