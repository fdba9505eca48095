/*
 * Coupon payment screen, opened for code 22. It sets its layout and a new TTPView, then starts the
 * flow without setting a title.
 */
package com.dalmera.pet.s1.iap.ttp;

import android.os.Bundle;

import com.mhmind.ttp.view.TTPActPayCoupon;
import com.priterix.util.R;

public class ActPayCoupon extends TTPActPayCoupon {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ttp_act_pay_coupon);
		cTTPView = new TTPView(this);
	    StartTTPActivity();
	}

}
