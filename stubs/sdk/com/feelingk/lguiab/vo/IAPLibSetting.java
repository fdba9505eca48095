// Stand-in for the LG U+ in-app purchase SDK's IAPLibSetting (com.feelingk.lguiab.vo), which can't be had.
// It keeps the listener that the purchase dialog answers.
package com.feelingk.lguiab.vo;

import android.content.Context;

import com.feelingk.lguiab.LguIAPLib;

public class IAPLibSetting {
	private LguIAPLib.OnClientListener clientListener;

	public IAPLibSetting(Context context, String appId, String bpIP, String bpPort, boolean serverType, LguIAPLib.OnClientListener clientListener) {
		this.clientListener = clientListener;
	}

	public LguIAPLib.OnClientListener getClientListener() {
		return clientListener;
	}
}
