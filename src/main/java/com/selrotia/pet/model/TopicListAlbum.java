/*
 * Holds one album picture's id, picture, width and height, top count, owner id, top flag and
 * comment list, with plain accessors and no derived values.
 */
package com.selrotia.pet.model;

import java.util.ArrayList;

public class TopicListAlbum {
	String id;
	String picture;
	/**
	 * Width and height are floats that stay 0 until set, so a ratio computed from them before that
	 * gives Infinity or NaN rather than an error.
	 */
	float picture_width;
	float picture_height;
	int top_num;
	String user_id;
	int is_top;
	/**
	 * getComment_list returns the stored list itself, so changes made through it affect this
	 * object; it is null until setComment_list runs.
	 */
	ArrayList<TopicListALbumComment> comment_list;
	
	public int getTop_num() {
		return top_num;
	}
	public void setTop_num(int top_num) {
		this.top_num = top_num;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public float getPicture_width() {
		return picture_width;
	}
	public void setPicture_width(float picture_width) {
		this.picture_width = picture_width;
	}
	public float getPicture_height() {
		return picture_height;
	}
	public void setPicture_height(float picture_height) {
		this.picture_height = picture_height;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public int getIs_top() {
		return is_top;
	}
	public void setIs_top(int is_top) {
		this.is_top = is_top;
	}
	public ArrayList<TopicListALbumComment> getComment_list() {
		return comment_list;
	}
	public void setComment_list(ArrayList<TopicListALbumComment> comment_list) {
		this.comment_list = comment_list;
	}

}
