/*
 * Runs one in-app purchase through the KTInAppActivity base class and reports the outcome to the
 * activity that started it. onCreate reads the product id from the "PARAM_VALUE" extra, passes the
 * listener to init and then calls purchase. Each listener callback except OnResultOLDAPI and
 * OnResultFileURL ends the screen through closeActivity. A purchase result gives RESULT_OK, and an
 * API result or an error gives RESULT_CANCELED.
 */
package com.dalmera.pet.s1.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalmera.pet.s1.config.DomainConfig;
import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;
import com.priterix.util.R;

public class IAPKTActivity extends KTInAppActivity{
	private String mAppID = null;
	private String mPID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.iap);
		
		mAppID = DomainConfig.APP_ID(5);
		mPID = getIntent().getStringExtra("PARAM_VALUE");
        
        // init receives the listener before purchase is called, so the listener is already set
        // when purchase starts.
        init(mInAPInformationListener);
        purchase(mAppID, mPID);
	}
	
    OnInAppListener mInAPInformationListener = new OnInAppListener() {
		@Override
		public void OnResultPurchase(String tr_id) {		
	    	closeActivity(Activity.RESULT_OK);			
		}
		@Override
		public void OnResultAPI(String api, Response data) {
	    	closeActivity(Activity.RESULT_CANCELED);
		}
		@Override
		public void OnError(String errorCode, String msg) {
			Toast.makeText(IAPKTActivity.this, msg, Toast.LENGTH_SHORT).show();				
	    	closeActivity(Activity.RESULT_CANCELED);
		}
		@Override
		public void OnResultOLDAPI(String code, String message) {
			// Only shows the code and message; unlike the other result callbacks it does not close
			// the activity.
			Toast.makeText(IAPKTActivity.this, code + " : " + message, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void OnResultFileURL(String code, String url) {
		}
    };
    
    /**
     * Sends back the same product id it was started with under "PARAM_VALUE", so the caller can
     * match the result code to its request.
     */
    private void closeActivity(int isResult) {
		Bundle extraBundle = new Bundle();
		extraBundle.putString("PARAM_VALUE", mPID);
		
		Intent intent = new Intent();
		intent.putExtras(extraBundle);
		setResult(isResult, intent);
		
		finish();
    }
}
