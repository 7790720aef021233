/*
 * Read-only holder for an id, a picture and four more int fields. With no setters and no
 * constructor, each field keeps its default value unless code inside this package sets it.
 */
package com.selrotia.pet.model;

public class Chartlet {
	int id;
	String picture;
	int is_new;
	int isSelect;
	int thumbnailResId;
	int thumbnailUnSelectResId;

	public int getId() {
		return id;
	}
	public String getPicture() {
		return picture;
	}
	public int getIs_new() {
		return is_new;
	}
	public int getIsSelect() {
		return isSelect;
	}
	public int getThumbnailResId() {
		return thumbnailResId;
	}
	public int getThumbnailUnSelectResId() {
		return thumbnailUnSelectResId;
	}
}
