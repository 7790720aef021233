/*
 * Holds an id and name with getters only; unset fields read as 0 and null.
 */
package com.selrotia.pet.model;

public class SimpleBreed {
	int id;
	String name;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
