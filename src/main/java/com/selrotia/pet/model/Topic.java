/*
 * Holds a topic's id, title, join_num and list_picture behind getters, with no setters.
 */
package com.selrotia.pet.model;

public class Topic {
	String id;
	String title;
	int join_num;
	String list_picture;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public int getJoin_num() {
		return join_num;
	}
	public String getList_picture() {
		return list_picture;
	}
}
