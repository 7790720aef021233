/*
 * Holds one public path string, which is null until it is assigned.
 */
package com.selrotia.pet.model;

public class Image {
	public String path;
}
