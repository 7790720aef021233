/*
 * Public name, cover Image and Image list, each null until it is assigned.
 */
package com.selrotia.pet.model;

import java.util.List;

public class Folder {
	public String name;
	public Image cover;
	public List<Image> images;
}
