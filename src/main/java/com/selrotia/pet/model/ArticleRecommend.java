/*
 * Read-only pair of an id string and a title string.
 */
package com.selrotia.pet.model;

public class ArticleRecommend {
	String id;
	String title;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
}
