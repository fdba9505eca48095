/*
 * Public-field record with category, value, a general in-app id plus ones suffixed SKT, KT, TTP
 * and LG, real, display texts and cash.
 */
package com.dalmera.pet.s1.object;

public class StoreObject {

	public int category = 0;
	public int value = 0;
	public String inAppId = null;

	public String inAppIdSKT = null;
	public String inAppIdKT = null;
	public String inAppIdTTP = null;
	public String inAppIdLG = null;
	public String real = null;

	public String msg = null;
	public String title = null;
	public String thumb = null;
	public int cash = 0;

	public StoreObject() {
	}
}
