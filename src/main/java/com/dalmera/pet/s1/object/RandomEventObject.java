/*
 * Public-field record of a minLevel to maxLevel range with integer fields movie, train, star,
 * club, ball and none.
 */
package com.dalmera.pet.s1.object;

public class RandomEventObject {
	public int minLevel;
	
	public int maxLevel;
	public int movie;
	public int train;
	public int star;
	public int club;
	public int ball;
	public int none;
	public RandomEventObject() {
	}
}
