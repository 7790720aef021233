/*
 * Read-only list entry with an id, a title, picture1 and an int click_num.
 */
package com.selrotia.pet.model;

public class Article {
	String id;
	String title;
	String picture1;
	int click_num;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getPicture1() {
		return picture1;
	}
	public int getClick_num() {
		return click_num;
	}
}
