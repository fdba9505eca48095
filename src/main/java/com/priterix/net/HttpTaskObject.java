/*
 * Joins a domain and a path into one request address, and on each call hands out a new parameter
 * list holding one noCache pair with a random value.
 */
package com.priterix.net;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP物件
 */
public class HttpTaskObject {

	// 網址
	private String url;
	
	public HttpTaskObject(String domain, String path) {
		// Plain concatenation adds no separator, so the domain or the path must carry the slash.
		this.url = domain + path;
	}
	
	/**
	 * 取得資料陣列
	 * @return
	 */
	public ArrayList<BasicNameValuePair> getData() {
		ArrayList<BasicNameValuePair> paramsPair = new ArrayList<BasicNameValuePair>();
        paramsPair.add(new BasicNameValuePair("noCache", String.valueOf(Math.random())));
        return paramsPair;
	}
	
	/**
	 * 取得網址
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	
}
