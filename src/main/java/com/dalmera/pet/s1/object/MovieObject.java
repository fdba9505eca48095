/*
 * Holds thumb and movie strings with a level that starts at -1.
 */
package com.dalmera.pet.s1.object;

public class MovieObject {

	public String thumb = null;
	public String movie = null;
	public int level = -1;
	
	public MovieObject() {
	}
}
