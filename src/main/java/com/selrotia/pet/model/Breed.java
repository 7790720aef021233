/*
 * Read-only breed entry whose letter_index_list holds BreedChild entries; the list is null unless
 * it is filled.
 */
package com.selrotia.pet.model;

import java.util.ArrayList;

public class Breed {
	int id;
	String name;
	String icon;
	ArrayList<BreedChild> letter_index_list;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public ArrayList<BreedChild> getLetter_index_list() {
		return letter_index_list;
	}
}
