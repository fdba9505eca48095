// Stand-in for AndroidBillingLibrary's Transaction (net.robotmedia.billing.model), which can't be had.
// The project uses PurchaseState only as a type, and the stand-in reports no purchase state, so it has no values.
package net.robotmedia.billing.model;

public class Transaction {
	/**
	 * Empty here; the library's has values such as PURCHASED.
	 */
	public enum PurchaseState {
	}
}
