// Stand-in for AndroidBillingLibrary's BillingController (net.robotmedia.billing), which can't be had.
// Billing is supported, but a purchase answers unpaid (RESULT_USER_CANCELED): only a test's own call to
// payNextPurchase makes the next purchase answer RESULT_OK. Answers go, on the main thread, to the observers
// that the requesting activity registered. No purchase is kept, so restoring transactions restores none.
package net.robotmedia.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.robotmedia.billing.helper.AbstractBillingObserver;

import java.util.ArrayList;
import java.util.List;

public class BillingController {
	private static final List<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();

	private static boolean payNext = false;

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	public static void checkBillingSupported(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver observer : observersOf(context)) {
					observer.onBillingChecked(true);
				}
			}
		});
	}

	/**
	 * The confirm argument is ignored here; in the library it makes the purchase notifications
	 * confirm themselves.
	 */
	public static void requestPurchase(final Context context, final String itemId, boolean confirm) {
		final BillingRequest.ResponseCode response = payNext ? BillingRequest.ResponseCode.RESULT_OK : BillingRequest.ResponseCode.RESULT_USER_CANCELED;
		payNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver observer : observersOf(context)) {
					observer.onRequestPurchaseResponse(itemId, response);
				}
			}
		});
	}

	public static void restoreTransactions(Context context) {
	}

	// Test hook: the next requestPurchase answers RESULT_OK.
	public static void payNextPurchase() {
		payNext = true;
	}

	private static List<AbstractBillingObserver> observersOf(Context context) {
		List<AbstractBillingObserver> list = new ArrayList<AbstractBillingObserver>();
		for (AbstractBillingObserver observer : observers) {
			if (observer.getActivity() == context) {
				list.add(observer);
			}
		}
		return list;
	}
}
