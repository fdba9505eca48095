/*
 * Public-field record pairing a plus and a minus category with their values, plus time, gold and
 * display strings.
 */
package com.dalmera.pet.s1.object;

public class ActionObject {
	public String key;

	public int plusCategory;
	public int minusCategory;
	public int plusValue = 0;
	public int minusValue = 0;

	public int time;

	public int gold;

	public String title;
	public String msg;
	public String thumb;
}
