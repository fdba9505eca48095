/*
 * Public-field holder pairing a movie string with a level number.
 */
package com.dalmera.pet.s1.object;

public class DateObject {

	public String movie;
	public int level;
	
	public DateObject() {
	}
}
