/*
 * Builds the /pet/api/notice.php request; the integer lastNotice is sent as its decimal string
 * under the start_date key, after the base parameters.
 */
package com.dalmera.pet.s1.net;

import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class NoticeTaskObject extends HttpTaskObject {
	private final int lastNotice;


	public NoticeTaskObject(String domain, int lastNotice) {
		super(domain, "/pet/api/notice.php");
		this.lastNotice=lastNotice;
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair=super.getData();
		paramsPair.add(new BasicNameValuePair("start_date", String.valueOf(lastNotice)));
		return paramsPair;
	}

}
