package com.dalmera.pet.s1.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shares a link through the KakaoTalk app with a kakaolink:// send intent.
 */
public class KakaoLink {

	private static final String KAKAOLINK_URI = "kakaolink://sendurl";
	private static final String API_VER = "2.0";

	private Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * Whether an installed app takes the kakaolink share.
	 * @return
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(KAKAOLINK_URI));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Hands the link and message to KakaoTalk.
	 */
	public void openKakaoLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding) throws UnsupportedEncodingException {
		StringBuilder link = new StringBuilder(KAKAOLINK_URI).append('?');
		// encoding names the charset for URLEncoder; an unknown name throws
		// UnsupportedEncodingException before any activity starts. Spaces become '+', e.g. "hi
		// there" becomes "hi+there".
		link.append("url=").append(URLEncoder.encode(url, encoding)).append('&');
		link.append("msg=").append(URLEncoder.encode(message, encoding)).append('&');
		link.append("apiver=").append(API_VER).append('&');
		link.append("appid=").append(URLEncoder.encode(appId, encoding)).append('&');
		link.append("appver=").append(URLEncoder.encode(appVer, encoding)).append('&');
		link.append("appname=").append(URLEncoder.encode(appName, encoding)).append('&');
		link.append("type=link&");

		activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(link.toString())));
	}

}
