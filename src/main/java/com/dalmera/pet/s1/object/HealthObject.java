/*
 * Category/value pair; HealthCheckService picks its message from it once value reaches 50.
 */
package com.dalmera.pet.s1.object;

public class HealthObject {
	public int category;
	public int value;
	
	public HealthObject() {
	}
}
