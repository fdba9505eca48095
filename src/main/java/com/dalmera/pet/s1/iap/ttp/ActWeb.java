/*
 * Runs the inherited TTPActBSMain flow with the ttp_act_web layout, creating cTTPView before
 * StartTTPActivity; it sets no centre title.
 */
package com.dalmera.pet.s1.iap.ttp;

import android.os.Bundle;

import com.mhmind.ttp.view.TTPActBSMain;
import com.priterix.util.R;

public class ActWeb extends TTPActBSMain {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ttp_act_web);
		cTTPView = new TTPView(this);
	    StartTTPActivity();
	}

}
