/*
 * Builds the /pet/api/ranking.php request for one page starting at pos, with a fixed limit of 50
 * and a country value.
 */
package com.dalmera.pet.s1.net;

import com.dalmera.pet.s1.config.DomainConfig;
import com.priterix.net.HttpTaskObject;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class RankingTaskObject extends HttpTaskObject {
	private final int pos;

	public RankingTaskObject(String domain, int pos) {
		super(domain, "/pet/api/ranking.php");
		this.pos = pos;
	}

	@Override
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair = super.getData();
		paramsPair.add(new BasicNameValuePair("pos", String.valueOf(pos)));// QueryString : pos
		paramsPair.add(new BasicNameValuePair("limit", String.valueOf(50)));// QueryString : limit
		// DomainConfig.IME_CODE() is read on each getData call, so country reflects its value at
		// that moment.
		paramsPair.add(new BasicNameValuePair("country", DomainConfig.IME_CODE()));// QueryString : country
		return paramsPair;
	}

}
