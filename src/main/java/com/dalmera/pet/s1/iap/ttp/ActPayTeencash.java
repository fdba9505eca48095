/*
 * Runs the inherited TTPActPayCulture flow with the ttp_act_pay_teencash layout and teencash
 * title, creating cTTPView and then calling StartTTPActivity last.
 */
package com.dalmera.pet.s1.iap.ttp;

import android.os.Bundle;
import android.widget.TextView;

import com.mhmind.ttp.view.TTPActPayCulture;
import com.priterix.util.R;

public class ActPayTeencash extends TTPActPayCulture {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ttp_act_pay_teencash);
		cTTPView = new TTPView(this);
		((TextView) findViewById(R.id.ttp_tv_title_center)).setText(R.string.ttp_title_pay_teencash);
	    StartTTPActivity();
	}

}
