/*
 * Adapts the TTPViews base class to this app. The constructor sets the CP sequence and fills the
 * base class's four resource maps from R by reflection. GetIntent turns the library's numeric
 * screen codes into Intents for this package's activity classes. Each screen activity builds its
 * own TTPView in onCreate, so the maps are filled once per screen. PayProcess has an empty body,
 * so the result code and order number it receives are discarded.
 */
package com.dalmera.pet.s1.iap.ttp;

import android.content.Context;
import android.content.Intent;

import com.dalmera.pet.s1.eng.R;
import com.mhmind.ttp.view.TTPViews;

import java.lang.reflect.Field;

public class TTPView extends TTPViews {
	// Intent
	final int INTENT_ACT_ITEM 			= 5;
	final int INTENT_ACT_ITEM_GUIDE		= 6;
	final int INTENT_ACT_MAIN			= 8; 
	final int INTENT_ACT_PAYMENT		= 10;
	final int INTENT_ACT_SETTING		= 14;
	final int INTENT_ACT_WEB			= 16;
	final int INTENT_ACT_ZIPCODE		= 17;

	final int INTENT_ACT_BS_PASSWORD	= 20;
	final int INTENT_ACT_BS_PAYMENT		= 27;
	final int INTENT_ACT_PAY_PHONE_AUTH	= 21;
	final int INTENT_ACT_PAY_COUPON		= 22;
	final int INTENT_ACT_PAY_CULTURE	= 23;
	final int INTENT_ACT_PAY_GAME		= 24;
	final int INTENT_ACT_PAY_BOOK		= 25;
	final int INTENT_ACT_PAY_HAPPY		= 26;
	final int INTENT_ACT_PAY_TEENCASH	= 29;
	final int INTENT_ACT_PAY_ONCASH		= 30;
	final int INTENT_ACT_PAY_POINT		= 31;
	final int INTENT_ACT_PAY_CREDIT		= 32;
	final int INTENT_ACT_PAY_PHONE		= 33;
	final int INTENT_ACT_PAY_TAB		= 34;
	
	/**
	 * Handed to SetAppCP as the first step of the constructor.
	 */
	final String CPSEQ					= "1000";

	public TTPView(Context pContext) {
		super(pContext);
		
		SetAppCP(CPSEQ);

	    // 각종 리소스 연결
		for( Field sField : R.id.class.getDeclaredFields() ) {
			try {
				// Only fields whose names start with "ttp_" are copied. Each one is keyed by its
				// field name, so the library can look resources up by name.
				if( sField.getName().startsWith("ttp_") ) {
					// getInt receives the name string as its object argument; for a static field
					// reflection ignores that argument, so the value read is the field's static
					// resource id.
					hmRID.put(sField.getName(), sField.getInt(sField.getName()));
				}
			} catch (Exception ex) {
				// A field that cannot be read is printed and skipped, and the loop goes on with
				// the remaining fields.
				ex.printStackTrace();
			}
		}

		// Same filter for layouts into hmRLayout; the four loops differ only in the R class they
		// read and the map they fill.
		for( Field sField : R.layout.class.getDeclaredFields() ) {
			try {
				if( sField.getName().startsWith("ttp_") ) {
					hmRLayout.put(sField.getName(), sField.getInt(sField.getName()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		for( Field sField : R.drawable.class.getDeclaredFields() ) {
			try {
				if( sField.getName().startsWith("ttp_") ) {
					hmRDrawable.put(sField.getName(), sField.getInt(sField.getName()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		for( Field sField : R.string.class.getDeclaredFields() ) {
			try {
				if( sField.getName().startsWith("ttp_") ) {
					hmRString.put(sField.getName(), sField.getInt(sField.getName()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public Intent GetIntent(int pActivity) {
		Intent	cIntent = null;
		// Example: GetIntent(31) yields an Intent for ActPayPoint and GetIntent(27) one for
		// ActBSPayment.
		switch( pActivity ) {
	    case INTENT_ACT_ITEM				: cIntent = new Intent( cContext, ActItem.class			);	break;
	    case INTENT_ACT_ITEM_GUIDE			: cIntent = new Intent( cContext, ActItemGuide.class	);	break;
	    case INTENT_ACT_MAIN  				: cIntent = new Intent( cContext, ActMain.class			);	break;
	    case INTENT_ACT_PAYMENT				: cIntent = new Intent( cContext, ActPayment.class		);	break;
	    case INTENT_ACT_SETTING				: cIntent = new Intent( cContext, ActSetting.class		);	break;
	    case INTENT_ACT_WEB					: cIntent = new Intent( cContext, ActWeb.class			);	break;
	    case INTENT_ACT_ZIPCODE				: cIntent = new Intent( cContext, ActZipcode.class		);	break;
	    case INTENT_ACT_PAY_PHONE_AUTH		: cIntent = new Intent( cContext, ActPayPhoneAuth.class	); 	break;
	    case INTENT_ACT_PAY_COUPON			: cIntent = new Intent( cContext, ActPayCoupon.class	); 	break;
	    case INTENT_ACT_PAY_CULTURE			: cIntent = new Intent( cContext, ActPayCulture.class 	); 	break;
	    case INTENT_ACT_PAY_GAME			: cIntent = new Intent( cContext, ActPayGame.class 		); 	break;
	    case INTENT_ACT_PAY_BOOK			: cIntent = new Intent( cContext, ActPayBook.class 		); 	break;
	    case INTENT_ACT_PAY_HAPPY			: cIntent = new Intent( cContext, ActPayHappy.class 	); 	break;
	    case INTENT_ACT_BS_PAYMENT			: cIntent = new Intent( cContext, ActBSPayment.class 	); 	break;
	    case INTENT_ACT_PAY_TEENCASH		: cIntent = new Intent( cContext, ActPayTeencash.class	); 	break;
	    case INTENT_ACT_PAY_ONCASH			: cIntent = new Intent( cContext, ActPayOncash.class 	); 	break;
	    case INTENT_ACT_PAY_POINT			: cIntent = new Intent( cContext, ActPayPoint.class 	); 	break;
	    case INTENT_ACT_PAY_CREDIT			: cIntent = new Intent( cContext, ActPayCredit.class	); 	break;
	    case INTENT_ACT_PAY_PHONE			: cIntent = new Intent( cContext, ActPayPhone.class 	); 	break;
	    case INTENT_ACT_PAY_TAB 			: cIntent = new Intent( cContext, ActPayTab.class 		); 	break;
		}
		// A code with no case here, including INTENT_ACT_BS_PASSWORD (20), leaves cIntent null, so
		// the caller receives null.
		return cIntent;
	}

	@Override
	public void PayProcess(String pResultCode, String pOrderNo) {
    }

}
