/*
 * Public-field holder for a caterory code and its integer value.
 */
package com.dalmera.pet.s1.object;

public class EffectObject {
	public int caterory;
	public int value;

	public EffectObject() {
	}
}
