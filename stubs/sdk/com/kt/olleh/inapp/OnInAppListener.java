// Stand-in for the KT olleh in-app purchase SDK's OnInAppListener (com.kt.olleh.inapp), which can't be had:
// the answers of KTInAppActivity.
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
	void OnResultPurchase(String tr_id);

	void OnResultAPI(String api, Response data);

	void OnError(String errorCode, String msg);

	void OnResultOLDAPI(String code, String message);

	void OnResultFileURL(String code, String url);
}
