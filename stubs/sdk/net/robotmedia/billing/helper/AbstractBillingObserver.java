// Stand-in for AndroidBillingLibrary's AbstractBillingObserver (net.robotmedia.billing.helper), which can't be had.
// An observer belongs to the activity that creates it; BillingController answers it that activity's requests.
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingObserver {
	protected Activity activity;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
}
