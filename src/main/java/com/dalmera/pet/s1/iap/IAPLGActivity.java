/*
 * Runs one purchase through the LguIAPLib base class and returns the outcome to the starting
 * activity. onCreate reads the product id from the "PARAM_VALUE" extra and builds an IAPLibSetting
 * holding the app id, the BP address fields, serverType and mClientListener. It initialises the
 * library with that setting, then opens the purchase dialog with the same setting. In the
 * listener, a completed purchase closes with RESULT_OK. A dialog cancel or an error closes with
 * RESULT_CANCELED. The query callbacks only log or show toasts and leave the screen open.
 */
package com.dalmera.pet.s1.iap;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalmera.pet.s1.config.DomainConfig;
import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.util.Logger;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;
import com.priterix.util.R;

import java.util.List;

public class IAPLGActivity extends LguIAPLib{
	private IAPLibSetting setting = null;
	
	private String mAppID = null;
	private String mPID = null;

	/**
	 * mBpIP, mBpUri and mBpData are never assigned in this class, so they reach IAPLibSetting and
	 * the dialog call as null; mBpPort is passed as the string "0".
	 */
	private String mBpIP   = null;
	private String mBpPort = "0";
	
	private String mBpUri  = null;
	private String mBpData = null;
	
	private boolean serverType = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iap);
		
		mAppID = DomainConfig.APP_ID(6);		
		mPID = getIntent().getStringExtra("PARAM_VALUE");
		
		// The listener travels inside this setting object, which is handed to both the init call
		// and the dialog call below.
		setting = new IAPLibSetting(this, mAppID, mBpIP, mBpPort, serverType, mClientListener);

		// Initialisation runs first; the purchase dialog call comes after it and uses the same
		// setting.
		LguIAPLibInit(setting);
		lguIABpopPurchaseDlg(this, mAppID, mPID, mBpUri, mBpData, setting);		
	}
	
	/**
	 * Puts the product id back under "PARAM_VALUE", sets the given result code and finishes the
	 * activity.
	 */
	private void closeActivity(int isResult) {
		Bundle extraBundle = new Bundle();
		extraBundle.putString("PARAM_VALUE", mPID);
		
		Intent intent = new Intent();
		intent.putExtras(extraBundle);
		setResult(isResult, intent);
		
		finish();
	}

	private OnClientListener mClientListener = new OnClientListener(){
		@Override
		public void lguIABonDlgClick() {
		}

		@Override
		public void lguIABonDlgPurchaseCancel() { // 결제창에서 취소 버튼 
			IAPLGActivity.this.closeActivity(RESULT_CANCELED);
		}

		@Override
		public void lguIABonItemAuthInfo(ProductItemInfo item) {
			// The end date is cut by position: characters 0-3 are the year, 4-5 the month and 6-7
			// the day. A value shorter than eight characters makes substring throw
			// StringIndexOutOfBoundsException.
			String strOut = "[endDate]\n";
			strOut = strOut + "year : " + item.getEndDate().substring(0, 4) + "\n";
			strOut = strOut + "month : " + item.getEndDate().substring(4, 6) + "\n";
			strOut = strOut + "day : " + item.getEndDate().substring(6, 8);
		
			Toast toast = Toast.makeText(IAPLGActivity.this, strOut, Toast.LENGTH_SHORT);
			toast.show();
		}

		@Override
		public void lguIABonItemUseQuery(UseItemInfo item) {
			// The toast text is the "value : " prefix followed by ID and NAME lines and a final
			// COUNT line.
			String strOut = "value : ";
			strOut = strOut + "ID :" + item.getPid() + "\n";
			strOut = strOut + "NAME: " + item.getProductName() + "\n";
			strOut = strOut + "COUNT: " + item.getCnt();
			Toast toast = Toast.makeText(IAPLGActivity.this, strOut, Toast.LENGTH_SHORT);
			toast.show();
        }

		@Override
		public boolean lguIABonItemQueryComplete() {
			// Logs the event and always returns true to the library.
			Logger.i("onItemQueryComplete!!");
			return true;
		}

		@Override
		public void lguIABonItemPurchaseComplete() {
			Logger.i("onItemPurchaseComplete!!");
			IAPLGActivity.this.closeActivity(RESULT_OK);
		}

		@Override
		public void lguIABonWholeQuery(List<ProductItemInfo> productList) {
			Logger.i("onWholeQuery!!");
			
			// Appends one "pid : name" line per product after the prefix; an empty list shows only
			// "value : ".
			String strOut = "value : ";
			
			for (ProductItemInfo item : productList){				
				strOut = strOut + item.getPid() + " : " + item.getProductName() + "\n";
			}
			
			Toast toast = Toast.makeText(IAPLGActivity.this, strOut, Toast.LENGTH_SHORT);
			toast.show();	    
		}

		@Override
		public void lguIABonError(int ResultCode, int Status) {
			// Both integers are formatted into the toast text before the activity closes as
			// cancelled.
			String strBuff = String.format("onError ResultCode=%d Status=%d", ResultCode, Status);
			Toast toast = Toast.makeText(IAPLGActivity.this, strBuff, Toast.LENGTH_SHORT);
			toast.show();
			
			IAPLGActivity.this.closeActivity(RESULT_CANCELED);
		}
	};		
}
