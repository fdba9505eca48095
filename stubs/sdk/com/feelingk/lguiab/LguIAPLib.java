// Stand-in for the LG U+ in-app purchase SDK's LguIAPLib (com.feelingk.lguiab), which can't be had.
// The purchase dialog answers unpaid: the setting's listener gets lguIABonDlgPurchaseCancel, on the main thread.
// Only a test's own call to payNextPurchase makes the next purchase answer lguIABonItemPurchaseComplete.
package com.feelingk.lguiab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;

public class LguIAPLib extends Activity {
	private static boolean payNext = false;

	public static interface OnClientListener {
		void lguIABonDlgClick();

		void lguIABonDlgPurchaseCancel();

		void lguIABonItemAuthInfo(ProductItemInfo item);

		void lguIABonItemUseQuery(UseItemInfo item);

		boolean lguIABonItemQueryComplete();

		void lguIABonItemPurchaseComplete();

		void lguIABonWholeQuery(List<ProductItemInfo> productList);

		void lguIABonError(int ResultCode, int Status);
	}

	public void LguIAPLibInit(IAPLibSetting setting) {
	}

	public void lguIABpopPurchaseDlg(Context context, String appId, String pid, String bpUri, String bpData, IAPLibSetting setting) {
		final boolean paid = payNext;
		payNext = false;
		final OnClientListener listener = setting.getClientListener();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					listener.lguIABonItemPurchaseComplete();
				} else {
					listener.lguIABonDlgPurchaseCancel();
				}
			}
		});
	}

	// Test hook: the next purchase dialog answers paid.
	public static void payNextPurchase() {
		payNext = true;
	}
}
