/*
 * Wraps one int, picRes, which can be read but has no setter.
 */
package com.selrotia.pet.model;

public class Filter {
	int picRes;

	public int getPicRes() {
		return picRes;
	}
}
