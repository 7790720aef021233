/*
 * Pairs a comment's content with its User, with getters only and no setters.
 */
package com.selrotia.pet.model;

public class TopicListALbumComment {
	String content;
	User user;

	public String getContent() {
		return content;
	}
	public User getUser() {
		return user;
	}
}
