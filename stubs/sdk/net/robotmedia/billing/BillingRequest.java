// Stand-in for AndroidBillingLibrary's BillingRequest (net.robotmedia.billing), which can't be had:
// only the answer codes that the project and BillingController use.
package net.robotmedia.billing;

public class BillingRequest {
	/**
	 * The library has further codes, such as RESULT_ERROR.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED
	}
}
