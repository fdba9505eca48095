/*
 * Builds the /pet/api/invoice.php request that carries a user index and free-text content,
 * appended to the base parameters.
 */
package com.dalmera.pet.s1.net;

import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class InvoiceTaskObject extends HttpTaskObject {
	private final int userIdx;
	private final String content;

	public InvoiceTaskObject(String domain, int userIdx, String content) {
		super(domain, "/pet/api/invoice.php");
		this.userIdx=userIdx;
		this.content=content;
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair=super.getData();
		paramsPair.add(new BasicNameValuePair("user_idx", String.valueOf(userIdx)));
		// content is passed as given, so a null content yields a pair with a null value.
		paramsPair.add(new BasicNameValuePair("content", content));
		return paramsPair;
	}

}
