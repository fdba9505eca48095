// Stand-in for the TTP payment SDK's TTPViews (com.mhmind.ttp.view), which can't be had.
// The app's subclass fills the resource maps and names each screen's intent; the stand-in shows no payment
// screens of its own (see TTPActivity), so it only keeps them.
package com.mhmind.ttp.view;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class TTPViews {
	protected Context cContext;

	protected HashMap<String, Integer> hmRID = new HashMap<String, Integer>();
	protected HashMap<String, Integer> hmRLayout = new HashMap<String, Integer>();
	protected HashMap<String, Integer> hmRDrawable = new HashMap<String, Integer>();
	protected HashMap<String, Integer> hmRString = new HashMap<String, Integer>();

	protected String sAppCP = null;

	public TTPViews(Context pContext) {
		cContext = pContext;
	}

	public void SetAppCP(String pAppCP) {
		sAppCP = pAppCP;
	}

	public abstract Intent GetIntent(int pActivity);

	public abstract void PayProcess(String pResultCode, String pOrderNo);
}
